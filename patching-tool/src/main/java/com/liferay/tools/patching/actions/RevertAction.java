/*
 * Undoes the installed patch with the backup folder that InstallAction fills. revert maps each
 * backup entry to a patcher path through _addFileInfos. It then deletes the portal file of each
 * added file, copies each backed-up original back, and deletes the backup folder. run adds the
 * write-permission check and logs the new patch level in the history.
 */
package com.liferay.tools.patching.actions;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.OSUtil;
import com.liferay.tools.patching.configuration.Configuration;
import com.liferay.tools.patching.constants.PatcherConstants;
import com.liferay.tools.patching.product.BinaryPathTranslator;
import com.liferay.tools.patching.product.PathTranslator;
import com.liferay.tools.patching.util.FileInfo;
import com.liferay.tools.patching.util.FileUtil;
import com.liferay.tools.patching.util.PatchUtil;
import com.liferay.tools.patching.util.ProductUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Restores the files that the installed patch replaced, from the backup
 * folder, and deletes the files it added.
 */
public class RevertAction implements PatchingAction {

	/**
	 * @return false when there was no backup to revert
	 */
	public static boolean revert() throws Exception {
		File backupFolder = new File(
			Configuration.getLiferayHomePath() + PatcherConstants.BACKUP_DIR);

		if (!backupFolder.isDirectory()) {
			// A missing backup folder counts as nothing to revert and touches no file.
			return false;
		}

		Map<String, FileInfo> fileInfos = new HashMap<>();

		// Keys are backup-relative file names, marker prefix included; values hold the patcher
		// path without the prefix.
		_addFileInfos(backupFolder, "", fileInfos);

		Set<String> newFiles = PatchUtil.prepareNewFiles(fileInfos);

		PathTranslator pathTranslator = new BinaryPathTranslator();

		for (Map.Entry<String, FileInfo> entry : fileInfos.entrySet()) {
			String patchPath = entry.getValue().getPatchPath();

			// The portal file comes from the patcher path and not from the key, so a marker
			// resolves to the file the patch added.
			File file = new File(pathTranslator.patcherToPortal(patchPath));

			if (newFiles.contains(patchPath)) {
				// deleteIfExists also accepts an added file that is already gone.
				Files.deleteIfExists(file.toPath());
			}
			else {
				// Copies from the backup file found under the key; REPLACE_EXISTING overwrites the
				// patched file.
				Files.copy(
					new File(backupFolder, entry.getKey()).toPath(),
					file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}

		// The folder is deleted last, so a failed copy leaves the backups in place.
		FileUtil.delete(backupFolder);

		return true;
	}

	@Override
	public int run(Command command) throws Exception {
		if (!OSUtil.checkWritePermission()) {
			return 2;
		}

		if (!revert()) {
			_log.info("There is no patch installed to revert");

			// Having nothing to revert still exits with 0.
			return 0;
		}

		// After a revert, logPatchLevel gets null where InstallAction passes the installed patch.
		PatchUtil.logPatchLevel(
			null, ProductUtil.getProduct().getPatchHistoryFilePath());

		_log.info("The installed patch has been reverted");

		return 0;
	}

	/**
	 * Maps each backup file to the patch file it stands for; a file named
	 * with the remove prefix marks a file that the patch added.
	 */
	private static void _addFileInfos(
		File folder, String path, Map<String, FileInfo> fileInfos) {

		// Recurses with '/' separators so the keys match the patcher paths InstallAction used for
		// the backups.
		for (File file : folder.listFiles()) {
			String name = file.getName();

			if (file.isDirectory()) {
				_addFileInfos(file, path + name + "/", fileInfos);
			}
			else if (name.startsWith(PatcherConstants.REMOVE_PREFIX)) {
				fileInfos.put(
					path + name,
					new FileInfo(
						path +
							name.substring(
								PatcherConstants.REMOVE_PREFIX.length()),
						true));
			}
			else {
				fileInfos.put(path + name, new FileInfo(path + name, false));
			}
		}
	}

	private static Logger _log = Logger.getLogger(RevertAction.class);

}
