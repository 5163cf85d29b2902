/*
 * Checks that a refused init request is not retried until an activity resumes, and that a newURL
 * in the reply moves the SDK to another server.
 */
package com.mivetro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.mivetro.constants.Constants;
import com.mivetro.stubs.AdServer;
import com.mivetro.utilities.Configuration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class InitializationRetryTest extends SdkTest {
	
	@Test
	public void retriesARefusedRequestOnResumeAndFollowsNewURL() throws Exception {
		AdServer newServer = new AdServer();
		try {
			server.status = 500;
			MiveTro.initialize(app, "app-1");
			await(() -> server.requests("getInitialization").size() == 1);
			// No activity is resumed, so the retry waits for one.
			Thread.sleep(Constants.DelayRepeatRequest + 1000);
			assertEquals(1, server.requests("getInitialization").size());
			
			server.status = 200;
			server.initReply = new JSONObject().put("newURL", newServer.url());
			// Resuming this activity sets off the retry to the first server, which answers with
			// newURL.
			Robolectric.buildActivity(Activity.class).setup();
			await(() -> newServer.requests("getInitialization").size() == 1 && Configuration.getInstance().getCloseButtonURL() != null);
			// The old server got two requests, the refused one and the retry; the follow-up went
			// to newServer, whose default reply sets the close button URL.
			assertEquals(2, server.requests("getInitialization").size());
			assertEquals(newServer.url(), Configuration.getInstance().getServerURL());
			assertEquals(newServer.url() + "files/close.png", Configuration.getInstance().getCloseButtonURL());
		} finally {
			newServer.stop();
		}
	}
}
