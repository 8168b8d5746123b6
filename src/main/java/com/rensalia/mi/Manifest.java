/*
 * Groups permission name strings as constants in a nested permission class, referenced as
 * Manifest.permission.NAME.
 */
package com.rensalia.mi;

public final class Manifest {
	public static final class permission {
		public static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";
		public static final String READ_LOGS = "android.permission.READ_LOGS";
		public static final String MIPUSH_RECEIVE = "com.rensalia.mi.permission.MIPUSH_RECEIVE";
	}
}
