/*
 * Compares the fixed-issue lists of two stores and logs which issues are only in the first, which
 * are only in the second, and which are in both. run resolves two store names, defaulting to
 * "default" and "_current", and stores "_current" again unless exactly two names are given. It
 * then reads each store's fixed_issues.txt as a comma-separated set. Each set is normalized by the
 * three protected static helpers: satisfied conditional fixes are added by their bare name, and
 * the conditional entries and the condition issues they consume are dropped, so both sides compare
 * on the same footing. Nonzero return codes tell which step failed.
 */
package com.liferay.tools.patching.internal.actions;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.Patcher;
import com.liferay.tools.patching.actions.PatchingAction;
import com.liferay.tools.patching.actions.StoreAction;
import com.liferay.tools.patching.util.FileUtil;
import com.liferay.tools.patching.util.PatchUtil;
import com.liferay.tools.patching.util.SetUtil;
import com.liferay.tools.patching.util.StoreUtil;

import de.schlichtherle.io.File;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class DiffLPEsAction implements PatchingAction {

	/**
	 * Maps the "diff-lpe" command name to this class in Patcher's action registry.
	 */
	public static void init() {
		Patcher.registerAction("diff-lpe", DiffLPEsAction.class);
	}

	@Override
	public int run(Command command) throws Exception {
		String[] arguments = command.getParameters();

		String base = "default";
		String toCompare = "_current";

		// With no arguments both defaults apply, and more than two arguments also leave both
		// defaults, since neither branch matches.
		if (arguments.length == 1) {
			base = arguments[0];
		}
		else if (arguments.length == 2) {
			base = arguments[0];
			toCompare = arguments[1];
		}

		// Unless both stores are named explicitly, "_current" is stored again through
		// StoreAction.store before comparing; a store failure is offset by 1000 so it stays apart
		// from this action's own codes 1 to 3.
		if (arguments.length != 2) {
			int storeResult = StoreAction.store(
				new String[] {"_current"}, true);

			if (storeResult != 0) {
				return storeResult + 1000;
			}
		}

		String basePath = StoreUtil.getStorePath(base, null);

		if (!FileUtil.folderExists(basePath)) {
			_log.error("Base folder does not exist: " + base);

			return 1;
		}

		String toComparePath = StoreUtil.getStorePath(toCompare, null);

		if (!FileUtil.folderExists(toComparePath)) {
			_log.error("Folder to be compared does not exist: " + toCompare);

			return 2;
		}

		File baseFolder = new File(basePath);
		File folderToCompare = new File(toComparePath);

		String baseFixesIssuesFilePath =
			baseFolder + "/" + "fixed_issues.txt";

		String folderToCompareFixesIssuesFilePath =
			folderToCompare + "/" + "fixed_issues.txt";

		File baseFixesIssues = new File(baseFixesIssuesFilePath);

		File folderToCompareFixesIssues = new File(
			folderToCompareFixesIssuesFilePath);

		// Both documentation files are required; if either is missing nothing is compared and 3 is
		// returned.
		if (baseFixesIssues.exists() && folderToCompareFixesIssues.exists()) {
			String baseIssues = FileUtil.read(baseFixesIssues).trim();
			String folderToCompareIssues = FileUtil.read(
				folderToCompareFixesIssues).trim();

			// An empty file still yields a set holding one empty string, because splitting "" on
			// "," returns a single empty element.
			Set<String> baseIssuesSet = new HashSet<String>(
				Arrays.asList(baseIssues.split(",")));
			Set<String> folderToCompareIssuesSet = new HashSet<String>(
				Arrays.asList(folderToCompareIssues.split(",")));

			Set<String> comparableBaseIssues = new HashSet<String>();

			// Example: from base {A, B=C+D, C, D}, where PatchUtil reports B's condition met, B is
			// added, "B=C+D" is removed, and C and D are removed as consumed conditions, leaving
			// {A, B}.
			comparableBaseIssues.addAll(baseIssuesSet);
			comparableBaseIssues.addAll(getAdditionalIssues(baseIssuesSet));
			comparableBaseIssues.removeAll(getConditionalIssues(baseIssuesSet));

			comparableBaseIssues.removeAll(
				getSatisfiedConditionIssues(baseIssuesSet));

			Set<String> comparableFolderToCompareIssues = new HashSet<String>();

			comparableFolderToCompareIssues.addAll(folderToCompareIssuesSet);

			comparableFolderToCompareIssues.addAll(
				getAdditionalIssues(folderToCompareIssuesSet));

			comparableFolderToCompareIssues.removeAll(
				getConditionalIssues(folderToCompareIssuesSet));

			comparableFolderToCompareIssues.removeAll(
				getSatisfiedConditionIssues(folderToCompareIssuesSet));

			// Logs base-only issues, then compare-only issues, then the shared ones, each as one
			// comma-joined line under a header.
			_displayAsymmetricInfo(base, toCompare);

			_log.info(
				_getDifference(
					comparableBaseIssues, comparableFolderToCompareIssues));

			_log.info("");

			_displayAsymmetricInfo(toCompare, base);

			_log.info(
				_getDifference(
					comparableFolderToCompareIssues, comparableBaseIssues));

			_log.info("");
			_log.info("LPEs included in both of the stores: ");

			_log.info(
				_getIntersection(
					comparableBaseIssues, comparableFolderToCompareIssues));
		}
		else {
			_log.info("Unable to load store documentation(s).");

			return 3;
		}

		return 0;
	}

	// Conditional fixes have the form issue=condition+condition

	protected static Set<String> getAdditionalIssues(Set<String> issuesSet) {
		// For each conditional entry whose condition PatchUtil reports satisfied by the same set,
		// the text before '=' is collected; non-conditional entries contribute nothing.
		Set<String> additionalIssues = new HashSet<String>();

		for (String issue : issuesSet) {
			if (PatchUtil.isConditionalFix(issue) &&
				PatchUtil.isFixConditionSatisfied(issue, issuesSet)) {

				additionalIssues.add(issue.substring(0, issue.indexOf('=')));
			}
		}

		return additionalIssues;
	}

	/**
	 * Returns the raw conditional entries, such as "B=C+D", so callers can strip them out of a
	 * comparison set.
	 */
	protected static Set<String> getConditionalIssues(Set<String> issuesSet) {
		Set<String> conditionalIssues = new HashSet<String>();

		for (String issue : issuesSet) {
			if (PatchUtil.isConditionalFix(issue)) {
				conditionalIssues.add(issue);
			}
		}

		return conditionalIssues;
	}

	/**
	 * For each conditional entry whose bare name is among the additional issues, the part after
	 * '=' is split on '+' and its pieces are returned, so "B=C+D" with B satisfied yields C and D.
	 * Both helper sets are recomputed here.
	 */
	protected static Set<String> getSatisfiedConditionIssues(
		Set<String> issuesSet) {

		Set<String> additionalIssues = getAdditionalIssues(issuesSet);
		Set<String> conditionalIssues = getConditionalIssues(issuesSet);

		Set<String> satisfiedConditionIssues = new HashSet<String>();

		for (String conditionalIssue : conditionalIssues) {
			if (additionalIssues.contains(
					conditionalIssue.substring(
						0, conditionalIssue.indexOf('=')))) {

				satisfiedConditionIssues.addAll(
					Arrays.asList(
						conditionalIssue.substring(
							conditionalIssue.indexOf("=") + 1).split("\\+")));
			}
		}

		return satisfiedConditionIssues;
	}

	/**
	 * Logs a header such as "LPEs included in 'default' and not in '_current':".
	 */
	private void _displayAsymmetricInfo(String base, String toCompare) {
		StringBuilder sb = new StringBuilder(12);

		sb.append("LPEs included in");
		sb.append(" ");
		sb.append("'");
		sb.append(base);
		sb.append("'");
		sb.append(" ");
		sb.append("and not in");
		sb.append(" ");
		sb.append("'");
		sb.append(toCompare);
		sb.append("'");
		sb.append(":");

		_log.info(sb.toString());
	}

	/**
	 * Joins what SetUtil.getAsymmetricDifference returns for s1 and s2 with commas and trims the
	 * trailing comma; an empty result gives an empty string, and the order follows set iteration.
	 */
	private String _getDifference(Set<String> s1, Set<String> s2) {
		StringBuilder sb = new StringBuilder();

		Set<String> asymmetricDifference = SetUtil.getAsymmetricDifference(
			s1, s2);

		for (String LPE : asymmetricDifference) {
			sb.append(LPE);
			sb.append(",");
		}

		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	/**
	 * Same comma joining as _getDifference, applied to SetUtil.getIntersection of the two sets.
	 */
	private String _getIntersection(Set<String> s1, Set<String> s2) {
		StringBuilder sb = new StringBuilder();

		Set<String> intersection = SetUtil.getIntersection(s1, s2);

		for (String LPE : intersection) {
			sb.append(LPE);
			sb.append(",");
		}

		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	private static Logger _log = Logger.getLogger(DiffLPEsAction.class);

}
