package com.liferay.tools.patching.configuration;

import com.liferay.tools.patching.util.FileUtil;
import com.liferay.tools.patching.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

/**
 * Application Configuration class, it loads command line properties from the
 * <profile-name>.properties file.
 */
public class Configuration {

	/**
	 * Throws a checked exception without declaring it, through SneakyThrows.
	 */
	@SneakyThrows
	public static void failIfNotConfigured() {
		if (!_profileConfigured) {
			throw new NotConfiguredException();
		}
	}

	/**
	 * Any value other than "true", ignoring case and surrounding space, yields false, not the
	 * default.
	 */
	public static boolean getBooleanProperty(
		String propertyName, boolean defaultValue) {

		String property = getProperty(propertyName);

		if (StringUtil.isNull(property)) {
			return defaultValue;
		}

		property = property.trim();

		// A fixed locale keeps lowercasing independent of the platform default.
		property = property.toLowerCase(_defaultLocale);

		return property.equals("true");
	}

	public static String getCommandName() {
		return "patching-tool";
	}

	/**
	 * The value read first is cached for the life of the process; a later load does not refresh
	 * it. The same holds for the other cached getters.
	 */
	public static Integer getConnectionTimeout() {
		if (_connectionTimeout == null) {
			_connectionTimeout = getIntegerProperty("connection.timeout", 5000);
		}

		return _connectionTimeout;
	}

	public static Locale getDefaultLocale() {
		return _defaultLocale;
	}

	/**
	 * @return diff.path filesystem path, with trailing "/" and normalized using
	 * Unix file separator
	 */
	public static String getDiffPath() {
		if (_diffPath == null) {
			_diffPath = _getPath("diff.path");
		}

		return _diffPath;
	}
	public static String getFileName() {
		return _profile + ".properties";
	}

	/**
	 * @return global.lib.path filesystem path, with trailing "/" and normalized
	 * using Unix file separator
	 */
	public static String getGlobalLibPath() {
		if (_globalLibPath == null) {
			_globalLibPath = _getPath("global.lib.path");
		}

		return _globalLibPath;
	}

	public static int getIntegerProperty(
		String propertyName, int defaultValue) {

		try {
			// A missing property gives null and parseInt throws NumberFormatException, so the
			// default applies. Before load, "" also fails to parse.
			return Integer.parseInt(getProperty(propertyName));
		}
		catch (NumberFormatException nfe) {
			return defaultValue;
		}
	}

	/**
	 * @return filesystem path, with trailing "/" and normalized using Unix file
	 * separator
	 */
	public static String getLiferayHomePath() {
		if (_liferayHomePath == null) {
			_liferayHomePath = _getPath("liferay.home");
		}

		return _liferayHomePath;
	}

	/**
	 * @return filesystem path, with trailing "/" and normalized using Unix file
	 * separator
	 */
	public static String getOSGiBasePath() {
		if ((_osgiBasePath == null) && (getLiferayHomePath() != null)) {
			// liferay.home already ends with "/", for example "home/osgi/".
			_osgiBasePath = getLiferayHomePath() + "osgi/";
		}

		return _osgiBasePath;
	}

	public static String getPatchesFolder() {
		return _patchesFolder;
	}

	/**
	 * @return A property with the corresponding propertyName
	 */
	public static String getProperty(String propertyName) {
		// Before load this returns "", not null, so callers that test for null see a value.
		if (_configuration == null) {
			return "";
	    }

		String property = _configuration.getProperty(propertyName);

		if (property != null) {
			property = property.trim();
		}

		return property;
	}

	/**
	 * @return A property with the corresponding propertyName
	 */
	public static String getProperty(
		String propertyName, String defaultValue) {

		if (_configuration == null) {
			return defaultValue;
	    }

		String property = _configuration.getProperty(
			propertyName, defaultValue);

		if (property != null) {
			property = property.trim();
		}

		return property;
	}

	/**
	 * @return filesystem path, with trailing "/" and normalized using Unix file
	 * separator
	 */
	public static String getToolsPath() {
		if (_toolsPath == null) {
			_toolsPath = _getPath("tools.path");
		}

		return _toolsPath;
	}

	/**
	 * @return war.path filesystem path, with trailing "/" and normalized using
	 * Unix file separator
	 */
	public static String getWarPath() {
		if (_warPath == null) {
			_warPath = _getPath("war.path");
		}

		return _warPath;
	}

	public static boolean isProfileConfigured() {
		return _profileConfigured;
	}

	public static boolean isSigarDisabled() {
		if (_disableSigar == null) {
			_disableSigar = getBooleanProperty("disable.sigar", false);
		}

		return _disableSigar;
	}

	public static boolean isSkipWritePermissionCheck() {
		if (_skipWritePermissionCheck == null) {
			// Boolean.valueOf ignores case, so "TRUE" counts, unlike getBooleanProperty only after
			// trimming.
			_skipWritePermissionCheck = Boolean.valueOf(
				getProperty("skip.write.permission.check", "false"));
		}

		return _skipWritePermissionCheck;
	}

	/**
	 * True when patching.mode is "source".
	 */
	public static boolean isSourceNecessary() {
		return "source".equals(getProperty(ConfigurationKeys.PATCHING_MODE));
	}

	/**
	 * Replaces all previous configuration. Cached path and flag values from an earlier load stay.
	 */
	@SneakyThrows
	public static Properties load(String name) {
		File configuration;

		FileInputStream fis;

		_profile = name;

		_configuration = new Properties();

		// Defaults are set first, so both files loaded below override them.
		_setDefaultValues();

		// Shared defaults load before the profile file, so profile keys win.
		configuration = new File("patching-tool-default.properties");

		if (configuration.exists()) {
			fis = new FileInputStream(configuration);

			try {
				_configuration.load(fis);
			}
			catch (Exception e) {
				_log.error("Problem during loading profile: " + name);

				if (_log.isDebugEnabled()) {
					_log.debug(e);
				}
			}
			finally {
				FileUtil.closeQuietly(fis);
			}
		}

		// Only the profile file decides success. Without it, or when it can't be read, null is
		// returned and the profile stays unconfigured, even if the shared defaults were read.
		configuration = new File(getFileName());

		if (configuration.exists()) {
			fis = new FileInputStream(configuration);

			try {
				_configuration.load(fis);
			}
			catch (Exception e) {
				_log.error("Problem during loading profile: " + name);

				if (_log.isDebugEnabled()) {
					_log.debug(e);
				}

				// A profile that can't be read stays unconfigured, as a missing one does.
				return null;
			}
			finally {
				FileUtil.closeQuietly(fis);
			}
		}
		else {
			return null;
		}

		// Set before the patches folder check, so a failed check still leaves the profile marked
		// configured.
		_profileConfigured = true;

		String patchesFolder = getProperty(ConfigurationKeys.PATCHES_FOLDER);

		File file = new File(patchesFolder);

		if (!file.exists() || !file.isDirectory()) {
			throw new ConfigurationException(
				"Could not find the patches folder: " + patchesFolder);
		}
		else {
			_patchesFolder = file.getCanonicalPath();
		}

		return _configuration;
	}

	/**
	 * Throws NullPointerException if called before load.
	 */
	public static void setProperty(String propertyName, String value) {
		_configuration.setProperty(propertyName, value);
	}

	private static String _getPath(String property) {
		String path = getProperty(property);

		// The null check follows the normalize call, so that call must accept null.
		path = StringUtil.pathNormalizeToUnix(path);

		if (path == null) {
			return null;
		}

		if (!path.endsWith("/")) {
			path += "/";
		}

		return path;
	}

	private static void _setDefaultValues() {
		setProperty("patches.folder", "patches/");
		setProperty("diff.path", "diff/");
	}

	private static Logger _log = Logger.getLogger(Configuration.class);

	private static Properties _configuration;
	private static Integer _connectionTimeout;
	private static final Locale _defaultLocale = new Locale("en", "US");
	private static String _diffPath;
	private static Boolean _disableSigar;
	private static String _globalLibPath;

	private static String _liferayHomePath;

	private static String _osgiBasePath;

	private static String _patchesFolder;

	private static String _profile;

	private static boolean _profileConfigured;

	private static Boolean _skipWritePermissionCheck;

	private static String _toolsPath;

	private static String _warPath;

}
