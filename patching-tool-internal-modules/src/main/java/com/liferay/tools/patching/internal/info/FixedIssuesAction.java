/*
 * Shows how the installed patches line up against each known baseline for the product's build
 * number, and copies one resulting list to the system clipboard. run loads and verifies the
 * available patches from the configured patches folder and gathers their fixed issues.
 * _getBaseLine then compares those issues with each baseline's issue list read from bundled
 * resources, recording extra and missing issues. For each baseline it logs the build list needed
 * on top of it, sometimes prefixed with the fix packs leading to the next baseline, and whether
 * the customer is on it. The first parameter picks which list is copied.
 */
package com.liferay.tools.patching.internal.info;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.Patcher;
import com.liferay.tools.patching.actions.PatchingAction;
import com.liferay.tools.patching.configuration.Configuration;
import com.liferay.tools.patching.internal.util.InternalFileUtil;
import com.liferay.tools.patching.internal.util.InternalPatchUtil;
import com.liferay.tools.patching.patch.Patch;
import com.liferay.tools.patching.product.Product;
import com.liferay.tools.patching.util.PatchUtil;
import com.liferay.tools.patching.util.ProductUtil;
import com.liferay.tools.patching.util.StringUtil;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class FixedIssuesAction implements PatchingAction {

	public static void init() {
		Patcher.registerAction("fixed-issues", FixedIssuesAction.class);
	}

	@Override
	public int run(Command command) throws Exception {
		Product product = ProductUtil.getProduct();

		Patch[] patches = PatchUtil.getPatchList(
			PatchUtil.getAvailablePatches(
				Configuration.getPatchesFolder(), product),
			null);

		PatchUtil.verifyPatches(patches);

		String[] fixedIssues = PatchUtil.getFixedIssues(patches);

		String buildNumber = product.getBuildNumber();
		String highestBaseline = InternalPatchUtil.getHighestBaseline(
			patches, buildNumber);

		FixedIssuesInfo infos[] = _getBaseLine(buildNumber, fixedIssues);

		String fixedIssuesList = StringUtil.merge(
			InternalPatchUtil.getBuildName(patches, null, false), ",");

		String version = product.getVersion();

		// The copy defaults to the base-version list and label; it is replaced only when a
		// baseline matches the first parameter, and if several match, the last one wins.
		String toCopy = fixedIssuesList;
		String copiedVersion = version;

		_log.info(" * Base version: " + version);
		_log.info(fixedIssuesList);

		for (FixedIssuesInfo info : infos) {
			// version is reassigned on each pass to the baseline's display name, which the log
			// lines and the clipboard message then use.
			version = InternalPatchUtil.getBaselineName(
				product.getVersion(), info.getBaseline());

			String baseline = info.getBaseline();

			fixedIssuesList = StringUtil.merge(
				InternalPatchUtil.getBuildName(patches, baseline, true), ",");

			// For a baseline below the highest one the patches reach, the fix packs leading to the
			// next baseline are put in front of the list.
			if (!StringUtil.isNull(highestBaseline) &&
				!fixedIssuesList.equals("- Not available") &&
				InternalPatchUtil.hasPreviousBaseline(
					highestBaseline, baseline)) {

				String additionalFixPackList = StringUtil.merge(
					InternalPatchUtil.getNextBaselineFixPacks(
						baseline, buildNumber),
					",");

				// An empty fix-pack list leaves fixedIssuesList unchanged, so no leading comma is
				// added.
				if(!StringUtil.isNull(additionalFixPackList)) {
					fixedIssuesList = additionalFixPackList
							+ "," + fixedIssuesList;
				}
			}

			_log.info("===========================");
			_log.info("Baseline version: " + version);

			// An empty build list means nothing has to be added on top of the baseline; the
			// missing-issue count then decides whether the customer is at that level or simply
			// below a baseline that covers all their fixes.
			if (StringUtil.isNull(fixedIssuesList)) {
				if (info.getMissingIssues().length == 0) {
					_log.info(
						"The patch level is the same as the " +
							"version / baseline, you can create a " +
								"new build by just adding the new " +
									"fixes as a build.");
				}
				else {
					_log.info(
						"The customer is not on the baseline yet and " +
							"all of the fixed issues are available in it. " +
								"If they update to " + version + " all " +
									"of their issues will be fixed.");
				}
			}
			else {
				_log.info(fixedIssuesList);
			}

			// The match uses endsWith, so a parameter "x" selects any baseline whose name ends in
			// "x".
			if (command.getParameters().length > 0 &&
				info.getBaseline().endsWith(command.getParameters()[0])) {

				toCopy = fixedIssuesList;
				copiedVersion = version;
			}

			_log.info("===========================");

			if (info.getMissingIssues().length == 0) {
				_log.info(
					"The customer is on/above baseline " + info.getBaseline());
			}
			else {
				_log.info(
					"The customer is NOT on the baseline " + version +
					" yet," + " there are " +
					info.getMissingIssues().length +
					" issues missing from their fix list.");
			}
		}

		// The AWT system clipboard is used here, and Toolkit.getSystemClipboard throws
		// HeadlessException when no display is available.
		StringSelection stringSelection = new StringSelection(toCopy);

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clipboard = toolkit.getSystemClipboard();

		clipboard.setContents(stringSelection, null);

		_log.info(
			"The " + copiedVersion + " list has been copied to the clipboard.");

		return 0;
	}

	/**
	 * Reads the baseline names from a bundled resource and keeps those that start with
	 * buildNumber. For each one, the first line of its "-fixed-issues" resource is split on
	 * commas. Example: customer {A, B} against baseline {B, C} gives additional {A} and missing
	 * {C}. The results keep the resource's order.
	 */
	private FixedIssuesInfo[] _getBaseLine(
			String buildNumber, String fixedIssues[])
		throws IOException {

		List<String> availableBaselines = InternalFileUtil.readResource(
			"content/baseline-info/available-baselines");

		List<FixedIssuesInfo> infos = new ArrayList<FixedIssuesInfo>();

		for (int i = 0; i < availableBaselines.size(); i++) {
			String baseline = availableBaselines.get(i);

			if (baseline.startsWith(buildNumber)) {
				String[] baseLineIssues =
					InternalFileUtil.getFirstLine(
						"content/baseline-info/" + baseline +
							"-fixed-issues").split(",");

				List<String> fixedIssuesList = Arrays.asList(fixedIssues);
				List<String> baselineIssuesList = Arrays.asList(baseLineIssues);

				Set<String> additionalFixes = new HashSet<String>();

				additionalFixes.addAll(fixedIssuesList);
				additionalFixes.removeAll(baselineIssuesList);

				Set<String> missingFixes = new HashSet<String>();

				missingFixes.addAll(baselineIssuesList);
				missingFixes.removeAll(fixedIssuesList);

				FixedIssuesInfo info = new FixedIssuesInfo(
					baseline, additionalFixes, missingFixes);

				infos.add(info);
			}
		}

		return infos.toArray(new FixedIssuesInfo[infos.size()]);
	}

	private static Logger _log = Logger.getLogger(FixedIssuesAction.class);

}
