package com.mivorio.dev283381.app341670;

import java.lang.reflect.Array;

/**
 * A class to simplify combining hashcodes
 */
public final class HashUtils {

	/**
	 * Combines the hashcode for a new object with a running hashcode
	 *
	 * @param runningHashCode The previous hashcode
	 * @param newObj The object whose hashcode to combine
	 *
	 * @return The combined hashcode
	 */
	public static int combineHash(final int runningHashCode, final Object newObj) {
		int newHashCode = runningHashCode;
		// Null adds 0, so the result is runningHashCode * 37.
		if (null == newObj) {
			newHashCode = newHashCode * 37 + 0;
		} else if (newObj.getClass().isArray()) {
			// Arrays are combined element by element, recursing into nested arrays, so equal
			// contents hash equally; an empty array leaves the hash unchanged.
			int length = Array.getLength(newObj);
			for (int i = 0; i < length; i++) {
				final Object arrayMember = Array.get(newObj, i);
				newHashCode = combineHash(newHashCode, arrayMember);
			}
		} else {
			newHashCode = newObj.hashCode() + (newHashCode * 37);
		}
		return newHashCode;
	}
}
