/*
 * Drives the SDK through one full session as an app would, with each step started by the callback
 * before it. The interstitial is shown only once it caches, the video is asked only after the
 * interstitial window closes, and the purchase is sent only after the video is dismissed. The
 * listener is set before initialize and before the cache call, so it is in place when the first
 * callback arrives.
 */
package com.mivetro.example;

import android.app.Activity;
import android.os.Bundle;

import com.mivetro.AdError;
import com.mivetro.MiveTro;
import com.mivetro.MiveTroListener;

/**
 * An app's activity: it starts the SDK, shows an interstitial once cached, then a video, and
 * reports a purchase once the video is closed. The listener prints each callback.
 */
public class ExampleActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MiveTro.setListener(new MiveTroListener() {
			// Showing from the cache callback means the ad shown is the one just cached under
			// "main".
			@Override public void interstitialDidCache(String unitId) { print("interstitialDidCache"); MiveTro.showInterstitial("main"); }
			@Override public void interstitialDidFailToLoad(String unitId, AdError error) { print("interstitialDidFailToLoad: " + error.getMessage()); }
			@Override public void interstitialWindowWillDisplay(String unitId) { print("interstitialWindowWillDisplay"); }
			@Override public void interstitialWindowDidDisplay(String unitId) { print("interstitialWindowDidDisplay"); }
			@Override public void interstitialDidClick(String unitId) { print("interstitialDidClick"); }
			@Override public void interstitialWindowWillClose(String unitId) { print("interstitialWindowWillClose"); }
			// The video is requested only after the interstitial has closed, so the two dialogs
			// never overlap.
			@Override public void interstitialWindowDidClose(String unitId) { print("interstitialWindowDidClose"); MiveTro.showVideo("reward"); }
			@Override public void videoDidCache(String unitId) { print("videoDidCache"); }
			@Override public void videoDidFailToLoad(String unitId, AdError error) { print("videoDidFailToLoad: " + error.getMessage()); }
			@Override public void videoWindowWillDisplay(String unitId) { print("videoWindowWillDisplay"); }
			@Override public void videoWindowDidDisplay(String unitId) { print("videoWindowDidDisplay"); }
			@Override public void videoReceiveReward(String unitId) { print("videoReceiveReward"); }
			@Override public void videoPostViewDidClick(String unitId) { print("videoPostViewDidClick"); }
			@Override public void videoWindowWillClose(String unitId) { print("videoWindowWillClose"); }
			@Override public void videoWindowDidClose(String unitId) { print("videoWindowDidClose"); }
			// The purchase ends the chain, and ExampleRun stops once its request reaches the
			// server.
			@Override public void videoDidDismiss(String unitId) { print("videoDidDismiss"); MiveTro.purchase(0.99, "USD", "coins"); }
		});
		MiveTro.initialize(this, "example-app");
		MiveTro.setAppUserId("player-1");
		// Starts the chain: nothing is shown until interstitialDidCache fires.
		MiveTro.cacheInterstitial("main");
	}
	
	/**
	 * The "[example]" prefix lets these lines be told apart from the SDK's own log.
	 */
	private static void print(String callback) {
		System.out.println("[example] " + callback);
	}
}
