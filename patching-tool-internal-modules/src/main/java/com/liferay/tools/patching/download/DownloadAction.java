/*
 * Implements the download command. Each argument may hold several comma-separated fix pack names.
 * Each name becomes one or more candidate zip file names, which are tried in order, first in the
 * patches folder and then in the remote store. One regular expression takes the component and
 * version for the remote path from the name, and a name that doesn't match it is logged and
 * skipped. The other download actions reach this flow through download.
 */
package com.liferay.tools.patching.download;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.Patcher;
import com.liferay.tools.patching.actions.PatchingAction;
import com.liferay.tools.patching.configuration.Configuration;
import com.liferay.tools.patching.internal.util.DownloadUtil;
import com.liferay.tools.patching.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 
 * Downloads the specified fix pack.
 */
public class DownloadAction implements PatchingAction
{
    public static int download(final String[] arguments, final boolean forceSource) throws Exception
    {
        for (String arg : arguments)
        {
            // An argument like "a-1-6210, b-2-6210" is split on commas and each piece trimmed.
            // Empty pieces from doubled or trailing commas are skipped. The return value is always
            // 0, even when a fix pack could not be fetched.
            final String[] fixpacks = arg.split(",");

            for (String fixpack : fixpacks)
            {
                fixpack = fixpack.trim();
                if (fixpack.length() == 0)
                {
                    continue;
                }
                _fetchFile(fixpack, forceSource);
            }
        }

        return 0;
    }

    public static void init()
    {
        Patcher.registerAction("download", DownloadAction.class);
    }

    @Override
    public int run(final Command command) throws Exception
    {
        return download(command.getParameters(), false);
    }

    /**
     * For portal-45-6210 the pattern captures group 1 as portal. Names without a trailing
     * -number-four-digits part give null.
     */
    protected static String _getComponent(final String fixpackName)
    {
        if (StringUtil.isNull(fixpackName))
        {
            return null;
        }
        final Matcher matcher = _componentPattern.matcher(fixpackName);
        if (matcher.find())
        {
            return matcher.group(1);
        }
        else
        {
            return null;
        }
    }

    protected static String _getFileName(final String fixpackName, final boolean old, final boolean sourceNeeded)
    {
        if (StringUtil.isNull(fixpackName))
        {
            return null;
        }
        // Any name containing hotfix keeps the plain liferay-<name>.zip form, whatever the old and
        // source flags say.
        if (fixpackName.contains("hotfix"))
        {
            /*
             * Hotfixes are expected to be named after the pattern: liferay-<name>.zip
             */
            return "liferay-" + fixpackName + ".zip";
        }
        if (old)
        {
            return "liferay-fixpack-" + fixpackName + ".zip";
        }
        if (sourceNeeded)
        {
            return "liferay-fix-pack-" + fixpackName + "-src.zip";
        }
        return "liferay-fix-pack-" + fixpackName + ".zip";
    }

    protected static String _getVersion(final String fixpackName)
    {
        if (StringUtil.isNull(fixpackName))
        {
            return null;
        }
        // Joins the last three captured groups with dots, so 6210 becomes 6.2.10 and 6012 becomes
        // 6.0.12.
        final Matcher matcher = _componentPattern.matcher(fixpackName);
        if (matcher.find())
        {
            final StringBuffer sb = new StringBuffer(5);
            sb.append(matcher.group(2));
            sb.append('.');
            sb.append(matcher.group(3));
            sb.append('.');
            sb.append(matcher.group(4));
            return sb.toString();
        }
        else
        {
            return null;
        }
    }

    private static File _fetchFile(final String fixpackName, final boolean forceSource) throws Exception
    {
        final String component = _getComponent(fixpackName);
        if (component == null)
        {
            _log.error("Couldn't find the component for " + fixpackName);
            return null;
        }

        final String version = _getVersion(fixpackName);

        final List<String> fileNames = new ArrayList<String>();

        // Candidate order matters. The source archive is tried first when needed, then the
        // old-style name for 6.0.12, and the plain name last. The first one found locally or
        // downloaded wins.
        if (Configuration.isSourceNecessary() || forceSource)
        {
            fileNames.add(_getFileName(fixpackName, false, true));
        }

        /*
         * If the fix pack is a version 6.0.12 fix pack then also try the old style file name before the current one.
         */
        if (version.equals("6.0.12"))
        {
            fileNames.add(_getFileName(fixpackName, true, false));
        }

        fileNames.add(_getFileName(fixpackName, false, false));

        for (String fileName : fileNames)
        {
            final String localFileName = Configuration.getPatchesFolder() + "/" + fileName;

            final File localFile = new File(localFileName);

            if (localFile.exists() && localFile.length() > 0)
            {
                /*
                 * File is already downloaded. Empty files are downloaded again.
                 */
                _log.info("Skipping " + fixpackName + " as it's already available.");
                return localFile;
            }

            // download file
            _log.info("Downloading " + fileName + ".");

            // The remote path is version/component/file, for example
            // 6.2.10/portal/liferay-fix-pack-portal-45-6210.zip.
            final String remoteFileName = version + "/" + component + "/" + fileName;

            // Only a missing remote file moves on to the next candidate. Any other exception
            // propagates out of download and stops the remaining fix packs.
            try
            {
                DownloadUtil.downloadFile(remoteFileName, localFile);
                return localFile;
            }
            catch (FileNotFoundException fnfe)
            {
                _log.info("Couldn't find " + fileName + ".");
            }
        }

        _log.info("Couldn't download " + fixpackName);
        return null;
    }

    private static Logger _log = Logger.getLogger(DownloadAction.class);

    /**
     * Group 1 is everything before the fix pack number. Groups 2 to 4 split the final four digits
     * into one digit, one digit and two digits.
     */
    private static Pattern _componentPattern = Pattern.compile("^(.*)-[0-9]+-([0-9])([0-9])([0-9][0-9])$");
}
