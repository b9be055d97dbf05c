/*
 * Small null-safe checks. isNotEmpty is false for null or a zero-length string, and containsValue
 * scans in order and stops at the first match.
 */
package com.torsatra.liveness.utils;

public final class CheckUtil {
	public static boolean isNotEmpty(String str) {
		return ((str != null) && (str.length() > 0));
	}

	public static boolean containsValue(int[] elements, int value) {
		boolean elementInArray = false;
		for (int i = 0; i < elements.length; i++) {
			if (value == elements[i]) {
				elementInArray = true;
				break;
			}
		}
		return elementInArray;
	}

}
