package com.liferay.tools.patching.actions;

import com.liferay.tools.patching.Command;

/**
 * An action of the patching tool, registered under its name in Patcher.
 */
public interface PatchingAction {

	/**
	 * @return the exit code of the tool
	 */
	public int run(Command command) throws Exception;

}
