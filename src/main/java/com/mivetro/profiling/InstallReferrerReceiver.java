/*
 * Writes the referrer extra to private preferences, where DeviceInfoHelper.referrer reads it back.
 * An intent without the extra changes nothing, and a new referrer overwrites the old one.
 */
package com.mivetro.profiling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the referrer that Google Play broadcasts (com.android.vending.INSTALL_REFERRER) when the app is installed.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
	
	static final String PREFERENCES = "com.mivetro.referrer";
	static final String REFERRER = "referrer";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra(REFERRER);
		if (referrer == null) return;
		// commit writes synchronously, so the value is on disk before onReceive returns.
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(REFERRER, referrer).commit();
	}
}
