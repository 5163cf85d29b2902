/*
 * Drives a rewarded video with the proxy recorder. The first test covers caching, playing, the
 * reward on completion, clicking and closing. The second checks that a download failure is
 * reported without any display callbacks.
 */
package com.mivetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.VideoView;

import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.resources.FileSavedValidator;
import com.mivetro.utilities.resources.ResourceManager;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

public class VideoTest extends SdkTest {
	
	@Test
	public void cachesPlaysRewardsAndCloses() throws Exception {
		MiveTro.setListener(recorder());
		Activity activity = initialize();
		MiveTro.cacheVideo("reward");
		assertFalse(MiveTro.isReadyVideo("reward"));
		await(() -> MiveTro.isReadyVideo("reward") && calls.contains("videoDidCache"));
		
		MiveTro.showVideo("reward");
		await(() -> calls.contains("videoWindowDidDisplay"));
		VideoView video = (VideoView) adLayout().getChildAt(0);
		ShadowVideoView player = shadowOf(video);
		// The VideoView plays the downloaded file, ad.mp4 being the stub server's default fileId.
		assertEquals(ResourceManager.getInstance().getFile("ad.mp4").getPath(), player.getVideoPath());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// This tap comes before completion and must add no callback; the expected list has no
		// click ahead of the reward.
		video.performClick();
		// Robolectric does not play video, so completion is fired by hand; the controller ignores
		// the player argument.
		player.getOnCompletionListener().onCompletion(null);
		video.performClick();
		assertEquals(server.url() + "click", shadowOf(activity).getNextStartedActivity().getDataString());
		adLayout().getChildAt(1).performClick();
		// The reward and the click fall between display and close, and dismiss comes last.
		await(() -> calls.size() == 8);
		assertEquals(Arrays.asList("videoDidCache", "videoWindowWillDisplay", "videoWindowDidDisplay", "videoReceiveReward",
				"videoPostViewDidClick", "videoWindowWillClose", "videoWindowDidClose", "videoDidDismiss"), calls);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(MiveTro.isReadyVideo("reward"));
	}
	
	@Test
	public void aFailedDownloadIsReported() throws Exception {
		Configuration.getInstance().setCloseButtonURL(server.url() + "files/close.png");
		ResourceManager.getInstance().initialize(app);
		FileSavedValidator.getInstance().initialize(app);
		MiveTro.setListener(recorder());
		VideoManager manager = new VideoManager();
		
		server.adReply = new JSONObject().put("fileId", "gone").put("fileURL", server.url() + "files/gone.mp4");
		// A show with nothing cached loads first, and here the download gets 404.
		manager.showVideo("reward");
		await(() -> failure != null);
		assertTrue(failure.getMessage().contains("404"));
		// The failure is the only callback, since nothing was displayed.
		assertEquals(Arrays.asList("videoDidFailToLoad"), calls);
	}
}
