/*
 * Static helpers that find, download, load, rank and record patches for one product. loadPatches
 * builds Patch objects from zip files, sorts them with PatchComparator, then marks wrong-version
 * and older patches, so at most one patch stays installable; getInstallablePatches,
 * getPatchToInstall and getFixedIssues then choose from that result. The patching history file is
 * the shared record: logPatchLevel appends a "timestamp name" line when the level changes, and
 * getCurrentPatchLevel reads the name back from the last line. The tool version comes from the
 * manifest of lib/patching-tool.jar and is cached once read.
 */
package com.liferay.tools.patching.util;

import com.liferay.tools.patching.comparator.PatchComparator;
import com.liferay.tools.patching.configuration.Configuration;
import com.liferay.tools.patching.configuration.ConfigurationException;
import com.liferay.tools.patching.constants.PatcherConstants;
import com.liferay.tools.patching.constants.StringPool;
import com.liferay.tools.patching.exceptions.PatchFormatException;
import com.liferay.tools.patching.exceptions.PatchingToolIsOutDatedException;
import com.liferay.tools.patching.filter.PatchFileNameFilter;
import com.liferay.tools.patching.kernel.StringBundler;
import com.liferay.tools.patching.patch.Patch;
import com.liferay.tools.patching.product.Product;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

public class PatchUtil {

	@SneakyThrows
	public static boolean downloadPatch(String hotfixName) {
		Product product = ProductUtil.getProduct();

		String version = product.getVersion();

		StringBuilder sb = new StringBuilder();

		String fileName = sb.append("liferay-dxp-").append(version).append(
			"-").append(hotfixName).append(
				PatcherConstants.PATCH_FILE_EXTENSION).toString();

		URL url = new URL(_URL_PREFIX + version + "/" + fileName);

		HttpURLConnection connection =
			(HttpURLConnection)url.openConnection();

		sb = new StringBuilder();

		sb.append("Patching Tool ");

		String patchingToolVersionDisplay =
			getPatchingToolVersionDisplayNameManifestAttribute();

		sb.append(patchingToolVersionDisplay);

		connection.setRequestProperty("User-Agent", sb.toString());

		// getResponseCode sends the request, so the User-Agent must be set before this call.
		int responseCode = connection.getResponseCode();

		if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
			_log.info("The specified hotfix does not exist on the servers");

			return false;
		}

		if (responseCode != HttpURLConnection.HTTP_OK) {
			_log.info("Download failed. Please see the logs for details.");
			_log.debug("Unable to download " + url + ". Response code: " +
				responseCode);

			return false;
		}

		File file = new File(
			Configuration.getPatchesFolder() + File.separator + fileName);

		// Both streams are closed by try-with-resources, and the body is copied in 4096-byte
		// chunks until read returns -1.
		try (FileOutputStream fileOutputStream = new FileOutputStream(
				file);
			InputStream inputStream = connection.getInputStream()) {

			int read = -1;

			byte[] buffer = new byte[4096];

			while ((read = inputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, read);
			}

			_log.debug("Download successful for " + file + ".");
		}
		catch (IOException ioe) {
			_log.info("Download failed. Please see the logs for details.");
			_log.debug(ioe);

			return false;
		}

		return true;
	}

	@SneakyThrows
	public static Patch findPatch(Product product, String patchName) {
		File directory = new File(Configuration.getPatchesFolder());

		if (directory.exists() && directory.isDirectory() &&
			directory.canRead()) {

			File[] files = directory.listFiles(new PatchFileNameFilter());

			for (File file: files) {
				if (!FileUtil.isValidFile(file)) {
					continue;
				}

				Patch patch = null;

				try {
					patch = new Patch(file);
				}
				catch (Exception e) {
					_log.debug("Could not load patch " + file, e);
				}

				if (patch == null) {
					continue;
				}

				if (Objects.equals(patch.toString(), patchName) &&
					Objects.equals(
						patch.getProductVersion(), product.getVersion())) {

					return patch;
				}
			}
		}
		else {
			throw new ConfigurationException(
				"Cannot read patch directory: " +
					Configuration.getPatchesFolder());
		}

		return null;
	}

	@SneakyThrows
	public static Patch[] getAvailablePatches(
		String directoryPath, Product product) {

		File directory = new File(directoryPath);

		if (directory.exists() && directory.isDirectory() &&
			directory.canRead()) {

			String[] files = directory.list(new PatchFileNameFilter());

			List<File> filesList = new ArrayList<>();

			for (String fileName : files) {
				File file = new File(directoryPath + "/" + fileName);

				if (FileUtil.isValidFile(file)) {
					filesList.add(file);
				}
			}

			return loadPatches(filesList.toArray(new File[0]), product);
		}
		else {
			throw new ConfigurationException(
				"Cannot read patch directory: " + directoryPath);
		}
	}

	/**
	 * The patch named by the last entry of the patching history, or null when
	 * that entry names none.
	 */
	public static String getCurrentPatchLevel(Product product) {
		String lastEntry = _getPatchHistoryLastEntry(
			product.getPatchHistoryFilePath());

		// The marker line that logPatchLevel writes for a null patch also counts as "no patch".
		if (StringUtil.isNull(lastEntry) ||
			lastEntry.equals(_NO_PATCH_INSTALLED)) {

			return null;
		}

		return lastEntry;
	}

	/**
	 * The union of the fixed issues of the installable patches.
	 */
	public static String[] getFixedIssues(Patch[] patches) {
		// The TreeSet removes duplicates and sorts the result, so an issue fixed by two patches
		// appears once.
		Set<String> fixedIssues = new TreeSet<>();

		for (Patch patch : getInstallablePatches(patches)) {
			fixedIssues.addAll(Arrays.asList(patch.getFixedIssues()));
		}

		return fixedIssues.toArray(new String[0]);
	}

	public static Patch[] getInstallablePatches(Patch[] patches) {
		// Keeps the input order, so after loadPatches this holds at most one patch.
		List<Patch> installablePatches = new ArrayList<>();

		for (Patch patch : patches) {
			if (patch.getStatus() == PatcherConstants.STATE_INSTALLABLE) {
				installablePatches.add(patch);
			}
		}

		return installablePatches.toArray(new Patch[0]);
	}

	/**
	 * The patches of the given names, or all of them when names is null.
	 */
	public static Patch[] getPatchList(Patch[] patches, String[] names) {
		if (names == null) {
			return patches;
		}

		// Names that match no patch are ignored, and the result follows the order of patches, not
		// the order of names.
		List<String> namesList = Arrays.asList(names);

		List<Patch> patchList = new ArrayList<>();

		for (Patch patch : patches) {
			if (namesList.contains(patch.toString())) {
				patchList.add(patch);
			}
		}

		return patchList.toArray(new Patch[0]);
	}

	/**
	 * The Patching-Tool-Version attribute, read once.
	 */
	public static int getPatchingToolVersion() {
		// The first result is cached, including the fallback 1 when the manifest could not be
		// read, so later calls never retry.
		if (_patchingToolVersion == null) {
			_patchingToolVersion = getPatchingToolVersionManifestAttribute();
		}

		return _patchingToolVersion;
	}

	/**
	 * Reads the display name from lib/patching-tool.jar, resolved against the working directory.
	 * If the jar or its manifest cannot be opened, it logs an error and returns NA.
	 */
	public static String getPatchingToolVersionDisplayNameManifestAttribute() {
		String patchingToolVersionDisplay = PatcherConstants.NA;

		JarFile jarFile = null;

		try {
			jarFile = new JarFile("lib/patching-tool.jar");

			Manifest manifest = jarFile.getManifest();

			Attributes attributes = manifest.getMainAttributes();

			patchingToolVersionDisplay = attributes.getValue(
				PatcherConstants.PATCHING_TOOL_VERSION_KEY_DISPLAY_NAME);

			if (StringUtil.isNull(patchingToolVersionDisplay)) {
				// Throwing here sends a missing attribute to the same error log as an unreadable
				// jar.
				throw new Exception();
			}
		}
		catch (Exception exception) {
			_log.error(
				"Problem with Patching Tool version display name", exception);
		}
		finally {
			if (jarFile != null) {
				try {
					jarFile.close();
				}
				catch (Exception exception) {
					_log.debug(exception);
				}
			}
		}

		return patchingToolVersionDisplay;
	}

	/**
	 * Returns 1 whenever the jar, the attribute or the integer parse fails. For example, an
	 * attribute of "abc" logs "Problems with patching tool version: abc. The 1 is being used." and
	 * yields 1. A missing attribute reaches parseInt as null and is reported as "null".
	 */
	public static int getPatchingToolVersionManifestAttribute() {
		String version = "-1";

		int patchingToolVersion = 1;

		JarFile jarFile = null;

		try {
			jarFile = new JarFile("lib/patching-tool.jar");

			Manifest manifest = jarFile.getManifest();

			Attributes attributes = manifest.getMainAttributes();

			version = attributes.getValue(
				PatcherConstants.PATCHING_TOOL_VERSION_KEY);

			patchingToolVersion = Integer.parseInt(version);
		}
		catch (Exception ex) {
			_log.info(
				"Problems with patching tool version: " + version +
					". The " + patchingToolVersion + " is being used.");
		}
		finally {
			if (jarFile != null) {
				try {
					jarFile.close();
				}
				catch (Exception exception) {
					_log.debug(exception);
				}
			}
		}

		return patchingToolVersion;
	}

	/**
	 * Returns the first installable patch in array order, or null if there is none.
	 */
	public static Patch getPatchToInstall(Patch[] patches) {
		for (Patch patch : patches) {
			if (patch.getStatus() == PatcherConstants.STATE_INSTALLABLE) {
				return patch;
			}
		}

		return null;
	}

	/**
	 * Returns the given issues that this patch does not fix. For example, issues {A, B, C} with
	 * fixes {B} yield {A, C}. Duplicates collapse and the order is unspecified.
	 */
	public static String[] getRegressions(String[] issues, Patch patch) {
		String[] fixedIssues = patch.getFixedIssues();

		Set<String> set = new HashSet<>(Arrays.asList(issues));

		for (String fixedIssue : fixedIssues) {
			set.remove(fixedIssue);
		}

		return set.toArray(new String[0]);
	}

	/**
	 * Conditional fixes have the form issue=condition+condition.
	 */
	public static boolean isConditionalFix(String issue) {
		return issue.contains("=");
	}

	/**
	 * True when every condition after the "=" of a conditional fix is among the
	 * issues.
	 */
	public static boolean isFixConditionSatisfied(
		String issue, Collection<String> issues) {

		// For "A=B+C" this requires both B and C in issues. Without "=", indexOf gives -1 and the
		// whole string is the one condition, so the issue itself must be present.
		String conditions = issue.substring(issue.indexOf('=') + 1);

		return issues.containsAll(Arrays.asList(conditions.split("\\+")));
	}

	public static boolean isPatchInstalled(
		Patch patch, String currentPatchLevel) {

		return Objects.equals(patch.toString(), currentPatchLevel);
	}

	public static Patch[] loadPatches(File[] files, Product product) {
		// A TreeSet keeps only one of the patches that PatchComparator ranks as equal, so such
		// later files are dropped silently.
		SortedSet<Patch> patches = new TreeSet<>(new PatchComparator());

		for (File file : files) {
			// Each failure is logged and skipped, so one bad zip does not stop the other patches
			// from loading.
			try {
				patches.add(new Patch(file));
			}
			catch (PatchFormatException pfe) {
				_log.warn(
					"There were problems with the patch " + file + ": " +
						pfe.getMessage());
				_log.warn(
					"It will be discarded, please remove it from the folder");
			}
			catch (PatchingToolIsOutDatedException ptiode) {
				_log.warn(ptiode.getMessage());
			}
			catch (Exception e) {
				_log.error(
					"Problem while reading patch " + file + " " +
						e.getMessage());
				_log.error("See logs for details");
				_log.debug(e);
			}
		}

		Patch[] sortedPatches = new Patch[patches.size()];

		patches.toArray(sortedPatches);

		// The version filter must run first. Otherwise a newer wrong-version patch would count as
		// the latest and mark the right-version patch as outdated.
		_filterByVersion(sortedPatches, product.getVersion());
		_filterLatest(sortedPatches);

		return sortedPatches;
	}

	public static void logPatchLevel(Patch patch, String historyFilePath) {
		// Appends only when the level differs from the last entry, so repeated calls at the same
		// level write nothing. The written line is "timestamp name", which
		// _getPatchHistoryLastEntry splits at the first "Z ".
		String currentPatchLevelStr = null;

		if (patch == null) {
			currentPatchLevelStr = _NO_PATCH_INSTALLED;
		}
		else {
			currentPatchLevelStr = patch.toString();
		}

		String lastEntry = _getPatchHistoryLastEntry(historyFilePath);

		if (!Objects.equals(lastEntry, currentPatchLevelStr)) {
			String timestamp = TimeUtil.getCurrentTimeAsISO();

			try {
				FileUtil.appendStringToFile(
					timestamp + " " + currentPatchLevelStr + "\n",
					historyFilePath);
			}
			catch (IOException ioe) {
				_log.warn(
					"Unable to write the patch level into: " +
						historyFilePath);
			}

			_log.debug("Patch level has been logged");
		}
	}

	/**
	 * Uses a raw Map whose values are cast to FileInfo, so a value of another type throws
	 * ClassCastException. Returns the patch paths of the new files only.
	 */
	public static Set prepareNewFiles(Map map) {
		Set<String> newFiles = new HashSet<>();

		for (FileInfo file : (Collection<FileInfo>)map.values()) {
			if (file.isNewFile()) {
				newFiles.add(file.getPatchPath());
			}
		}

		return newFiles;
	}

	public static String readPatchHistory(Product product, int size) {
		File patchingHistory = new File(product.getPatchHistoryFilePath());

		String history = "  * " + PatcherConstants.NA;

		if (!patchingHistory.exists()) {
			return history + ": patching-history.txt cannot be detected";
		}

		String patchHistory = null;

		try {
			List<String> patchHistoryList = FileUtil.readIntoList(
				patchingHistory);

			int lastEntries = patchHistoryList.size();

			if (lastEntries > size) {
				patchHistoryList = patchHistoryList.subList(
					lastEntries - size, lastEntries);
			}

			StringBundler sb = new StringBundler();

			for (String line : patchHistoryList) {
				sb.append(line);
				sb.append(StringPool.LINE_SEPARATOR);
			}

			patchHistory = sb.toString();
		}
		catch (Exception exception) {
			_log.debug(exception, exception);

			history += ": " + exception.getMessage();

			return history;
		}

		if (!StringUtil.isNull(patchHistory)) {
			history = patchHistory;
		}

		return history;
	}

	public static boolean validateHotfixShortName(String hotfixShortName) {
		// Requires "hotfix-" followed by text that Long accepts. "hotfix-123" passes, while
		// "hotfix-", "hotfix-1a" and numbers beyond the long range fail. The 7 passed to substring
		// is the length of "hotfix-".
		if (hotfixShortName == null) {
			return false;
		}

		if (!hotfixShortName.startsWith("hotfix-")) {
			return false;
		}

		String hotfixNumber = hotfixShortName.substring(7);

		if (hotfixNumber.length() == 0) {
			return false;
		}

		try {
			Long.valueOf(hotfixNumber);

			return true;
		}
		catch (Exception exception) {
			return false;
		}
	}

	/**
	 * Warns of each patch that is not installable.
	 */
	public static void verifyPatches(Patch[] patches) {
		// Only logs the non-installable patches; their statuses are not changed here.
		for (Patch patch : patches) {
			if (patch.getStatus() != PatcherConstants.STATE_INSTALLABLE) {
				_log.warn(
					"The patch " + patch + " is not installable: " +
						patch.getStatusMessage());
			}
		}
	}

	private static void _filterByVersion(Patch[] sortedPatches, String version) {
		// With a null version, all statuses stay as they were, and only patches that are still
		// installable are downgraded.
		if (version == null) {
			return;
		}

		for (Patch patch : sortedPatches) {
			String patchProductVersion = patch.getProductVersion();

			if ((patch.getStatus() == PatcherConstants.STATE_INSTALLABLE) &&
				!_areVersionsEquivalent(version, patchProductVersion)) {

				patch.setStatus(PatcherConstants.STATE_WRONG_VERSION);
				patch.setStatusMessage("requires version " +
					patchProductVersion);
			}
		}
	}

	private static boolean _areVersionsEquivalent(
		String version, String otherVersion) {

		String normalizedVersion = _normalizeVersion(version);
		String normalizedOtherVersion = _normalizeVersion(otherVersion);

		return normalizedVersion.equals(normalizedOtherVersion);
	}

	private static String _normalizeVersion(String version) {
		// Lowercases and removes "lts", with an optional hyphen before it and any spaces around
		// it, so "7.4.13-LTS" and "7.4.13 lts" both give "7.4.13". A null version becomes "" and
		// matches only another null or "".
		if (version == null) {
			return "";
		}

		return version.toLowerCase(
		).replaceAll(
			"\\s*-?lts\\s*", ""
		);
	}

	private static void _filterLatest(Patch[] patches) {
		// Walks from the end, so the last installable patch in sorted order stays installable and
		// each earlier one becomes OUTDATED. For example, statuses [I, !, I, I] become [-, !, -,
		// I].
		boolean latest = false;

		for (int i = patches.length - 1; i >= 0; --i) {
			Patch patch = patches[i];

			if (patch.getStatus() == PatcherConstants.STATE_INSTALLABLE) {
				if (!latest) {
					latest = true;
				}
				else {
					patch.setStatus(PatcherConstants.STATE_OUTDATED);
					patch.setStatusMessage("It is not the latest patch");
				}
			}
		}
	}

	private static String _getPatchHistoryLastEntry(String patchHistoryPath) {
		// Returns "" when the file is missing, unreadable or empty, and also when the chosen line
		// has no "Z ". Otherwise it returns the text after the first "Z ", so "<timestamp>Z
		// hotfix-12" yields "hotfix-12".
		File file = new File(patchHistoryPath);

		if (!file.exists()) {
			return "";
		}

		List<String> lines = new ArrayList<>();

		try {
			lines = FileUtil.readIntoList(file);
		}
		catch (IOException ioe) {
			_log.debug(ioe, ioe);

			return "";
		}

		if (lines.isEmpty()) {
			return "";
		}

		String lastEntry = lines.get(lines.size() - 1);

		// A blank last line is skipped, so the entry above it counts; a file of one blank line
		// yields "" here.
		if (StringUtil.isNull(
				lastEntry) && (lines.size() >= 2)) {

			lastEntry = lines.get(lines.size() - 2);
		}

		int p = lastEntry.indexOf(PatcherConstants.ZULU_ABBREV_DELIMITER);

		if ((p != -1) && (p <= lastEntry.length())) {
			lastEntry =
				lastEntry.substring(
					p + PatcherConstants.ZULU_ABBREV_DELIMITER.length());
		}
		else {
			lastEntry = "";
		}

		return lastEntry;
	}

	private static Logger _log = Logger.getLogger(PatchUtil.class);

	/**
	 * Stays null until the first call to getPatchingToolVersion.
	 */
	private static Integer _patchingToolVersion;

	/**
	 * Written by logPatchLevel for a null patch and read back by getCurrentPatchLevel as "no
	 * patch".
	 */
	private static final String _NO_PATCH_INSTALLED =
		"There is no patch installed on the system.";

	private static final String _URL_PREFIX =
		"https://releases-cdn.liferay.com/dxp/hotfix/";

}
