/*
 * Holds one process-wide mutable static flag, LOG_ENABLED, starting false.
 */
package org.jalvirex.redcat;

public class GlobalVars {
	public static boolean LOG_ENABLED = false;
}
