/*
 * Logs the general help resource when there is no parameter, otherwise the resource named after
 * the first parameter, and returns 0 in both cases.
 */
package com.liferay.tools.patching.actions;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.util.FileUtil;

import org.apache.log4j.Logger;

/**
 * Prints the help text, or the help file of the action named by the first
 * argument.
 */
public class HelpAction implements PatchingAction {

	@Override
	public int run(Command command) throws Exception {
		String[] arguments = command.getParameters();

		if (arguments.length == 0) {
			FileUtil.printFile(
				"content/help.txt", getClass().getClassLoader());

			return 0;
		}

		// Parameters after the first are ignored.
		String action = arguments[0];

		try {
			FileUtil.printFile(
				"content/help-" + action + ".txt", getClass().getClassLoader());
		}
		catch (NullPointerException npe) {
			// printFile throws NullPointerException for a missing resource, so an unknown name is
			// reported and the exit code stays 0.
			_log.info("Help is not available for command \"" + action + "\".");
		}

		return 0;
	}

	private static Logger _log = Logger.getLogger(HelpAction.class);

}
