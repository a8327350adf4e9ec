/*
 * Turns a patch-internal path into an installation path. The leading placeholder picks a base
 * directory from Configuration, and the rest of the path is appended to that base; a path with no
 * known placeholder is rejected with InvalidPathException.
 */
package com.liferay.tools.patching.product;

import com.liferay.tools.patching.configuration.Configuration;
import com.liferay.tools.patching.constants.PatcherConstants;
import com.liferay.tools.patching.exceptions.InvalidPathException;

public class BinaryPathTranslator implements PathTranslator {

	@Override
	public String patcherToPortal(String path) throws InvalidPathException {
		if (path.startsWith(PatcherConstants.GLOBAL_LIB_FOLDER)) {
			String relativePath =
				path.substring(
					PatcherConstants.GLOBAL_LIB_FOLDER.length() + 1);

			return Configuration.getGlobalLibPath() + "/" + relativePath;
		}
		else if (path.startsWith(PatcherConstants.OSGI_BASE_PATH)) {
			String relativePath =
				path.substring(PatcherConstants.OSGI_BASE_PATH.length() + 1);

			// OSGi paths are not based on a configured directory of their own but on the osgi
			// folder under the Liferay home.
			return Configuration.getLiferayHomePath() + "/osgi/" +
				relativePath;
		}
		else if (path.startsWith(PatcherConstants.TOOLS_FOLDER)) {
			String relativePath =
				path.substring(PatcherConstants.TOOLS_FOLDER.length() + 1);

			return Configuration.getToolsPath() + "/" + relativePath;
		}
		else if (path.startsWith(PatcherConstants.WAR_PATH_FOLDER)) {
			String relativePath =
				path.substring(PatcherConstants.WAR_PATH_FOLDER.length() + 1);

			return Configuration.getWarPath() + "/" + relativePath;
		}
		else {
			throw new InvalidPathException(path);
		}
	}

}
