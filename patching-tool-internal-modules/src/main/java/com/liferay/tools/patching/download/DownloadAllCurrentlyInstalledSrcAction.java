package com.liferay.tools.patching.download;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.Patcher;
import com.liferay.tools.patching.actions.PatchingAction;

/**
 * 
 * Downloads all currently installed fix packs parsed from a patching-tool info output. For example: patching-tool.sh
 * info > /tmp/zoz.txt patching-tool.sh download-all-currently-installed-src /tmp/zoz.txt
 */
public class DownloadAllCurrentlyInstalledSrcAction implements PatchingAction
{
    public static void init()
    {
        Patcher.registerAction("download-all-currently-installed-src", DownloadAllCurrentlyInstalledSrcAction.class);
    }

    @Override
    public int run(final Command command) throws Exception
    {
        // Same as download-all-currently-installed, but always also fetches the source archives.
        return DownloadAllCurrentlyInstalledAction.downloadAllCurrentlyInstalled(command.getParameters(), true);
    }
}
