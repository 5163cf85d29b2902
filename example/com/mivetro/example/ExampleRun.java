/*
 * Builds the activity, then loops on the main looper, acting on whatever dialog is showing, until
 * the server has a purchase request or 30 seconds pass. Each pass drains queued main-thread work,
 * finishes a video by firing its completion listener, and taps the close button.
 */
package com.mivetro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.mivetro.stubs.AdServer;
import com.mivetro.utilities.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs ExampleActivity under Robolectric against the ad server stand-in (`mvn -B test -Pexample`),
 * playing the user: each ad on screen is watched to its end and closed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	
	@Test
	public void run() throws Exception {
		AdServer server = new AdServer();
		// The setting that points the SDK at the stand-in.
		Configuration.getInstance().initialize(RuntimeEnvironment.getApplication());
		Configuration.getInstance().setServerURL(server.url());
		Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// The 50 ms sleep between passes gives the SDK's background threads time to download and
		// post their results.
		for (long end = System.currentTimeMillis() + 30000; server.requests("purchase").isEmpty() && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog == null || !dialog.isShowing()) continue;
			// The dialog's content is the FrameLayout that AdController built: child 0 is the ad
			// view and child 1 is the close button.
			ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
			if (layout.getChildAt(0) instanceof VideoView) shadowOf((VideoView) layout.getChildAt(0)).getOnCompletionListener().onCompletion(null);
			// Idled again so that work posted by the completion listener runs before the close
			// tap.
			shadowOf(Looper.getMainLooper()).idle();
			layout.getChildAt(1).performClick();
		}
		System.out.println("[example] the server got: " + server.requests("purchase"));
		server.stop();
	}
}
