/*
 * Compares a reference installation, described by a profile properties file, against the current
 * installation's WAR folder, global library folder and OSGi module folders, and reports any
 * differing files. run first calls the instance init, which loads the profile into the three
 * verify* path fields; the comparison methods read those fields, so they must not run before a
 * successful init. Each comparison appends to one shared list. Entries matching the
 * "verify.ignore" list are moved out of it and logged at debug level. Any remaining differences
 * are logged as warnings and make the run return 1.
 */
package com.liferay.tools.patching.internal.actions;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.Patcher;
import com.liferay.tools.patching.actions.PatchingAction;
import com.liferay.tools.patching.configuration.Configuration;
import com.liferay.tools.patching.constants.StringPool;
import com.liferay.tools.patching.internal.util.DirectoryComparer;
import com.liferay.tools.patching.internal.util.DirectoryComparer.ComparisonResult;
import com.liferay.tools.patching.internal.util.InternalPropertiesUtil;
import com.liferay.tools.patching.util.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import net.java.truevfs.access.TFile;

import org.apache.log4j.Logger;

public class VerifyAction implements PatchingAction {

	/**
	 * Returns init's code (1 or 2) when it fails; otherwise returns 0 when no unignored difference
	 * is left and 1 when some remain.
	 */
	@Override
	public int run(Command command) {
		_log.debug("Verifying folders...");
		int result = init(command);
		if (result > 0) {
			return result;
		}

		Instant start = Instant.now();

		List<ComparisonResult> differences = new ArrayList<>();
		_compareWarPaths(differences);
		_compareGlobalLibPaths(differences);
		_compareModulePaths(differences);

		_log.debug("Execution time: " + Duration.between(start, Instant.now()));

		String[] ignores = new String[] {};
		// The ignore list is comma separated and not trimmed, so "a.jar, b.jar" yields the second
		// entry " b.jar" with its leading space.
		String ignoreProperty = Configuration.getProperty("verify.ignore", "");
		if (!StringUtil.isNull(ignoreProperty)) {
			ignores = ignoreProperty.split(",");
		}

		_log.debug("Verify ignore list contains " + ignores.length + "elements.");
		// This removes matching entries from differences itself, so the emptiness check below only
		// sees what was not ignored.
		List<ComparisonResult> ignored = _filterDifferences(differences, ignores);

		_displayDifferences(ignored, true);
		if (differences.isEmpty()) {
			return 0;
		}
		else {
			_displayDifferences(differences, false);
			return 1;
		}
	}

	/**
	 * Picks the profile name from the command's parameters and loads "<profile>.properties",
	 * resolved as a relative path. It returns 1 for more than one parameter and 2 when the file is
	 * missing or unreadable; only on 0 are the verify* fields set.
	 */
	protected int init(Command command) {
		command.setReservedKeywords(new String[] {"verify"});

		String[] arguments = command.getParameters();
		String profile;
		switch (arguments.length) {
			case 0:
				// With no parameter the file read is "verify-target.properties"; with the
				// parameter "prod" it is "prod.properties".
				profile = "verify-target";
				break;
			case 1:
				profile = arguments[0];
				break;
			default:
				_log.error("Inadequate argument(s) for the verify command.");
				return 1;
		}

		TFile propertiesFile = new TFile(profile + ".properties");
		if (propertiesFile.exists()) {
			Properties verifyConfiguration = new Properties();
			try (FileInputStream fis = new FileInputStream(propertiesFile)) {
				verifyConfiguration.load(fis);
			}
			catch (IOException ioe) {
				_log.error("Problem during loading profile: " + profile);

				return 2;
			}

			verifyWarPath = InternalPropertiesUtil.getPathProperty(verifyConfiguration, "war.path");
			verifyLiferayHomePath = InternalPropertiesUtil.getPathProperty(verifyConfiguration, "liferay.home");
			verifyGlobalLibPath = InternalPropertiesUtil.getPathProperty(verifyConfiguration, "global.lib.path");
		}
		else {
			_log.error("Cannot find the profile for the verification:" + propertiesFile.getCanOrAbsPath());
			return 2;
		}

		return 0;
	}

	/**
	 * Paths of the reference installation, read from the profile's "global.lib.path",
	 * "liferay.home" and "war.path" keys. They stay unset until init succeeds.
	 */
	protected String verifyGlobalLibPath;
	protected String verifyLiferayHomePath;
	protected String verifyWarPath;

	/**
	 * Registers this class under the "verify" action name.
	 */
	public static void init() {
		Patcher.registerAction("verify", VerifyAction.class);
	}

	/**
	 * Compares the current global library folder with the reference one, skipping the
	 * patcher-service.properties entry inside portal-kernel.jar.
	 */
	private List<ComparisonResult> _compareGlobalLibPaths(List<ComparisonResult> results) {
		String folder1 = Configuration.getGlobalLibPath();
		DirectoryComparer dc = new DirectoryComparer(folder1, verifyGlobalLibPath);
		List<String> excludes = Arrays.asList("portal-kernel.jar/patcher-service.properties");
		dc.setIgnoredSubPaths(excludes);
		try {
			results.addAll(dc.doCompare());
		}
		catch (IOException ioe) {
			_log.error("Couldn't compare " + folder1 + " with " + verifyGlobalLibPath);
			_log.debug(ioe, ioe);
		}
		return results;
	}

	/**
	 * The marketplace/ folder is excluded here because _compareModulePaths compares it suite by
	 * suite, limited to the patched suite names.
	 */
	private void _compareModuleBasePaths(List<ComparisonResult> results) {
		String folder1 = Configuration.getLiferayHomePath() + _MODULES_BASE_PATH;
		String folder2 = verifyLiferayHomePath + _MODULES_BASE_PATH;
		DirectoryComparer dc = new DirectoryComparer(folder1, folder2);
		List<String> excludes = Arrays.asList("/test/", "/target-platform/", "/marketplace/");
		dc.setIgnoredSubPaths(excludes);
		try {
			results.addAll(dc.doCompare());
		}
		catch (IOException ioe) {
			_log.error("Couldn't compare " + folder1 + " with " + folder2);
			_log.debug(ioe, ioe);
		}
	}

	private List<ComparisonResult> _compareModulePaths(List<ComparisonResult> results) {
		// First we compare the base paths
		_compareModuleBasePaths(results);

		// Then we compare the marketplace paths
		TFile marketplaceFolder = new TFile(
			Configuration.getLiferayHomePath() + _MODULES_BASE_PATH + _MARKETPLACE_BASE_PATH);

		// Only suites whose names start with a patched suite prefix are compared; other
		// marketplace folders are skipped, as is a missing or unreadable marketplace folder.
		String[] folders = marketplaceFolder.list();

		for (String folder : (folders == null) ? new String[0] : folders) {
			// The match is a case-sensitive prefix test, so a folder named "Liferay Foundation X"
			// is compared and "liferay foundation" is not.
			if (_isValidSuiteName(folder)) {
				_compareSuites(folder, results);
			}
		}

		return results;
	}

	/**
	 * Compares one marketplace suite under both Liferay homes, with no ignored subpaths.
	 */
	private void _compareSuites(String suitePath, List<ComparisonResult> results) {
		String folder1 = Configuration.getLiferayHomePath() + _MODULES_BASE_PATH + _MARKETPLACE_BASE_PATH + suitePath;
		String folder2 = verifyLiferayHomePath + _MODULES_BASE_PATH + _MARKETPLACE_BASE_PATH + suitePath;
		DirectoryComparer dc = new DirectoryComparer(folder1, folder2);
		try {
			results.addAll(dc.doCompare());
		}
		catch (IOException ioe) {
			_log.error("Couldn't compare " + folder1 + " with " + folder2);
			_log.debug(ioe, ioe);
		}
	}

	/**
	 * Compares the WAR folders, skipping lib/portal-impl-patch-info.jar and anything under a
	 * WEB-INF/patching- prefix.
	 */
	private List<ComparisonResult> _compareWarPaths(List<ComparisonResult> results) {
		String folder1 = Configuration.getWarPath();
		DirectoryComparer dc = new DirectoryComparer(folder1, verifyWarPath);
		List<String> excludes = Arrays.asList("lib/portal-impl-patch-info.jar", "WEB-INF/patching-");
		dc.setIgnoredSubPaths(excludes);
		try {
			results.addAll(dc.doCompare());
		}
		catch (IOException ioe) {
			_log.error("Couldn't compare " + folder1 + " with " + verifyWarPath);
			_log.debug(ioe, ioe);
		}
		return results;
	}

	/**
	 * Writes each result as two lines, file1 and its status, then file2 and its status. Ignored
	 * results go to debug with an "IGNORED: " prefix; the rest go to warn.
	 */
	private void _displayDifferences(List<ComparisonResult> results, boolean ignored) {
		for (ComparisonResult result : results) {
			StringBuilder sb = new StringBuilder();
			if (ignored) {
				sb.append("IGNORED: ");
			}

			sb.append(result.getFile1());
			sb.append(" ");
			sb.append(result.getFile1Status());
			sb.append(StringPool.LINE_SEPARATOR);
			sb.append(result.getFile2());
			sb.append(" ");
			sb.append(result.getFile2Status());
			sb.append(StringPool.LINE_SEPARATOR);

			if (ignored) {
				_log.debug(sb.toString());
			}
			else {
				_log.warn(sb.toString());
			}
		}
	}

	/**
	 * Moves every result whose file1 or file2 path contains any ignore entry as a substring from
	 * results into the returned list. The break keeps a result from being added twice when several
	 * entries match it.
	 */
	private List<ComparisonResult> _filterDifferences(List<ComparisonResult> results, String[] ignores) {
		List<ComparisonResult> ignored = new ArrayList<>();

		for (Iterator<ComparisonResult> iterator = results.iterator(); iterator.hasNext();) {
			ComparisonResult result = iterator.next();
			for (String ignore : ignores) {
				if (result.getFile1().contains(ignore) || result.getFile2().contains(ignore)) {
					ignored.add(result);
					iterator.remove();
					break;
				}
			}
		}
		return ignored;
	}

	private boolean _isValidSuiteName(String name) {
		for (String validPath : _PATCHED_SUITE_PATHS) {
			if (name.startsWith(validPath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prefixes of the marketplace suite folder names that _compareModulePaths compares.
	 */
	private static final String[] _PATCHED_SUITE_PATHS = new String[] {
		"Liferay Collaboration",
		"Liferay Forms and Workflow",
		"Liferay Foundation",
		"Liferay Static",
		"Liferay Web Experience"
	};

	private static Logger _log = Logger.getLogger(VerifyAction.class);
	/**
	 * Joined after _MODULES_BASE_PATH, giving "osgi/marketplace/" under a Liferay home.
	 */
	protected static final String _MARKETPLACE_BASE_PATH = "marketplace/";
	protected static final String _MODULES_BASE_PATH = "osgi/";
}
