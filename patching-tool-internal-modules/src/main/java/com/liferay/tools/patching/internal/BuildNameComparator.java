package com.liferay.tools.patching.internal;

import com.liferay.tools.patching.internal.util.InternalStringUtil;

import java.util.Comparator;

/**
 * Orders build names such as "LPE-12" or "portal-7" by the text before the
 * last dash, then by the number after it.
 */
public class BuildNameComparator implements Comparator<String> {

	@Override
	public int compare(String buildName1, String buildName2) {
		// Prefixes compare as text, so uppercase "LPE" sorts before lowercase "portal".
		int result = _getPrefix(buildName1).compareTo(_getPrefix(buildName2));

		if (result != 0) {
			return result;
		}

		result = Integer.compare(
			InternalStringUtil.getLastNumber(buildName1),
			InternalStringUtil.getLastNumber(buildName2));

		if (result != 0) {
			return result;
		}

		// The final full-string comparison keeps distinct names from ever comparing as equal.
		return buildName1.compareTo(buildName2);
	}

	private String _getPrefix(String buildName) {
		int pos = buildName.lastIndexOf('-');

		if (pos < 0) {
			return buildName;
		}

		return buildName.substring(0, pos);
	}

}
