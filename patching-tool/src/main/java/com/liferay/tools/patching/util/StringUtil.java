package com.liferay.tools.patching.util;

public class StringUtil {

	/**
	 * The path with a trailing "/".
	 */
	public static String concatPathSeparator(String path) {
		// A null path throws.
		if (path.endsWith("/")) {
			return path;
		}

		return path + "/";
	}

	/**
	 * Climbs the given number of folders from a path, so "a/b/c/" with 1 gives
	 * "a/b/". The result ends with "/", or is "" once no folder is left.
	 */
	public static String getParentDirPath(String path, int levels) {
		String parentPath = path;

		for (int i = 0; i < levels; i++) {
			if (parentPath.endsWith("/")) {
				parentPath = parentPath.substring(0, parentPath.length() - 1);
			}

			// With no "/" left, lastIndexOf gives -1 and the result is "". Any further levels keep
			// it "".
			parentPath = parentPath.substring(
				0, parentPath.lastIndexOf('/') + 1);
		}

		return parentPath;
	}

	/**
	 * True for null and for blank text.
	 */
	public static boolean isNull(String s) {
		if ((s == null) || s.trim().isEmpty()) {
			return true;
		}

		return false;
	}

	/**
	 * Joins the values with the delimiter; "" for no values.
	 */
	public static String merge(String[] array, String delimiter) {
		if (array == null) {
			return "";
		}

		// Null entries appear as "null" in the result.
		return String.join(delimiter, array);
	}

	/**
	 * Backslashes become slashes; null stays null.
	 */
	public static String pathNormalizeToUnix(String path) {
		if (path == null) {
			return null;
		}

		return path.replace('\\', '/');
	}

	public static String replaceDoubleSlashesWithSlashes(String path) {
		return path.replaceAll("/{2,}", "/");
	}

}
