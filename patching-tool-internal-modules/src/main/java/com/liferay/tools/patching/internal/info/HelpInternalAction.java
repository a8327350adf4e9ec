/*
 * Prints bundled help text: the general internal help when there are no arguments, otherwise the
 * help file named after the first argument.
 */
package com.liferay.tools.patching.internal.info;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.OSUtil;
import com.liferay.tools.patching.Patcher;
import com.liferay.tools.patching.actions.PatchingAction;
import com.liferay.tools.patching.util.FileUtil;

import org.apache.log4j.Logger;

public class HelpInternalAction implements PatchingAction {

	public static void init() {
		Patcher.registerAction("help-internal", HelpInternalAction.class);
	}

	public int run(Command command) throws Exception {
		OSUtil.setForceWriteCheck(false);

		String[] arguments = command.getParameters();

		if ((arguments == null) || (arguments.length <= 0)) {
			FileUtil.printFile("content/help-internal.txt", getClass()
					.getClassLoader());
		} else {
			String action = arguments[0];
			// A NullPointerException from FileUtil.printFile is taken to mean there is no help for
			// that command; it is logged as unavailable and the action still returns 0.
			try {
				FileUtil.printFile("content/help-" + action + ".txt", getClass()
						.getClassLoader());
			} catch (NullPointerException npe) {
				_log.info("Help is not available for command \"" + action
						+ "\".");
			}
		}

		return 0;
	}

	private static Logger _log = Logger.getLogger(HelpInternalAction.class);

}
