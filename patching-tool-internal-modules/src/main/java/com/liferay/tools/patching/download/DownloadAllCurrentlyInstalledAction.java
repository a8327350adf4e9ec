/*
 * Implements download-all-currently-installed. It finds the line of a saved patching-tool info
 * output that holds the installed-patches label, strips whitespace from the rest of that line,
 * splits it on commas and downloads each name through DownloadAction.download. A list whose first
 * entry is - is taken to mean nothing is installed. It returns 1 without a file argument, 2 for an
 * unreadable file, and 0 otherwise.
 */
package com.liferay.tools.patching.download;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.PTFile;
import com.liferay.tools.patching.Patcher;
import com.liferay.tools.patching.actions.PatchingAction;
import com.liferay.tools.patching.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 
 * Downloads all currently-installed patches parsed from a patching-tool info output. For example: patching-tool.sh info
 * > /tmp/zoz.txt patching-tool.sh download-all-currently-installed /tmp/zoz.txt
 */
public class DownloadAllCurrentlyInstalledAction implements PatchingAction
{
    public static int downloadAllCurrentlyInstalled(final String[] arguments, final boolean forceSource)
        throws Exception
    {
        if (arguments.length < 1)
        {
            _log.error("Please specify the file name of the 'patching-tool info' output.");
            return 1;
        }

        final File file = new File(arguments[0]);

        if (!file.canRead())
        {
            _log.error("Couldn't access file: " + file.getCanonicalPath());
            return 2;
        }

        final String[] patches = _parseFile(file);
        // When the label line is missing, _parseFile returns a single empty string. That is not -,
        // so download still runs, skips the empty name and downloads nothing.
        if (!patches[0].equals("-"))
        {
            DownloadAction.download(patches, forceSource);
        }
        else
        {
            _log.info("There were no patches installed.");
        }
        return 0;
    }

    public static void init()
    {
        Patcher.registerAction("download-all-currently-installed", DownloadAllCurrentlyInstalledAction.class);
    }

    @Override
    public int run(final Command command) throws Exception
    {
        return downloadAllCurrentlyInstalled(command.getParameters(), false);
    }

    protected static String[] _parseFile(final File file) throws IOException
    {
        final String fileContents = FileUtil.read(new PTFile(file).getFile());

        final String currentlyInstalledPatches = "Currently installed patches";

        final int beginCIPString = fileContents.indexOf(currentlyInstalledPatches);
        // Searching from -1 starts at index 0, so the check below covers both a missing label and
        // a label on the last line with no trailing newline.
        final int endIndex = fileContents.indexOf("\n", beginCIPString);
        if ((beginCIPString == -1) || (endIndex == -1) || (beginCIPString > endIndex))
        {
            /*
             * The installed patches line could not be found, so return an empty string indicating that there were no
             * installed patches.
             */
            return new String[]
            {
                ""
            };
        }
        // Skips the label and the two characters after it. In "Currently installed patches:
        // portal-45-6210, hotfix-12-6210" the text starts at portal.
        final int beginIndex = beginCIPString + currentlyInstalledPatches.length() + 2;

        final String installedFixesRaw = fileContents.substring(beginIndex, endIndex);

        final String installedFixes = _removeWhiteSpace(installedFixesRaw);

        return installedFixes.split(",");
    }

    /**
     * Removes line separators, spaces and tabs, so "a-1-6210, b-2-6210" splits into two clean
     * names.
     */
    private static String _removeWhiteSpace(String str)
    {

        str = str.replaceAll("\\r\\n", "");
        str = str.replaceAll("\\n", "");
        str = str.replaceAll("\\r", "");
        str = str.replaceAll("\\u0085", "");
        str = str.replaceAll("\\u2028", "");
        str = str.replaceAll("\\u2029", "");
        str = str.replaceAll(" ", "");
        str = str.replaceAll("\t", "");

        return str;
    }

    private static Logger _log = Logger.getLogger(DownloadAllCurrentlyInstalledAction.class);

}
