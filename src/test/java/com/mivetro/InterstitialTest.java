/*
 * Drives interstitials with an app listener that records its callbacks. The first test caches,
 * shows, clicks and closes one ad through MiveTro and checks the callback order. The second sets
 * up Configuration, the resource stores and ActivityFactory by hand so InterstitialManager can be
 * used alone. It then checks that failed loads are reported and that a show with nothing cached
 * still loads an ad and displays it.
 */
package com.mivetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.resources.FileSavedValidator;
import com.mivetro.utilities.resources.ResourceManager;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class InterstitialTest extends SdkTest {
	
	/** An app's listener, overriding what it needs of the adapter. */
	private class AppListener extends MiveTroListener {
		@Override public void interstitialDidCache(String unitId) { record("interstitialDidCache"); }
		@Override public void interstitialWindowWillDisplay(String unitId) { record("interstitialWindowWillDisplay"); }
		@Override public void interstitialWindowDidDisplay(String unitId) { record("interstitialWindowDidDisplay"); }
		@Override public void interstitialDidClick(String unitId) { record("interstitialDidClick"); }
		@Override public void interstitialWindowWillClose(String unitId) { record("interstitialWindowWillClose"); }
		@Override public void interstitialWindowDidClose(String unitId) { record("interstitialWindowDidClose"); }
		/**
		 * A failure is kept in failure rather than recorded, so it never counts in calls.
		 */
		@Override public void interstitialDidFailToLoad(String unitId, AdError exception) { failure = exception; }
	}
	
	@Test
	public void cachesShowsClicksAndCloses() throws Exception {
		MiveTro.setListener(new AppListener());
		Activity activity = initialize();
		MiveTro.cacheInterstitial("main");
		// Caching runs in the background, so the ad is not ready right after the call.
		assertFalse(MiveTro.isReadyInterstitial("main"));
		await(() -> MiveTro.isReadyInterstitial("main") && calls.contains("interstitialDidCache"));
		// ad.png is the fileId in the stub server's default reply.
		assertTrue(ResourceManager.getInstance().getFile("ad.png").exists());
		
		MiveTro.showInterstitial("main");
		await(() -> calls.contains("interstitialWindowDidDisplay"));
		// Child 0 is the ad image and child 1 is the close button.
		ImageView image = (ImageView) adLayout().getChildAt(0);
		assertNotNull(image.getDrawable());
		assertNotNull(((ImageView) adLayout().getChildAt(1)).getDrawable());
		image.performClick();
		// A tap on the image opens the ad's clickURL, which is the stub's /click.
		assertEquals(server.url() + "click", shadowOf(activity).getNextStartedActivity().getDataString());
		adLayout().getChildAt(1).performClick();
		await(() -> calls.size() == 6);
		assertEquals(Arrays.asList("interstitialDidCache", "interstitialWindowWillDisplay", "interstitialWindowDidDisplay",
				"interstitialDidClick", "interstitialWindowWillClose", "interstitialWindowDidClose"), calls);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Closing uses up the cached ad, so it must be cached again before the next show.
		assertFalse(MiveTro.isReadyInterstitial("main"));
	}
	
	@Test
	public void aFailedLoadIsReportedAndALaterShowStartsAfresh() throws Exception {
		Configuration.getInstance().setCloseButtonURL(server.url() + "files/close.png");
		ResourceManager.getInstance().initialize(app);
		FileSavedValidator.getInstance().initialize(app);
		ActivityFactory.getInstance().initialize(Robolectric.buildActivity(Activity.class).setup().get());
		MiveTro.setListener(new AppListener());
		InterstitialManager manager = new InterstitialManager();
		
		server.adReply = new JSONObject().put("error", "no fill");
		manager.cacheInterstitial("main");
		await(() -> failure != null);
		assertEquals("no fill", failure.getMessage());
		
		failure = null;
		server.adReply = new JSONObject().put("fileId", "gone").put("fileURL", server.url() + "files/gone.png");
		manager.cacheInterstitial("main");
		await(() -> failure != null);
		// The file URL points at a missing file, so the download gets 404.
		assertTrue(failure.getMessage().contains("404"));
		assertFalse(manager.isReadyInterstitial("main"));
		
		// This returns to the stub's default ad, so a show with nothing cached loads one and then
		// displays it.
		server.adReply = null;
		manager.showInterstitial("main");
		await(() -> calls.contains("interstitialWindowDidDisplay"));
	}
}
