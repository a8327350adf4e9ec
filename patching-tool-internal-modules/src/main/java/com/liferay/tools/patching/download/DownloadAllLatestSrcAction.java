/*
 * Implements download-all-latest-src by running the download-all-latest flow with forceSource set.
 * For each fix pack that is not a hotfix, the -src.zip archive is tried first.
 */
package com.liferay.tools.patching.download;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.Patcher;
import com.liferay.tools.patching.actions.PatchingAction;

/**
 * 
 * Downloads all latest fix packs for public components. Bash usage: patching-tool.sh download-all-latest-src.
 */
public class DownloadAllLatestSrcAction implements PatchingAction
{
    public static void init()
    {
        Patcher.registerAction("download-all-latest-src", DownloadAllLatestSrcAction.class);
    }

    @Override
    public int run(final Command command) throws Exception
    {
        return DownloadAllLatestAction.downloadAllLatest(command.getParameters(), true);
    }
}
