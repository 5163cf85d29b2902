package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Google Play services' AdvertisingIdClient, which the SDK finds by reflection: one
 * advertising id made per run, with ad tracking not limited.
 */
public class AdvertisingIdClient {
	
	private static final Info INFO = new Info(UUID.randomUUID().toString());
	
	/**
	 * Never throws; Play services' version throws on the main thread.
	 */
	public static Info getAdvertisingIdInfo(Context context) {
		return INFO;
	}
	
	public static class Info {
		private final String id;
		
		private Info(String id) {
			this.id = id;
		}
		
		public String getId() {
			return id;
		}
		
		public boolean isLimitAdTrackingEnabled() {
			return false;
		}
	}
}
