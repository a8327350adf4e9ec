/*
 * Installs one patch over the installation. run checks write permission and lets PatchUtil pick
 * the patch. It stops when that patch is already installed, or when the patch drops issues that
 * the installed one fixes, unless -force is given. It then reverts the current patch, copies the
 * new one in and records the level in the patch history. _install walks binaries/ through
 * _addFileInfos and, for each file, writes a backup or a remove marker under the backup folder
 * before it overwrites the portal file; RevertAction.revert reads these back.
 */
package com.liferay.tools.patching.actions;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.OSUtil;
import com.liferay.tools.patching.configuration.Configuration;
import com.liferay.tools.patching.constants.PatcherConstants;
import com.liferay.tools.patching.patch.Patch;
import com.liferay.tools.patching.product.BinaryPathTranslator;
import com.liferay.tools.patching.product.PathTranslator;
import com.liferay.tools.patching.product.Product;
import com.liferay.tools.patching.util.FileInfo;
import com.liferay.tools.patching.util.FileUtil;
import com.liferay.tools.patching.util.PatchUtil;
import com.liferay.tools.patching.util.ProductUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.java.truevfs.access.TFile;
import net.java.truevfs.access.TFileInputStream;

import org.apache.log4j.Logger;

/**
 * Installs the patch that PatchUtil picks from the patches folder, after
 * reverting the installed one. With -force it installs a patch again, or one
 * that would bring back issues that the installed patch fixes.
 */
public class InstallAction implements PatchingAction {

	@Override
	public int run(Command command) throws Exception {
		// Exit code 2; OSUtil has already logged which folder is not writable.
		if (!OSUtil.checkWritePermission()) {
			return 2;
		}

		// -force may appear anywhere among the parameters; other parameters are ignored.
		boolean force = Arrays.asList(command.getParameters()).contains(
			"-force");

		Product product = ProductUtil.getProduct();

		Patch patch = PatchUtil.getPatchToInstall(
			PatchUtil.getAvailablePatches(
				Configuration.getPatchesFolder(), product));

		if (patch == null) {
			_log.info("There is no patch to install in the patches folder");

			// Exit code 1 when no patch in the folder qualifies.
			return 1;
		}

		String currentPatchLevel = PatchUtil.getCurrentPatchLevel(product);

		// Without -force, reinstalling the same patch changes nothing and still exits with 0.
		if (PatchUtil.isPatchInstalled(patch, currentPatchLevel) && !force) {
			_log.info("The patch " + patch + " is already installed");

			return 0;
		}

		Patch installedPatch = null;

		// The installed patch can be looked up only when a level is recorded; with no level, no
		// regression check is made.
		if (currentPatchLevel != null) {
			installedPatch = PatchUtil.findPatch(product, currentPatchLevel);
		}

		if (installedPatch != null) {
			// The issues listed as fixed by the installed patch that the new patch does not fix,
			// per the warning below.
			String[] regressions = PatchUtil.getRegressions(
				installedPatch.getFixedIssues(), patch);

			if (regressions.length > 0) {
				_log.warn(
					"The patch " + patch + " does not fix these issues of " +
						"the installed " + installedPatch + ": " +
							String.join(",", regressions));

				if (!force) {
					_log.warn("Use 'install -force' to install it anyway");

					// Exit code 3 refuses the install; with -force only the warning remains and
					// the install goes on.
					return 3;
				}
			}
		}

		// The old patch is reverted first, so the backups made next are taken of the original
		// files and not of the old patch's files; revert does nothing when there is no backup
		// folder.
		RevertAction.revert();

		_install(patch);

		// The history is written only after every file is copied; an exception before this point
		// leaves the history unchanged.
		PatchUtil.logPatchLevel(patch, product.getPatchHistoryFilePath());

		_log.info("The patch " + patch + " has been installed");

		return 0;
	}

	private void _addFileInfos(
		TFile folder, String path, Map<String, TFile> files,
		Map<String, FileInfo> fileInfos, PathTranslator pathTranslator)
		throws Exception {

		// Builds patcher paths relative to binaries/, joined with '/', so
		// binaries/WAR_PATH/WEB-INF/web.xml yields WAR_PATH/WEB-INF/web.xml.
		for (TFile file : folder.listFiles()) {
			String patchPath = path + file.getName();

			if (file.isDirectory()) {
				_addFileInfos(
					file, patchPath + "/", files, fileInfos, pathTranslator);

				continue;
			}

			// A file counts as new when nothing exists yet at its translated portal path.
			File portalFile = new File(
				pathTranslator.patcherToPortal(patchPath));

			// files keeps the archive entry to copy from and fileInfos keeps the new-file flag,
			// both under the same patcher path.
			files.put(patchPath, file);
			fileInfos.put(
				patchPath, new FileInfo(patchPath, !portalFile.exists()));
		}
	}

	/**
	 * Copies each file of the patch in place, backing up what it replaces
	 * and marking what it adds.
	 */
	private void _install(Patch patch) throws Exception {
		PathTranslator pathTranslator = new BinaryPathTranslator();

		Map<String, TFile> files = new HashMap<>();
		Map<String, FileInfo> fileInfos = new HashMap<>();

		TFile binaries = patch.getFile(PatcherConstants.BINARIES_PATH);

		// A patch without a binaries folder copies no files but is still recorded as installed.
		if (binaries.isDirectory()) {
			_addFileInfos(binaries, "", files, fileInfos, pathTranslator);
		}

		// Paths in the returned set get a remove marker instead of a backup copy.
		Set<String> newFiles = PatchUtil.prepareNewFiles(fileInfos);

		// Backups mirror the patcher paths under the backup folder in Liferay home, so
		// WAR_PATH/WEB-INF/web.xml is backed up at that same relative path.
		String backupPath =
			Configuration.getLiferayHomePath() + PatcherConstants.BACKUP_DIR +
				"/";

		for (Map.Entry<String, TFile> entry : files.entrySet()) {
			String patchPath = entry.getKey();

			File portalFile = new File(
				pathTranslator.patcherToPortal(patchPath));

			File backupFile = new File(backupPath + patchPath);

			// Parent folders must exist before the marker or the backup can be written.
			backupFile.getParentFile().mkdirs();

			if (newFiles.contains(patchPath)) {
				// An empty marker file named with REMOVE_PREFIX tells RevertAction to delete the
				// added file instead of restoring it.
				FileUtil.write(
					new File(
						backupFile.getParentFile(),
						PatcherConstants.REMOVE_PREFIX + backupFile.getName()),
					"");
			}
			else {
				// The original is copied away before it is overwritten below; this order is what
				// lets revert restore it.
				Files.copy(
					portalFile.toPath(), backupFile.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			}

			// An added file may sit in folders the installation does not have yet.
			portalFile.getParentFile().mkdirs();

			// The entry is read out of the zip through TrueVFS, and each stream is closed after
			// its copy.
			try (InputStream is = new TFileInputStream(entry.getValue())) {
				Files.copy(
					is, portalFile.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private static Logger _log = Logger.getLogger(InstallAction.class);

}
