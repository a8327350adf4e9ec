/*
 * Implements download-all-latest. It fetches the comma-separated public component list for the
 * product version, drops the obsolete components and reads each remaining component's latest fix
 * pack number. It then downloads the resulting names through DownloadAction.download. Each name is
 * built as component-number-buildNumber so that it matches the pattern DownloadAction parses.
 * Products with a build number below 6130 are refused with code 1, and a missing component list
 * gives code 2.
 */
package com.liferay.tools.patching.download;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.Patcher;
import com.liferay.tools.patching.actions.PatchingAction;
import com.liferay.tools.patching.internal.SimpleDownloadUtil;
import com.liferay.tools.patching.product.Product;
import com.liferay.tools.patching.util.ProductUtil;
import com.liferay.tools.patching.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 
 * Downloads all the latest fix packs for all public components. Bash usage: patching-tool.sh download-all-latest.
 */
public class DownloadAllLatestAction implements PatchingAction
{
    public static int downloadAllLatest(final String[] arguments, final boolean forceSource) throws Exception
    {
        final Product product = ProductUtil.getProduct();
        final int minSupportedVersion = 6130;

        // The build number must parse as an integer; otherwise a NumberFormatException propagates.
        if (Integer.parseInt(product.getBuildNumber()) < minSupportedVersion)
        {
            _log.error("This command is only supported from Liferay Portal 6.1.30");
            return 1;
        }

        // This fetch is not wrapped in a try, so a failure here propagates instead of returning 2.
        final String componentList =
            SimpleDownloadUtil.getRemoteFileContents(product.getVersion() + "/public-components.txt");

        if (StringUtil.isNull(componentList))
        {
            _log.error("Couldn't download the component list.");
            return 2;
        }

        // The first set removes exact duplicates. Trimming into a second set also merges names
        // that differed only by surrounding spaces. HashSet order means the fix packs are
        // downloaded in no fixed order.
        final Set<String> components = new HashSet<String>(Arrays.asList(componentList.split(",")));
        final Set<String> trimmedComponentSet = new HashSet<String>();

        for (final String component : components)
        {
            trimmedComponentSet.add(component.trim());
        }

        // Obsolete names are removed by exact match against the trimmed names.
        if (!trimmedComponentSet.isEmpty())
        {
            /*
             * Remove obsolete portal components from the list.
             */
            trimmedComponentSet.removeAll(Arrays.asList(OBSOLETE_COMPONENTS.split(",")));
        }

        final List<String> latestFixPacks = new ArrayList<String>();
        for (String component : trimmedComponentSet)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(product.getVersion()).append("/").append(component).append("/").append("LATEST.txt");
            // Reads that component's LATEST.txt under the product version; its trimmed content is
            // the fix pack number. A component whose number can't be read is skipped.
            String latestVersion = null;
            try
            {
                latestVersion = SimpleDownloadUtil.getRemoteFileContents(sb.toString());
            }
            catch (Exception e)
            {
                // Fetch failures are logged only at debug level and then reported below as a
                // missing number.
                _log.debug(e, e);
            }
            if (StringUtil.isNull(latestVersion))
            {
                _log.error("Couldn't download the latest fix pack number of " + component + ".");
                continue;
            }
            sb = new StringBuilder();
            // A component portal with LATEST.txt content "45\n" and build 6210 gives
            // portal-45-6210.
            sb.append(component).append("-").append(latestVersion.trim()).append("-").append(product.getBuildNumber());
            latestFixPacks.add(sb.toString());
        }

        final String[] fixPacksArray = latestFixPacks.toArray(new String[latestFixPacks.size()]);

        // The return value is ignored, and 0 is returned even when some fix packs could not be
        // fetched or none were listed.
        DownloadAction.download(fixPacksArray, forceSource);

        _log.info("Done.");

        return 0;
    }

    public static void init()
    {
        Patcher.registerAction("download-all-latest", DownloadAllLatestAction.class);
    }

    @Override
    public int run(final Command command) throws Exception
    {
        return downloadAllLatest(command.getParameters(), false);
    }

    private static Logger _log = Logger.getLogger(DownloadAllLatestAction.class);

    /**
     * These entries are compared exactly with the trimmed names, so they must carry no spaces.
     */
    protected static final String OBSOLETE_COMPONENTS =
        "administration,asset-framework,business-productivity,collaboration,development,document-management,dynamic-data-lists,misc,platform,search,social-networking,user-interface,wcm-core,web-content,security-dxp";
}
