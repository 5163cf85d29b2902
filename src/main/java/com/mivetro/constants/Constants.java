/*
 * Fixed values for the SDK: the lowest supported Android API level, the SDK version string, the
 * retry delay, and the server URL used when none is configured.
 */
package com.mivetro.constants;

public class Constants {
	public static final int MinAndroidVersion = 16;
	public static final String SDKVersion = "1.0.0";
	/** Wait before a failed initialization request is sent again, in milliseconds. */
	public static final long DelayRepeatRequest = 3000;
	/** Used until the server names another URL; runs and tests point Configuration's serverURL elsewhere. */
	public static final String DefaultServerURL = "https://ads.mivetro.com/api";
}
