/*
 * Finds one Liferay DXP installation under a directory and turns its paths into a profile
 * configuration. run checks the argument count and that the directory exists. autoDiscovery then
 * seeds a map with four marker file names and walks the tree to record the directory holding each
 * one. The map becomes global.lib.path, liferay.home, tools.path and war.path lines, which are
 * written only when default.properties is absent; otherwise they are just logged.
 */
package com.liferay.tools.patching.actions;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.configuration.ConfigurationException;
import com.liferay.tools.patching.util.AllFilenameFilter;
import com.liferay.tools.patching.util.FileUtil;
import com.liferay.tools.patching.util.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

/**
 * This auto discovery is suitable only for Liferay DXP
 */
public class AutoDiscoveryAction implements PatchingAction {

	@Override
	public int run(Command command) {
		String[] arguments = command.getParameters();

		// With no argument the parent directory is used, with one it is replaced, and with two or
		// more the command ends with exit code 1 before touching the file system.
		String directory = "../";

		switch (arguments.length) {
			case 1:
				directory = arguments[0];
				break;

			case 0:
				_log.info("Directory is not set in command line, using " + directory);
				break;

			default:
				_log.error("Inadequate argument(s) for the auto-discovery command");
				_log.info("Please run 'help auto-discovery' command for the usage");

				return 1;
		}

		// The path is turned into Unix form and doubled slashes are collapsed before both the
		// existence check and the scan.
		String fixedDirectory = StringUtil.replaceDoubleSlashesWithSlashes(StringUtil.pathNormalizeToUnix(directory));

		try {
			_verifyParameters(fixedDirectory);
		}
		catch (ConfigurationException ce) {
			return 2;
		}

		return autoDiscovery(fixedDirectory, command);
	}

	@SneakyThrows
	protected static int autoDiscovery(String directory, Command command) {
		File selectedDirectory = new File(directory);

		_log.info(
			"Auto discovery looks for DXP segments. The selected directory is \"" +
				selectedDirectory.getCanonicalPath() + "\"."
			);

		StringBuffer configuration = new StringBuffer();

		Map<String, String> map = new HashMap<>();

		// A ConfigurationException for duplicates is thrown by the scan, inside the try below, so
		// it maps to exit code 4 as a missing file does.
		try {
			_addIncludedFiles(directory, map);

			findIncludedFiles(configuration, map);
		}
		catch (ConfigurationException e) {
			_log.error(e.getMessage());
			_log.error("Auto discovery has not succeeded. Please specify a directory which contains one Liferay DXP installation.");

			return 4;
		}

		// This path is relative, so it resolves against the working directory and not the scanned
		// one. An existing file is never overwritten: the result is 0 when writing succeeds, 6
		// when it fails and 7 when the file exists, and the text is logged for manual saving in
		// both failure cases.
		File defaultProperties = new File("default.properties");

		if (!defaultProperties.exists()) {
			try {
				FileUtil.write(defaultProperties, configuration.toString());

				_log.info("Configuration has been written into the default.properties:\n");
				_log.info(configuration.toString());

				return 0;
			}
			catch (Exception e) {
				_log.error("Problem writing configuration to file: default.properties.", e);
				_displayConfigurationWarning(configuration, "default.properties");

				return 6;
			}
		}

		_log.warn("Configuration file already exists: default.properties");
		_displayConfigurationWarning(configuration, "default.properties");

		return 7;
	}

	protected static boolean findIncludedFiles(StringBuffer configuration, Map<String, String> map)
		throws ConfigurationException {

		// If any marker has no recorded directory, the whole discovery fails, so no partial
		// configuration is produced.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (StringUtil.isNull(entry.getValue())) {
				throw new ConfigurationException("Could not find Liferay DXP file ( "
					+ entry.getKey() + ") on the specified path.");
			}
		}

		// Each value is the matched path with the marker name cut off. tools.path and war.path
		// pass it to getParentDirPath with a level count of 1 or 2.
		String libPath = map.get("portal-kernel.jar");
		configuration.append("global.lib.path" + "=" + libPath + "\n");

		String liferayHome = map.get(".liferay-home");
		configuration.append("liferay.home" + "=" + liferayHome + "\n");

		String toolsPath = StringUtil.getParentDirPath(
			map.get("com.liferay.portal.tools.db.partition.migration.validator.jar"), 1);
		configuration.append("tools.path" + "=" + toolsPath + "\n");

		String warPath = StringUtil.getParentDirPath(map.get("portal-impl.jar"), 2);
		configuration.append("war.path" + "=" + warPath + "\n");

		return true;
	}

	private static void _addIncludedFiles(String directory, Map<String, String> files) {
		// A null value marks a marker not yet found; _checkPath fills it in.
		files.put(".liferay-home", null);
		files.put("portal-impl.jar", null);
		files.put("portal-kernel.jar", null);
		files.put("com.liferay.portal.tools.db.partition.migration.validator.jar", null);

		try {
			_findPaths(directory, files, new AllFilenameFilter());
		}
		catch (Exception e) {
			_log.debug("Problem while looking for DXP files", e);

			// Rethrowing lets the duplicate exception from _checkPath reach the catch in
			// autoDiscovery.
			throw e;
		}
	}

	/**
	 * SneakyThrows lets the checked ConfigurationException pass through _findPaths and
	 * _addIncludedFiles, which don't declare it.
	 */
	@SneakyThrows
	private static void _checkPath(String path, Map<String, String> files) {
		for (Map.Entry<String, String> entry : files.entrySet()) {
			String fileName = entry.getKey();

			// This is a suffix test on the whole path. A second match anywhere in the tree throws
			// instead of overwriting the first.
			if (path.endsWith(fileName)) {
				String value = entry.getValue();

				if (!StringUtil.isNull(value)) {
					throw new ConfigurationException("Found multiple copies of " + fileName + ", please specify the directory of one DXP installation.");
				}

				// For example, "../x/lib/portal-impl.jar" minus the 15 characters of
				// "portal-impl.jar" keeps the first 9 characters, "../x/lib/".
				files.put(fileName, path.substring(0, path.length() - fileName.length()));
			}
		}
	}

	private static void _displayConfigurationWarning(StringBuffer configuration, String fileName) {
		_log.info("\nConfiguration:");
		_log.info(configuration.toString());
		_log.warn("The configuration has not been saved. Please save this to the " + fileName + " file");
	}

	private static void _findPaths(String directory, Map<String, String> files, FilenameFilter filter) {
		File activeDirectory = new File(directory);

		// An unreadable directory is skipped with a warning, so markers below it count as not
		// found.
		if (activeDirectory.list() == null) {
			_log.warn("You do not have permission to read the contents of directory: " + directory);

			return;
		}

		String[] list = activeDirectory.list(filter);

		for (String item : list) {
			String path = StringUtil.concatPathSeparator(directory) + item;

			_checkPath(path, files);

			File activeItem = new File(path);

			// Symbolic links are not followed, and patching_backup and document_library are not
			// entered, so copies inside them are never matched.
			if (activeItem.isDirectory() && ! Files.isSymbolicLink(activeItem.toPath())) {
				if (!item.equals("patching_backup") && !item.equals("document_library")) {
					_findPaths(path, files, filter);
				}
			}
		}
	}

	private void _verifyParameters(String directory) throws ConfigurationException {
		// The cause is logged here, and run turns the empty exception into exit code 2.
		if (!FileUtil.folderExists(directory)){
			_log.error("The selected directory does not exist: " + directory);

			throw new ConfigurationException();
		}
	}

	private static Logger _log =
		Logger.getLogger(AutoDiscoveryAction.class);
}
