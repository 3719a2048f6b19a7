/*
 * Keeps the newest characters of a text in a circular char array. Once full, append overwrites the
 * oldest slot, and endsWith and toString read backwards from the write position, so nothing is
 * ever shifted.
 */
package com.mivorio.dev283381.app341670;

/**
 * A text buffer of bounded size: once full, it keeps the last characters appended.
 */
final class LineBuffer {

	private final char[] chars;

	/** The index the next character goes to */
	private int end;

	/** The number of characters held, at most the capacity */
	private int length;

	/**
	 * Constructor
	 *
	 * @param capacity The most characters the buffer keeps
	 */
	LineBuffer(final int capacity) {
		// capacity must be at least 1, as append takes the next index modulo it.
		chars = new char[capacity];
	}

	/**
	 * Appends a character, dropping the oldest one when the buffer is full.
	 *
	 * @param c The character to append
	 */
	void append(final char c) {
		chars[end] = c;
		end = (end + 1) % chars.length;
		if (length < chars.length) {
			length++;
		}
	}

	/**
	 * Tells whether the buffer's text ends with the given text.
	 *
	 * @param s The text to look for
	 *
	 * @return True if the last characters held are s
	 */
	boolean endsWith(final String s) {
		if (s.length() > length) {
			return false;
		}
		for (int i = 1; i <= s.length(); i++) {
			// Walks back from the newest character. With capacity 4 after appending "abcde", end
			// is 1 and the slots hold e,b,c,d, so "de" is matched at slot 0 and then slot 3. An
			// empty s returns true.
			if (chars[(end - i + chars.length) % chars.length] != s.charAt(s.length() - i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gets the text held, oldest character first.
	 *
	 * @return The text
	 */
	@Override
	public String toString() {
		final StringBuilder text = new StringBuilder(length);
		for (int i = length; i > 0; i--) {
			text.append(chars[(end - i + chars.length) % chars.length]);
		}
		return text.toString();
	}
}
