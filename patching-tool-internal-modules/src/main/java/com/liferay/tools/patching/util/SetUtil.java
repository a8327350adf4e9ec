package com.liferay.tools.patching.util;

import java.util.Set;
import java.util.TreeSet;

/**
 * Both methods copy set1 into a new TreeSet, so neither argument is modified and results come back
 * sorted.
 */
public class SetUtil {

	/**
	 * The elements of the first set that the second lacks, sorted.
	 */
	public static Set<String> getAsymmetricDifference(
		Set<String> set1, Set<String> set2) {

		Set<String> difference = new TreeSet<>(set1);

		difference.removeAll(set2);

		return difference;
	}

	/**
	 * The elements of both sets, sorted.
	 */
	public static Set<String> getIntersection(
		Set<String> set1, Set<String> set2) {

		Set<String> intersection = new TreeSet<>(set1);

		intersection.retainAll(set2);

		return intersection;
	}

}
