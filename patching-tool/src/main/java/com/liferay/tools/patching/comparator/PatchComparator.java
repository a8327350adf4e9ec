package com.liferay.tools.patching.comparator;

import com.liferay.tools.patching.patch.Patch;

import java.util.Comparator;

/**
 * Orders patches by the number after the last dash of their names, then by
 * their full names, so only patches of the same full name are equal.
 */
public class PatchComparator implements Comparator<Patch> {

	@Override
	public int compare(Patch patch1, Patch patch2) {
		int result = Integer.compare(
			_getNumber(patch1.getName()), _getNumber(patch2.getName()));

		if (result != 0) {
			return result;
		}

		// The tie-break uses toString, which includes the build number, so equal numbers still
		// order consistently.
		return patch1.toString().compareTo(patch2.toString());
	}

	/**
	 * "portal-12" gives 12. A name without a dash is parsed whole, since lastIndexOf returns -1. A
	 * non-numeric tail gives 0.
	 */
	private int _getNumber(String name) {
		try {
			return Integer.parseInt(
				name.substring(name.lastIndexOf('-') + 1));
		}
		catch (NumberFormatException nfe) {
			return 0;
		}
	}

}
