/*
 * Checks the first init request and what the SDK does with the reply. The request carries the app
 * id and device info, the files listed in removeFiles are deleted from the resource directory, and
 * the close button URL is applied. It also checks that setLogEnable switches the SDK's debug logs
 * on and off.
 */
package com.mivetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mivetro.constants.Constants;
import com.mivetro.utilities.Configuration;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class InitializeTest extends SdkTest {
	
	@Test
	public void sendsTheDeviceInfoAndAppliesTheReply() throws Exception {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", "utm_source=test"));
		// A condition that holds at once still idles the main looper once, which delivers the
		// referrer broadcast before initialize.
		await(() -> true);
		File cached = new File(app.getFilesDir(), "mivetro_resources/old-ad");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] {1});
		server.initReply.put("removeFiles", new JSONArray().put("old-ad")).put("error", "");
		MiveTro.setLogEnable(true);
		
		initialize();
		// Set after initialize, yet it is expected in the first request's deviceInfo.
		MiveTro.setAppUserId("user-9");
		await(() -> Configuration.getInstance().getCloseButtonURL() != null && !cached.exists());
		
		assertEquals(server.url() + "files/close.png", Configuration.getInstance().getCloseButtonURL());
		JSONObject request = server.requests("getInitialization").get(0);
		assertEquals("app-1", request.getString("appId"));
		JSONObject info = request.getJSONObject("deviceInfo");
		assertEquals("user-9", info.getString("appUserId"));
		assertEquals(Configuration.getInstance().getRandomUID(), info.getString("randomUID"));
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), info.getString("advertisingId"));
		assertFalse(info.getBoolean("limitAdTracking"));
		assertEquals(Constants.SDKVersion, info.getString("sdkVersion"));
		// The referrer from the broadcast arrives URL-encoded, with "=" as "%3D".
		assertEquals("utm_source%3Dtest", info.getString("referrer"));
		assertEquals(app.getPackageName(), info.getString("bundleId"));
		// Only presence is checked, since these values come from the Robolectric device.
		for (String key : new String[] {"platformId", "deviceName", "osVersion", "dimensionX", "dimensionY", "ramSize", "language"}) {
			assertTrue(key, info.has(key));
		}
		assertTrue(ShadowLog.getLogsForTag("MiveTro").stream().anyMatch(log -> log.type == Log.DEBUG));
		
		MiveTro.setLogEnable(false);
		ShadowLog.clear();
		// A purchase after logging is turned off gives the SDK work that would log, and awaiting
		// its request gives any logs time to appear.
		MiveTro.purchase(1.99, "USD", "coins");
		await(() -> server.requests("purchase").size() == 1);
		assertFalse(ShadowLog.getLogsForTag("MiveTro").stream().anyMatch(log -> log.type == Log.DEBUG));
	}
}
