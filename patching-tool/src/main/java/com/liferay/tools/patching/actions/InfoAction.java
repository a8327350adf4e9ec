/*
 * Reports the product, the installed patch level and every patch in the patches folder. run gets
 * the product from ProductUtil and hands it to printInfo, which SupportInfoAction also calls.
 * Every line goes to log4j at info level.
 */
package com.liferay.tools.patching.actions;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.configuration.Configuration;
import com.liferay.tools.patching.constants.PatcherConstants;
import com.liferay.tools.patching.patch.Patch;
import com.liferay.tools.patching.product.Product;
import com.liferay.tools.patching.util.PatchUtil;
import com.liferay.tools.patching.util.ProductUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Logs the product information, the installed patch and the patches of the
 * patches folder with their states.
 */
public class InfoAction implements PatchingAction {

	@Override
	public int run(Command command) throws Exception {
		printInfo(ProductUtil.getProduct());

		return 0;
	}

	/**
	 * The detailed patch list is in the form that download-all parses.
	 */
	protected static void printInfo(Product product) {
		_log.info("Product information:");
		_log.info("  * product version: " + product.getVersion());
		_log.info("  * build number: " + product.getBuildNumber());
		_log.info(
			"  * patching-tool version: " +
				PatchUtil.getPatchingToolVersionDisplayNameManifestAttribute());

		// A null level means no patch is installed and is shown as a dash.
		String currentPatchLevel = PatchUtil.getCurrentPatchLevel(product);

		if (currentPatchLevel == null) {
			_log.info("Currently installed patches: -");
		}
		else {
			_log.info("Currently installed patches: " + currentPatchLevel);
		}

		// The array is walked twice: once for the summary line and once for the detailed list.
		Patch[] patches = PatchUtil.getAvailablePatches(
			Configuration.getPatchesFolder(), product);

		List<String> names = new ArrayList<>();

		for (Patch patch : patches) {
			names.add(patch.toString());
		}

		// An empty patches folder leaves nothing after the colon.
		_log.info("Available patches: " + String.join(", ", names));
		_log.info("Detailed patch list:");

		for (Patch patch : patches) {
			String installed = "not installed";

			if (PatchUtil.isPatchInstalled(patch, currentPatchLevel)) {
				installed = "installed";
			}

			// Each patch appears through Patch.toString, so a patch named portal-6 for version
			// 7.0.10 shows as portal-6-7010, followed by its installed flag and its status
			// message.
			_log.info(
				"  [ " + PatcherConstants.getStateShortName(patch.getStatus()) +
					"] " + patch + " :: " + installed + "; " +
						patch.getStatusMessage());
		}
	}

	private static Logger _log = Logger.getLogger(InfoAction.class);

}
