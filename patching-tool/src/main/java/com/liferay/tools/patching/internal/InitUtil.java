/*
 * Finds a jar of extra modules and runs code from it. The jar is chosen in order: a fixed
 * development-mode path, then a download of the build named in a remote marker file, then the
 * greatest matching name under lib/internal-modules. The chosen jar is loaded in its own class
 * loader and a no-arg init method inside it is invoked. Download and loading failures are logged
 * rather than thrown.
 */
package com.liferay.tools.patching.internal;

import com.liferay.tools.patching.configuration.Configuration;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class InitUtil {

	public static void init() {
		File internalFile = null; 
		
		// Development mode uses a jar name with no build suffix, skips the download and does not
		// check that the file exists.
		if (Configuration.getBooleanProperty("development.mode", false)) {
			internalFile = 
				new File(
					"lib/internal-modules/patching-tool-internal-modules-" +
					MAJOR_VERSION + ".jar");
		}

		// Fall back to the newest local copy when the download fails

		if (internalFile == null) {
			internalFile = update();
		}

		if (internalFile == null) {
			internalFile = _getLatestInternal();
		}

		if (internalFile == null) {
			// Nothing is loaded then, and init returns normally.
			_log.error("Couldn't find the internal modules .jar file.");
		}

		if (internalFile != null) {
			// Only this message is guarded, since getCanonicalPath can throw an IOException.
			try {
				_log.debug(
					"Using internal modules .jar file: " +
					internalFile.getCanonicalPath());
			}
			catch (Exception e) {
				_log.debug(e, e);
			}

			_loadModules(internalFile);
		}
	}

	public static File update() {
		File internalFile = null;

		try {
			// The marker holds the latest build id; for example, the content "5" gives
			// patching-tool-internal-modules-2.0-5.jar.
			String latestVersion = 
				SimpleDownloadUtil.getRemoteFileContents(
					INTERNAL_MODULES_PATH + _LATEST_FILE);

			String jarFileName = 
				"patching-tool-internal-modules-" + MAJOR_VERSION + 
				"-" + latestVersion + ".jar";
			
			String jarFilePath = "lib/internal-modules/" + jarFileName;

			internalFile = new File(jarFilePath);

			internalFile.getParentFile().mkdirs();

			// A jar already present under that name is reused without downloading it again.
			if (!internalFile.exists()) {
				SimpleDownloadUtil.downloadFile(
					INTERNAL_MODULES_PATH + jarFileName, internalFile);
			}
		}
		catch (Exception e) {
			_log.error(
				"Couldn't download the latest internal modules. Please check " +
				"the logs for more information. Continuing with latest " +
				"locally available version.");

			_log.debug(e);

			// Returning null makes init fall back to local copies.
			internalFile = null;
		}

		return internalFile;
	}

	private static File _getLatestInternal() {
		File file = new File("lib/internal-modules");

		if (!file.exists()) {
			return null;
		}

		// list() returns null when the path cannot be read as a directory.
		if (file.list() == null) {
			_log.debug(
				"You do not have permission to read the contents of directory: "
				+ file.getAbsolutePath());

			return null;
		}

		String[] files = file.list();

		// Names are sorted as strings and scanned from the end, so the greatest matching name
		// wins; the prefix also matches the development-mode name ending in 2.0.jar.
		Arrays.sort(files);

		for (int i = files.length-1 ; i >= 0 ; i--) {
			if (files[i].startsWith(
					"patching-tool-internal-modules-" + MAJOR_VERSION) &&
				files[i].endsWith(".jar")) {

				return new File("lib/internal-modules/" + files[i]);
			}
		}

		return null;
	}

	private static void _loadModules(File internalFile) {
		try {

			// Load the modules class from the jar and run its init method

			URLClassLoader child = new URLClassLoader(
				new URL[]{internalFile.toURI().toURL()});

			Class<?> classToLoad = 
				Class.forName(
					"com.liferay.tools.patching.internal.Modules", true, child);

			Method method = classToLoad.getDeclaredMethod("init");

			// Modules needs an accessible no-arg constructor, and init must take no arguments.
			Object instance = classToLoad.newInstance();
			
			method.invoke(instance);
		}
		catch (Exception e) {
			// Startup continues without the modules.
			_log.error(e, e);
		}
	}

	/**
	 * Part of the jar prefix and of the marker name, for example LATEST-2.0.txt.
	 */
	public static final String MAJOR_VERSION = "2.0";

	public static final String INTERNAL_MODULES_PATH = 
		"patching-tool/internal-modules/";

	private static Logger _log = Logger.getLogger(InitUtil.class);

	private static final String _LATEST_FILE = "LATEST-" + MAJOR_VERSION + 
		".txt";

}
