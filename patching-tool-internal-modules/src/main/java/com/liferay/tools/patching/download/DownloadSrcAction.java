package com.liferay.tools.patching.download;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.Patcher;
import com.liferay.tools.patching.actions.PatchingAction;

/**
 * 
 * Downloads the specified fix pack with src files. For example: patching-tool.sh download-src
 * sync-3-1017,mu-2-2455
 */
public class DownloadSrcAction implements PatchingAction
{
    public static void init()
    {
        Patcher.registerAction("download-src", DownloadSrcAction.class);
    }

    @Override
    public int run(final Command command) throws Exception
    {
        // Same as download, but always also fetches the source archives.
        return DownloadAction.download(command.getParameters(), true);
    }
}
