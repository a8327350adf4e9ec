package com.liferay.tools.patching;

import com.liferay.tools.patching.configuration.Configuration;
import com.liferay.tools.patching.configuration.ConfigurationKeys;

import java.io.File;

import org.apache.log4j.Logger;

public class OSUtil {

	/**
	 * While the force write check is on and skip.write.permission.check is
	 * not true, checks that the folders a patch writes to are writable, and
	 * logs an error naming the first that is not.
	 */
	public static boolean checkWritePermission() {
		if (!_forceWriteCheck || Configuration.isSkipWritePermissionCheck()) {
			return true;
		}

		// Checked in this order, and only the first unwritable folder is logged.
		String[][] folders = {
			{ConfigurationKeys.WAR_PATH, Configuration.getWarPath()},
			{ConfigurationKeys.GLOBAL_LIB_PATH, Configuration.getGlobalLibPath()},
			{ConfigurationKeys.LIFERAY_HOME, Configuration.getLiferayHomePath()}
		};

		for (String[] folder : folders) {
			// An unset path counts as not writable.
			if ((folder[1] == null) || !new File(folder[1]).canWrite()) {
				_log.error(
					"The folder " + folder[1] + " (" + folder[0] + ") is not " +
						"writable. Please check the permissions or set " +
							ConfigurationKeys.SKIP_WRITE_PERMISSION_CHECK +
								"=true");

				return false;
			}
		}

		return true;
	}

	public static void setForceWriteCheck(boolean forceWriteCheck) {
		_forceWriteCheck = forceWriteCheck;
	}

	private static Logger _log = Logger.getLogger(OSUtil.class);

	/**
	 * On by default; turning it off skips every check.
	 */
	private static boolean _forceWriteCheck = true;

}
