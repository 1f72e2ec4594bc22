/*
 * Prints tag and message to standard output while the static flag is on.
 */
package com.selbeza;

public class Debug {
	public static boolean debug = true;

	public static void println(String tag, String message) {
		if (debug) {
			System.out.println(tag + "  " + message);
		}
	}
}
