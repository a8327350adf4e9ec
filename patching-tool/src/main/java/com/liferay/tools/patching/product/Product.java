package com.liferay.tools.patching.product;

/**
 * The installation being patched: its version and its patching history.
 */
public class Product {

	/**
	 * The digits of the first three parts of the version, so "7.0.10" gives
	 * "7010"; null for a null version.
	 */
	public static String getBuildNumber(String version) {
		if (version == null) {
			return null;
		}

		String[] parts = version.split("\\.");

		StringBuilder sb = new StringBuilder();

		for (int i = 0; (i < parts.length) && (i < 3); i++) {
			sb.append(parts[i].replaceAll("\\D", ""));
		}

		return sb.toString();
	}

	public Product(String version, String patchHistoryFilePath) {
		_version = version;
		_patchHistoryFilePath = patchHistoryFilePath;
	}

	public String getBuildNumber() {
		return getBuildNumber(_version);
	}

	public String getPatchHistoryFilePath() {
		return _patchHistoryFilePath;
	}

	public String getVersion() {
		return _version;
	}

	private String _patchHistoryFilePath;
	private String _version;

}
