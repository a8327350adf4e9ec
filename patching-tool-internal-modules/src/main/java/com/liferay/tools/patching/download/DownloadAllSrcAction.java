package com.liferay.tools.patching.download;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.Patcher;
import com.liferay.tools.patching.actions.PatchingAction;

/**
 * 
 * Downloads all the fix packs parsed from a Patching Tool info output. For example: patching-tool.sh info >
 * /tmp/zoz.txt patching-tool.sh download-all-src /tmp/zoz.txt
 */
public class DownloadAllSrcAction implements PatchingAction
{
    public static void init()
    {
        Patcher.registerAction("download-all-src", DownloadAllSrcAction.class);
    }

    @Override
    public int run(final Command command) throws Exception
    {
        // Same as download-all, but always also fetches the source archives.
        return DownloadAllAction.downloadAll(command.getParameters(), true);
    }
}
