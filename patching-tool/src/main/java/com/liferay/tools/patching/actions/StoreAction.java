/*
 * Writes the fixed issues of the installed patch, joined with commas, to fixed_issues.txt in a
 * named store folder. store checks the arguments, finds the installed patch through PatchUtil,
 * recreates the folder at StoreUtil's path and writes the file. run calls store as a user command.
 */
package com.liferay.tools.patching.actions;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.constants.PatcherConstants;
import com.liferay.tools.patching.patch.Patch;
import com.liferay.tools.patching.product.Product;
import com.liferay.tools.patching.util.FileUtil;
import com.liferay.tools.patching.util.PatchUtil;
import com.liferay.tools.patching.util.ProductUtil;
import com.liferay.tools.patching.util.StoreUtil;
import com.liferay.tools.patching.util.StringUtil;

import java.io.File;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Stores the fixed issues of the installed patch under a name, "default" when
 * none is given, for diff-lpe to compare.
 */
public class StoreAction implements PatchingAction {

	/**
	 * A user may not name a restricted store; internal calls may.
	 */
	public static int store(String[] arguments, boolean internal)
		throws Exception {

		if (arguments.length > 1) {
			_log.error("Inadequate argument(s) for the store command");

			// Exit code 1 for more than one argument.
			return 1;
		}

		String name = "default";

		if (arguments.length == 1) {
			name = arguments[0];

			// internal skips the reserved-name check; run always passes false.
			if (!internal &&
				Arrays.asList(
					PatcherConstants.RESTRICTED_STORE_FOLDER_NAMES).contains(
						name)) {

				_log.error("The store name \"" + name + "\" is reserved");

				// Exit code 2 for a reserved name.
				return 2;
			}
		}

		Product product = ProductUtil.getProduct();

		Patch patch = PatchUtil.findPatch(
			product, PatchUtil.getCurrentPatchLevel(product));

		// When no patch is found, an empty file is still written.
		String fixedIssues = "";

		if (patch != null) {
			// Fixed issues A and B are written as "A,B".
			fixedIssues = StringUtil.merge(patch.getFixedIssues(), ",");
		}

		File storeFolder = new File(StoreUtil.getStorePath(name, null));

		// Deleting and recreating the folder leaves nothing from an earlier store of the same
		// name.
		FileUtil.delete(storeFolder);

		storeFolder.mkdirs();

		File file = new File(StoreUtil.getStorePath(name, "fixed_issues.txt"));

		FileUtil.write(file, fixedIssues);

		_log.info("The fixed issues have been stored in " + file);

		return 0;
	}

	@Override
	public int run(Command command) throws Exception {
		return store(command.getParameters(), false);
	}

	private static Logger _log = Logger.getLogger(StoreAction.class);

}
