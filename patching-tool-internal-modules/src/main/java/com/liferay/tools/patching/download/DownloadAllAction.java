/*
 * Implements download-all. It reads a saved patching-tool info output, collects every fix pack
 * name found on its listing lines and hands them all to DownloadAction.download. It returns 1
 * without a file argument, 2 when the file can't be read, and 0 otherwise.
 */
package com.liferay.tools.patching.download;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.PTFile;
import com.liferay.tools.patching.Patcher;
import com.liferay.tools.patching.actions.PatchingAction;
import com.liferay.tools.patching.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 
 * Downloads all the fix packs parsed from a patching-tool info output. For example: patching-tool.sh info >
 * /tmp/zoz.txt patching-tool.sh download-all /tmp/zoz.txt
 */
public class DownloadAllAction implements PatchingAction
{
    public static int downloadAll(final String[] arguments, final boolean forceSource) throws Exception
    {
        if (arguments.length < 1)
        {
            _log.error("Please specify the file name of the patching-tool info output.");
            return 1;
        }

        final File file = new File(arguments[0]);

        if (!file.canRead())
        {
            _log.error("Couldn't access file " + file.getCanonicalPath());
            return 2;
        }

        // An output with no matching lines yields an empty array, so nothing is downloaded.
        final String[] patches = _parseFile(file);

        DownloadAction.download(patches, forceSource);
        return 0;
    }

    public static void init()
    {
        Patcher.registerAction("download-all", DownloadAllAction.class);
    }

    @Override
    public int run(final Command command) throws Exception
    {
        return downloadAll(command.getParameters(), false);
    }

    protected static String[] _parseFile(final File file) throws IOException
    {
        final String fileContents = FileUtil.read(new PTFile(file).getFile());

        final List<String> fixpacks = new ArrayList<String>();
        final Matcher matcher = _linePattern.matcher(fileContents);

        while (matcher.find())
        {
            fixpacks.add(matcher.group(1));
        }

        return fixpacks.toArray(new String[fixpacks.size()]);
    }

    private static Logger _log = Logger.getLogger(DownloadAllAction.class);

    /**
     * MULTILINE lets ^ match at each line start. A line such as "  [ab] portal-45-6210 :: ..."
     * yields portal-45-6210. The name must end in -digits-four digits and be followed by a space
     * and two colons.
     */
    private static Pattern _linePattern = Pattern.compile("^  \\[..\\] ([^:]+-[0-9]+-[0-9][0-9][0-9][0-9]) ::.*",
        Pattern.MULTILINE);
}
