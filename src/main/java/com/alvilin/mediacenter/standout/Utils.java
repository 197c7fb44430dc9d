/*
 * Bit-flag test: true only when every bit of check is set in flags.
 */
package com.alvilin.mediacenter.standout;

public class Utils {

	public static boolean isSet(int flags, int check) {
		return (flags & (check)) == check;
	}
}
