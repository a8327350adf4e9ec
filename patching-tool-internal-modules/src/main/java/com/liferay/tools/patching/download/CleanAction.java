/*
 * Implements the clean command. It deletes each file in the configured patches folder whose name
 * starts with liferay- and ends with .zip. It returns 1 when the folder is missing, 2 when its
 * contents can't be listed, and 0 otherwise.
 */
package com.liferay.tools.patching.download;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.Patcher;
import com.liferay.tools.patching.actions.PatchingAction;
import com.liferay.tools.patching.configuration.Configuration;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 
 * Deletes all liferay-*.zip files from the patches folder.
 */
public class CleanAction implements PatchingAction
{
    public static int clean(final Command command) throws Exception
    {
        final File folder = new File(Configuration.getPatchesFolder());

        if (!folder.exists())
        {
            _log.error("Patches folder " + Configuration.getPatchesFolder() + " does not exist.");
            return 1;
        }

        // listFiles returns null when the path can't be listed, for example without read
        // permission, so this is checked before iterating.
        if (folder.listFiles() == null)
        {
            _log.error("You do not have permission to read the contents of patches directory: " +
                folder.getCanonicalPath());
            return 2;
        }

        for (final File file : folder.listFiles())
        {
            final String fileName = file.getName();

            if (!fileName.startsWith("liferay-"))
            {
                continue;
            }

            if (fileName.endsWith(".zip"))
            {
                // The result of delete is not checked, so a file that can't be removed still
                // leaves the return code at 0.
                file.delete();
            }
        }

        return 0;
    }

    public static void init()
    {
        Patcher.registerAction("clean", CleanAction.class);
    }

    @Override
    public int run(final Command command) throws Exception
    {
        return clean(command);
    }

    private static Logger _log = Logger.getLogger(CleanAction.class);
}
