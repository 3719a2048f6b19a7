/*
 * A single static helper; minutes are not wrapped into hours, so three hours prints "180:00".
 */
package com.mivorio.dev283381.app341670;

/**
 * Turns a playback position into the time text the screens show.
 */
public final class TimeFormatter {

	private TimeFormatter() {
	}

	/**
	 * Formats a position as minutes and two-digit seconds, e.g. 0 as "0:00" and 83000 as "1:23".
	 *
	 * @param positionMs The position in milliseconds
	 *
	 * @return The time text
	 */
	public static String format(final int positionMs) {
		// Integer division drops the milliseconds, so 83999 also gives 83 seconds and "1:23".
		final int seconds = positionMs / 1000;
		final int remainder = seconds % 60;
		return (seconds / 60) + (remainder < 10 ? ":0" : ":") + remainder;
	}
}
