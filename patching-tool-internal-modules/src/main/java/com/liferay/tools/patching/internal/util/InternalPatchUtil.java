/*
 * Works out which fix names a set of patches adds on top of a chosen baseline. It reads
 * per-baseline lists of fix packs and fixed issues from resources under content/baseline-info.
 * getBuildName drives the main path: it takes either the patches' fixed issues or fix-pack names
 * read from each patch's fixpack_documentation.xml, checks baseline compatibility, removes what
 * the baseline already covers, drops conditional fixes and "#" suffixes, and sorts the result.
 * Fix-pack names are split at their last hyphen into a component and an integer version, so only
 * versions above the baseline's own survive. The baselines for a build number are kept in a static
 * field after the first read.
 */
package com.liferay.tools.patching.internal.util;

import com.liferay.tools.patching.configuration.Configuration;
import com.liferay.tools.patching.internal.BuildNameComparator;
import com.liferay.tools.patching.patch.Patch;
import com.liferay.tools.patching.util.PatchUtil;
import com.liferay.tools.patching.util.StringUtil;
import com.liferay.tools.patching.util.XMLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.java.truevfs.access.TFile;
import net.java.truevfs.access.TFileInputStream;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class InternalPatchUtil {

	/**
	 * For each component, keeps the highest available version only if it beats the baseline's
	 * version, which counts as 0 when the baseline lacks that component. For example, portal-5 and
	 * portal-8 against a baseline portal-7 give portal-8. Names starting with LPE or LPP never
	 * enter the map and are added back unchanged. Without a baseline the input is returned as is.
	 * Result order is undefined because a HashSet collects it.
	 */
	public static String[] filterBaselineFixPacks(
		String[] available, String baseline) {

		if (StringUtil.isNull(baseline)) {
			return available;
		}

		String[] baselineList = null;

		try {
			baselineList =
				InternalFileUtil.getFirstLine(
					"content/baseline-info/" + baseline + "-fix-packs").
						split(",");
		}
		catch (IOException ioe) {
			// A null result makes getBuildName return null as well.
			return null;
		}

		Map<String, Integer> availableFixPacks = createFixPackMap(available);

		Map<String, Integer> baselineFixPacks = createFixPackMap(baselineList);

		Set<String> results = new HashSet<String>();

		for (String component : availableFixPacks.keySet()) {
			int version = availableFixPacks.get(component);

			int baselineVersion = 0;

			if (baselineFixPacks.containsKey(component)) {
				baselineVersion = baselineFixPacks.get(component);
			}

			if (version > baselineVersion) {
				results.add(component + "-" + version);
			}
		}

		for (String patchName : available) {
			if (patchName.startsWith("LPE") || patchName.startsWith("LPP")) {
				results.add(patchName);
			}
		}

		return results.toArray(new String[results.size()]);
	}

	/**
	 * Set difference between the fixed issues and the baseline's fixed-issues file, with
	 * duplicates collapsed. For example, {A,B,C} minus baseline {B} gives {A,C} in no set order.
	 * Returns null when that file cannot be read.
	 */
	public static String[] filterBaselineIssues(
		String[] fixedIssues, String baseline) {

		if (StringUtil.isNull(baseline)) {
			return fixedIssues;
		}

		String[] baselineIssues = null;

		try {
			baselineIssues =
				InternalFileUtil.getFirstLine(
					"content/baseline-info/" + baseline + "-fixed-issues").
						split(",");
		}
		catch (IOException ioe) {
			return null;
		}

		List<String> fixedIssuesList = Arrays.asList(fixedIssues);

		List<String> baselineIssuesList = Arrays.asList(baselineIssues);

		Set<String> additionalFixes = new HashSet<String>();

		additionalFixes.addAll(fixedIssuesList);

		additionalFixes.removeAll(baselineIssuesList);

		return additionalFixes.toArray(new String[additionalFixes.size()]);
	}

	/**
	 * Skips names PatchUtil reports as conditional and cuts each remaining name at the first '#',
	 * unless '#' is the first character. For example, "LPS-1#x" becomes "LPS-1". Duplicates left
	 * after cutting collapse into one entry.
	 */
	public static String[] filterBuild(String[] buildNames) {
		Set<String> fixes = new HashSet<String>();

		for (String fix : buildNames) {
			if (!PatchUtil.isConditionalFix(fix)) {
				int pos = fix.indexOf("#");

				if (pos > 0) {
					fix = fix.substring(0, pos);
				}

				fixes.add(fix);
			}
		}

		return fixes.toArray(new String[fixes.size()]);
	}

	/**
	 * Joins version with the upper-cased text after the first hyphen of id, using the configured
	 * default locale. An id whose first hyphen is missing or leading is returned unchanged.
	 */
	public static String getBaselineName(String version, String id) {
		int pos = id.indexOf('-');

		if (pos <= 0) {
			return id;
		}

		String sub = id.substring(
			pos + 1).toUpperCase(Configuration.getDefaultLocale());

		return version + " " + sub;
	}

	/**
	 * Returns an empty array when no patch is installable, and null when a baseline resource
	 * cannot be read. Without fix-pack name support, the fixed issues of all patches are used. A
	 * single installable patch uses its build-name list, or its fixed issues if either XML
	 * parameter is missing. Several installable patches use their own names.
	 */
	public static String[] getBuildName(
		Patch[] patches, String baseline,
		boolean fixPackNameSupport) {

		Patch[] installablePatches = PatchUtil.getInstallablePatches(patches);

		if (installablePatches.length == 0) {
			return new String[0];
		}

		String highestBaseline = null;

		if (!StringUtil.isNull(baseline)) {
			// The first four characters of baseline serve as the build number, so "6210-sp7" gives
			// "6210". The full patches array is searched here, not only the installable ones.
			highestBaseline =
				getHighestBaseline(patches, baseline.substring(0, 4));
		}

		String[] buildNames = null;

		if (!fixPackNameSupport) {
			buildNames = PatchUtil.getFixedIssues(patches);
		}
		else {
			if (installablePatches.length == 1) {
				Patch single = installablePatches[0];

				String buildName = getPatchParameter(
					single, "build-name");

				String baselineParameter = getPatchParameter(
					single, "baseline");

				if (StringUtil.isNull(baselineParameter) ||
					StringUtil.isNull(buildName)) {

					buildNames = PatchUtil.getFixedIssues(patches);

					// The fixed issues are reduced by those the baseline already lists.
					buildNames =
						filterBaselineIssues(buildNames, baseline);
				}
				else {
					// Both the patch's own name and every name in its build-name list must pass
					// the compatibility rules.
					if (_isBaselineCompatible(
							highestBaseline, baseline, single.getName()) &&
						_isBaselineCompatible(
							highestBaseline,
							baseline, buildName.split(","))) {

						buildNames = filterBaselineFixPacks(
							buildName.split(","), baseline);
					}
					else {
						// This one-entry marker goes through filterBuild and sorting like any
						// other name.
						buildNames = new String[] {"- Not available"};
					}
				}
			}
			else {
				buildNames = new String[installablePatches.length];

				for (int i = 0; i < installablePatches.length; i++) {
					buildNames[i] = installablePatches[i].getName();
				}

				buildNames = filterBaselineFixPacks(buildNames, baseline);
			}
		}

		if (buildNames == null) {
			return buildNames;
		}

		buildNames = filterBuild(buildNames);

		//Filter issues of the selected baseline if it differs from
		//the highest baseline of the fixes to apply

		if (!StringUtil.isNull(highestBaseline) &&
			!highestBaseline.contentEquals(baseline)) {

			// Reached only when highestBaseline is set, which requires a non-empty baseline. That
			// makes the contentEquals call above safe from a null baseline.
			buildNames = filterBaselineIssues(buildNames, baseline);
		}

		if (buildNames != null) {
			// Sorts in place with BuildNameComparator.
			sortBuildName(buildNames);
		}

		return buildNames;
	}

	/**
	 * Reads "baseline" from each patch's XML and takes the number getLastNumber extracts from it.
	 * The result is buildNumber, then "-sp", then the largest of those numbers; for example,
	 * numbers 7 and 10 with "6210" give "6210-sp10". The patches' own build prefixes are ignored.
	 * Returns null when no patch has a baseline.
	 */
	public static String getHighestBaseline(
		Patch[] patches, String buildNumber) {

		String baseline = "";

		List<Integer> baseNumbers = new ArrayList<Integer>();

		for (Patch patch : patches) {
			baseline = getPatchParameter(patch, "baseline");

			if (!StringUtil.isNull(baseline)) {
				baseNumbers.add(InternalStringUtil.getLastNumber(baseline));
			}
		}

		if (!baseNumbers.isEmpty()) {
			Collections.sort(baseNumbers);

			return buildNumber + "-sp" +
				baseNumbers.get(baseNumbers.size() - 1);
		}

		return null;
	}

	/**
	 * Among available baselines that start with buildNumber and whose number is greater than
	 * baseline's, picks the smallest. It then returns the list in that baseline's "-fix-packs"
	 * file. For example, baseline sp7 with sp10 and sp13 available reads "6210-sp10-fix-packs".
	 * Returns an empty array when no later baseline exists.
	 */
	public static String[] getNextBaselineFixPacks(
			String baseline, String buildNumber)
		throws Exception {

		List<String> availableBaselines = InternalFileUtil.readResource(
			"content/baseline-info/" + "available-baselines");

		List<Integer> productBaselines = new ArrayList<Integer>();

		String base;
		int baseNumber;

		for (int i = 0; i < availableBaselines.size(); i++) {
			base = availableBaselines.get(i);

			baseNumber = InternalStringUtil.getLastNumber(base);

			if ((base.startsWith(buildNumber)) &&
				(InternalStringUtil.getLastNumber(baseline) < baseNumber)) {

				productBaselines.add(baseNumber);
			}
		}

		if (productBaselines.size() > 0) {
			Collections.sort(productBaselines);

			StringBuilder sb = new StringBuilder();

			sb.append("content/baseline-info/");
			sb.append(buildNumber);
			sb.append("-sp");
			sb.append(productBaselines.get(0));
			sb.append("-fix-packs");

			//Only the first fix pack for 6210 baselines after sp10
			if ((buildNumber.equals("6210")) &&
				(productBaselines.get(0) > 10)) {

				String[] baselineFixpacks = InternalFileUtil.getFirstLine(
					sb.toString()).split(",");

				return new String[] {baselineFixpacks[0]};
			}

			return InternalFileUtil.getFirstLine(
				sb.toString()).split(",");
		}

		return new String[0];
	}

	/**
	 * Opens fixpack_documentation.xml inside the patch and returns the text content XMLUtil finds
	 * for parameter. Any exception is logged and gives null, so callers see a missing file or tag
	 * as an absent value.
	 */
	public static String getPatchParameter(Patch patch, String parameter) {
		try {
			TFile xmlFile = patch.getFile("fixpack_documentation.xml");

			TFileInputStream fis = new TFileInputStream(xmlFile);

			Document doc = XMLUtil.getDocument(fis);

			return XMLUtil.getTextContent(doc, parameter);
		}
		catch (Exception e) {
			_log.error(e);
		}

		return null;
	}

	/**
	 * Mirror of getNextBaselineFixPacks: picks the largest baseline number below baseline's and
	 * reads its "-fixed-issues" file. For example, sp10 with sp3 and sp7 available reads sp7's
	 * list.
	 */
	public static String[] getPreviousBaselineFixedIssues(
			String baseline, String buildNumber)
		throws Exception {

		List<String> availableBaselines = InternalFileUtil.readResource(
			"content/baseline-info/" + "available-baselines");

		List<Integer> productBaselines = new ArrayList<Integer>();

		String base;
		int baseNumber;

		for (int i = 0; i < availableBaselines.size(); i++) {
			base = availableBaselines.get(i);

			baseNumber = InternalStringUtil.getLastNumber(base);

			if ((base.startsWith(buildNumber)) &&
				(InternalStringUtil.getLastNumber(baseline) > baseNumber)) {

				productBaselines.add(baseNumber);
			}
		}

		if (productBaselines.size() > 0) {
			Collections.sort(productBaselines);

			StringBuilder sb = new StringBuilder();

			sb.append("content/baseline-info/");
			sb.append(buildNumber);
			sb.append("-sp");
			sb.append(productBaselines.get(productBaselines.size() - 1));
			sb.append("-fixed-issues");

			return InternalFileUtil.getFirstLine(
				sb.toString()).split(",");
		}

		return new String[0];
	}

	/**
	 * Keeps the resource lines starting with buildNumber and sorts them in natural String order.
	 * Once stored in _availableBaselines, this same list instance is returned by every later call.
	 */
	public static List<String> getSortedBaselinesByBuildNumber(
			String buildNumber)
		throws IOException {

		if (_availableBaselines != null)  {
			return _availableBaselines;
		}

		List<String> availableBaselines = InternalFileUtil.readResource(
			"content/baseline-info/" + "available-baselines");

		Iterator<String> it = availableBaselines.iterator();

		while(it.hasNext()) {
			if (!it.next().startsWith(buildNumber)) {
				it.remove();
			}
		}

		Collections.sort(availableBaselines);

		_availableBaselines = availableBaselines;

		return availableBaselines;
	}

	// Check if current creation baseline have grand child baselines

	public static boolean hasGrandChildBaseline(
			String highestBaseline, String baseline, String buildNumber)
		throws Exception {

		// Counts available baselines whose number is above baseline's and at most
		// highestBaseline's, returning true once the count reaches 2. For example, baseline sp7
		// and highest sp13, with sp10 and sp13 available, give two. An empty highestBaseline gives
		// false.
		if (StringUtil.isNull(highestBaseline)) {
			return false;
		}

		List<String> availableBaselines =
			getSortedBaselinesByBuildNumber(buildNumber);

		int highestPatchBaseNum = InternalStringUtil.getLastNumber(
			highestBaseline);

		int baseNum = InternalStringUtil.getLastNumber(baseline);

		int generation = 0;

		for (String currBase : availableBaselines) {
			int currentBaseNumber = InternalStringUtil.getLastNumber(currBase);

			if ((baseNum < currentBaseNumber) &&
				(currentBaseNumber <= highestPatchBaseNum)) {

				generation += 1;
			}

			if (generation >= 2) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true if any baseline with the build prefix has a smaller number than baseline. The
	 * resource is reread on every call.
	 */
	public static boolean hasPreviousBaseline(String baseline, String buildNumber)
		throws Exception {

		List<String> availableBaselines = InternalFileUtil.readResource(
			"content/baseline-info/" + "available-baselines");

		String base;
		int baseNumber;

		for (int i = 0; i < availableBaselines.size(); i++) {
			base = availableBaselines.get(i);

			baseNumber = InternalStringUtil.getLastNumber(base);

			if ((base.startsWith(buildNumber)) &&
				(InternalStringUtil.getLastNumber(baseline) > baseNumber)) {

				return true;
			}
		}

		return false;
	}

	public static void sortBuildName(String[] unsorted) {
		Arrays.sort(unsorted, new BuildNameComparator());
	}

	/**
	 * Maps each component to its highest version, so portal-3, portal-9 and portal-5 give
	 * portal=9. Null input gives an empty map. A component that StringUtil.isNull rejects is not
	 * stored. Unparsable versions count as -1.
	 */
	protected static Map<String, Integer> createFixPackMap(String[] fixPacks) {
		Map<String, Integer> map = new HashMap<String, Integer>();

		if (fixPacks == null) {
			return map;
		}

		for (String fixPack : fixPacks) {
			String component = getComponent(fixPack);

			int version = getVersion(fixPack);

			if (!map.containsKey(component) ||
				(map.get(component) < version)) {

				if (!StringUtil.isNull(component)) {
					map.put(component, version);
				}
			}
		}

		return map;
	}

	/**
	 * Returns the text before the last hyphen when that hyphen is neither the first nor the last
	 * character and the text is not exactly LPE or LPP; otherwise returns "". For example,
	 * "portal-12" gives "portal" and "LPE-123" gives "".
	 */
	protected static String getComponent(String fixPack) {
		int pos = fixPack.lastIndexOf("-");

		if ((pos > 0) && (pos < fixPack.length() - 1) &&
			!fixPack.substring(0, pos).equals("LPE") &&
			!fixPack.substring(0, pos).equals("LPP")) {

			return fixPack.substring(0, pos);
		}

		return "";
	}

	/**
	 * Parses the text after the last hyphen, so "portal-12" gives 12. A missing, leading or
	 * trailing hyphen, or a non-numeric tail such as "portal-x", gives -1.
	 */
	protected static int getVersion(String fixPack) {
		int pos = fixPack.lastIndexOf("-");

		if ((pos > 0) && (pos < fixPack.length() - 1)) {
			try {
				return Integer.parseInt(fixPack.substring(pos + 1));
			}
			catch (NumberFormatException nfe) {
				return -1;
			}
		}

		return -1;
	}

	/**
	 * Rejects the name when hasGrandChildBaseline is true or throws; that check ignores patchName,
	 * so it repeats for each name. After that, names containing "portal" fail on 6130-sp3 and
	 * 6210-sp7. They also fail on 6210-sp10 above version 71 and on 6210-sp13 above version 114.
	 * For example, "portal-80" fails on 6210-sp10 and "portal-60" passes.
	 */
	private static Boolean _isBaselineCompatible(
		String highestBaseline, String baseline, String patchName) {

		try {
			if (hasGrandChildBaseline(highestBaseline, baseline, baseline.substring(0, 4))) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		if ((baseline.contentEquals("6130-sp3") ||
			 baseline.contentEquals("6210-sp7")) &&
			patchName.contains("portal")) {

			return false;
		}

		if (baseline.contentEquals("6210-sp10") &&
			patchName.contains("portal") &&
			getVersion(patchName) > 71) {

			return false;
		}

		if (baseline.contentEquals("6210-sp13") &&
			patchName.contains("portal") &&
			getVersion(patchName) > 114) {

			return false;
		}

		return true;
	}

	/**
	 * True only when every name passes, so an empty array gives true.
	 */
	private static Boolean _isBaselineCompatible(
		String highestBaseline, String baseline, String[] patchNames) {

		for (String patchName : patchNames) {
			if (!_isBaselineCompatible(
					highestBaseline, baseline, patchName)) {

				return false;
			}
		}

		return true;
	}

	private static Logger _log =
		Logger.getLogger(InternalPatchUtil.class);

	/**
	 * Cache for getSortedBaselinesByBuildNumber; it stays null until the first successful read.
	 */
	private static List<String> _availableBaselines;

}
