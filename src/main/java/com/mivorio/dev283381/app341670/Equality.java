package com.mivorio.dev283381.app341670;

/**
 * Helpers for testing values for equality.
 */
public final class Equality {

	/**
	 * Tests whether two longs are equal.
	 *
	 * @param one the first long to compare
	 * @param two the second long to compare
	 *
	 * @return true if the longs are equal, false otherwise
	 */
	public static boolean areLongsEqual(final long one, final long two) {
		return (one == two);
	}

	/**
	 * Tests whether two objects are equal.
	 *
	 * @return true if the objects are equal, false otherwise
	 */
	@SuppressWarnings("SimplifiableIfStatement")
	public static boolean areObjectsEqual(final Object objectOne, final Object objectTwo) {

		// A null first argument matches only a null second one; otherwise objectOne.equals
		// decides, so argument order matters when equals is not symmetric.
		if (objectOne == null)
			return objectTwo == null;
		else
			return objectOne.equals(objectTwo);
	}
}
