/*
 * Holds property names as string constants. Configuration reads PATCHES_FOLDER and PATCHING_MODE
 * through these fields, while several of its getters and the auto-discovery output use the same
 * names as literals, so changing a value here does not change those.
 */
package com.liferay.tools.patching.configuration;

public class ConfigurationKeys {

	public static final String CONNECTION_TIMEOUT = "connection.timeout";
	public static final String DEVELOPMENT_MODE = "development.mode";
	public static final String DIFF_PATH = "diff.path";
	public static final String DISABLE_SIGAR = "disable.sigar";
	/**
	 * Auto-discovery writes this key, together with LIFERAY_HOME, TOOLS_PATH and WAR_PATH, into
	 * default.properties.
	 */
	public static final String GLOBAL_LIB_PATH = "global.lib.path";
	public static final String JDK_VERSION = "jdk.version";
	public static final String LIFERAY_HOME = "liferay.home";
	/**
	 * Defaults to "patches/". Loading a profile fails when this is not an existing directory.
	 */
	public static final String PATCHES_FOLDER = "patches.folder";
	/**
	 * Only the value "source" makes isSourceNecessary return true.
	 */
	public static final String PATCHING_MODE = "patching.mode";
	public static final String PLUGIN_DISCOVERY_METHOD =
		"plugin.discovery.method";
	public static final String PROXY_HTTP_HOST = "proxy.http.host";
	public static final String PROXY_HTTP_PASSWORD = "proxy.http.password";
	public static final String PROXY_HTTP_PORT = "proxy.http.port";
	public static final String PROXY_HTTP_USER = "proxy.http.user";
	public static final String PROXY_HTTPS_HOST = "proxy.https.host";
	public static final String PROXY_HTTPS_PASSWORD = "proxy.https.password";
	public static final String PROXY_HTTPS_PORT = "proxy.https.port";
	public static final String PROXY_HTTPS_USER = "proxy.https.user";
	public static final String PROXY_SOCKS_HOST = "proxy.socks.host";
	public static final String PROXY_SOCKS_PASSWORD = "proxy.socks.password";
	public static final String PROXY_SOCKS_PORT = "proxy.socks.port";
	public static final String PROXY_SOCKS_USER = "proxy.socks.user";
	public static final String SERVER_STATUS_SCRIPT = "server.status.script";

	public static final String SKIP_WRITE_PERMISSION_CHECK =
		"skip.write.permission.check";

	public static final String TOOLS_PATH = "tools.path";
	public static final String UPDATE_CACHE = "update.cache";
	public static final String WAR_PATH = "war.path";

}
