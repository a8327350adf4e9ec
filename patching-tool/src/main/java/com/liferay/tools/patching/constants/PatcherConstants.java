/*
 * Constant names, file names, manifest keys and path placeholders shared across the patching tool,
 * plus the integer patch states and their one-character display codes. The four placeholder names
 * GLOBAL_LIB_PATH, OSGI_BASE_PATH, tools and WAR_PATH start patch-internal paths, which
 * BinaryPathTranslator maps to real directories. NA is the fallback text that PatchUtil shows when
 * the tool's display name or the patch history cannot be read.
 */
package com.liferay.tools.patching.constants;

public class PatcherConstants {

	public static final String BACKUP_DIR = "patching_backup";

	public static final String BINARIES_PATH = "binaries";

	public static final String DEFAULT_PROPERTIES = "default.properties";

	public static final String DOT_LIFERAY_HOME = ".liferay-home";

	public static final String GLOBAL_LIB_FOLDER = "GLOBAL_LIB_PATH";

	public static final String NA = "Not available";

	public static final String OSGI_BASE_PATH = "OSGI_BASE_PATH";

	public static final String PATCH_FILE_EXTENSION = ".zip";

	public static final String PATCHING_HISTORY_FILE = "patching-history.txt";

	public static final String PATCHING_TOOL_VERSION_KEY =
		"Patching-Tool-Version";

	public static final String PATCHING_TOOL_VERSION_KEY_DISPLAY_NAME =
		"Patching-Tool-Version-Display-Name";

	public static final String PORTAL_IMPL_JAR = "portal-impl.jar";

	public static final String PORTAL_KERNEL_JAR = "portal-kernel.jar";

	public static final String PORTAL_TOOLS_JAR =
		"com.liferay.portal.tools.db.partition.migration.validator.jar";

	public static final String PROPERTY_FILE_EXTENSION = ".properties";

	public static final String REMOVE_PREFIX = "~remove#";

	public static final String[] RESTRICTED_STORE_FOLDER_NAMES = {
		"_base", "_current", "default", "info", "add", "update", "rm", "-v",
		"full", "collisions", "files", "fixed-issues", "source"
	};

	/**
	 * Patch states are plain ints rather than an enum, so any int can reach getStateShortName, and
	 * a status must match one of these constants exactly to be recognised.
	 */
	public static final int STATE_DISCARDED = 2;

	public static final int STATE_FILTERED = 5;

	public static final int STATE_INSTALLABLE = 0;

	public static final int STATE_MISSING_PLUGIN = 4;

	public static final int STATE_MISSING_REQUIREMENTS = 3;

	public static final int STATE_MISSING_TUNNEL_WEB = 7;

	public static final int STATE_NO_SRC = 10;

	public static final int STATE_OUTDATED = 6;

	public static final int STATE_OVERRIDDEN = 9;

	public static final int STATE_WRONG_VERSION = 1;

	public static final String TOOLS_FOLDER = "tools";

	public static final String WAR_PATH_FOLDER = "WAR_PATH";

	/**
	 * "Z" and a space: the end of an ISO timestamp and the separator before the patch name in a
	 * history line.
	 */
	public static final String ZULU_ABBREV_DELIMITER = "Z ";

	/**
	 * Maps a state to the single character shown in patch listings. MISSING_REQUIREMENTS and
	 * FILTERED both give "x", so the code alone does not tell them apart, and any value not listed
	 * here gives "?".
	 */
	public static String getStateShortName(int state) {
		switch (state) {
			case STATE_INSTALLABLE:
				return "I";
			case STATE_WRONG_VERSION:
				return "!";
			case STATE_DISCARDED:
				return "D";
			case STATE_MISSING_REQUIREMENTS:
				return "x";
			case STATE_MISSING_PLUGIN:
				return "p";
			case STATE_FILTERED:
				return "x";
			case STATE_OUTDATED:
				return "-";
			case STATE_MISSING_TUNNEL_WEB:
				return "t";
			case STATE_OVERRIDDEN:
				return "o";
			case STATE_NO_SRC:
				return "s";
			default:
				return "?";
		}
	}

}
