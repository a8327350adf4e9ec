/*
 * Registers the internal actions by calling the static init of each action class, in alphabetical
 * order of class name. Tests reach this through InternalTestUtil.registerModules before running
 * internal commands with PatchingTestUtil.run.
 */
package com.liferay.tools.patching.internal;

import com.liferay.tools.patching.download.CleanAction;
import com.liferay.tools.patching.download.DownloadAction;
import com.liferay.tools.patching.download.DownloadAllAction;
import com.liferay.tools.patching.download.DownloadAllCurrentlyInstalledAction;
import com.liferay.tools.patching.download.DownloadAllCurrentlyInstalledSrcAction;
import com.liferay.tools.patching.download.DownloadAllLatestAction;
import com.liferay.tools.patching.download.DownloadAllLatestSrcAction;
import com.liferay.tools.patching.download.DownloadAllSrcAction;
import com.liferay.tools.patching.download.DownloadSrcAction;
import com.liferay.tools.patching.internal.actions.DiffLPEsAction;
import com.liferay.tools.patching.internal.actions.VerifyAction;
import com.liferay.tools.patching.internal.alias.AliasesAction;
import com.liferay.tools.patching.internal.info.FixedIssuesAction;
import com.liferay.tools.patching.internal.info.HelpInternalAction;

/**
 * The entry point that InitUtil loads from the internal modules jar: registers
 * every internal action with the Patcher.
 */
public class Modules {

	/**
	 * Fourteen independent static calls with no shared state between them here; an action class
	 * whose init call is not in this list is not registered by this method.
	 */
	public void init() {
		AliasesAction.init();
		CleanAction.init();
		DiffLPEsAction.init();
		DownloadAction.init();
		DownloadAllAction.init();
		DownloadAllCurrentlyInstalledAction.init();
		DownloadAllCurrentlyInstalledSrcAction.init();
		DownloadAllLatestAction.init();
		DownloadAllLatestSrcAction.init();
		DownloadAllSrcAction.init();
		DownloadSrcAction.init();
		FixedIssuesAction.init();
		HelpInternalAction.init();
		VerifyAction.init();
	}

}
