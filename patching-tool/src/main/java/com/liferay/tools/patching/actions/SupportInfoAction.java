/*
 * Builds the support report: the InfoAction report for the product, then the patching history read
 * through PatchUtil.
 */
package com.liferay.tools.patching.actions;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.product.Product;
import com.liferay.tools.patching.util.PatchUtil;
import com.liferay.tools.patching.util.ProductUtil;

import org.apache.log4j.Logger;

/**
 * The info report, then the last entries of the patching history.
 */
public class SupportInfoAction implements PatchingAction {

	@Override
	public int run(Command command) throws Exception {
		Product product = ProductUtil.getProduct();

		InfoAction.printInfo(product);

		_log.info("Patching history:");
		// Passes 10 as the entry limit to readPatchHistory and logs the result as one message.
		_log.info(PatchUtil.readPatchHistory(product, 10));

		return 0;
	}

	private static Logger _log = Logger.getLogger(SupportInfoAction.class);

}
