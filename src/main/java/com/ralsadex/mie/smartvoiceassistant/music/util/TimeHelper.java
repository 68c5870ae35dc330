/*
 * Formats a millisecond count as a zero-padded minutes-and-seconds string with Locale.US. A value
 * of 3,600,000 gives "60:00", and -5 gives "00:00".
 */
package com.ralsadex.mie.smartvoiceassistant.music.util;

import java.util.Locale;

/**
 * Formats play positions and durations for the player view.
 */
public class TimeHelper {

	/**
	 * Milliseconds as "mm:ss", minutes not wrapped at an hour (e.g. 75000 gives "01:15"). Negative
	 * values count as 0.
	 */
	public static String milliSecondsToFormatTimeString(long milliSeconds) {
		// Integer division drops the leftover milliseconds, so 1,999 ms counts as 1 second and
		// shows as "00:01".
		long seconds = Math.max(0, milliSeconds) / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
