/*
 * Global switch; when true, the adapters and application write Log.i messages.
 */
package com.ixrotix.android.slonecznie.debug;

public class DebugStatus {

	public static boolean DEBUG = false;

}
