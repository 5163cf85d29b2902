/*
 * Holds two pieces of static state: the enable flag, which is off until set, and the
 * DeviceInfoHelper made by appOpen. sendEvent drops everything while the flag is off and turns any
 * error from EventSender into a printed stack trace, so profiling never throws to its caller.
 */
package com.mivetro.profiling;

import android.content.Context;

import com.mivetro.utilities.analytics.EventSender;

/**
 * Reports what the SDK does to the server as profiling events, while enabled.
 */
public class Profiling {
	
	private static volatile boolean sendProfilingEnabled;
	private static DeviceInfoHelper deviceInfo;
	
	public static void setSendProfilingEnabled(boolean enabled) {
		sendProfilingEnabled = enabled;
	}
	
	/**
	 * Runs before the event queue is ready, so it only gathers the device's info.
	 */
	public static void appOpen(Context context) {
		deviceInfo = new DeviceInfoHelper(context);
	}
	
	/**
	 * Null until appOpen has run.
	 */
	public static DeviceInfoHelper getDeviceInfo() {
		return deviceInfo;
	}
	
	public static void sendEvent(String category, String className, String method, String message) {
		if (!sendProfilingEnabled) return;
		try {
			EventSender.getInstance().sendProfilingEvent(category, className, method, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A listener callback, sent as it is invoked.
	 */
	public static void sendInvokeDelegate(String name) {
		sendEvent("InvokeDelegate", "IMiveTroListener", name, null);
	}
}
