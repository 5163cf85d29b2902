/*
 * Checks that show calls made while initialization is refused are held and replayed once it
 * succeeds, and that a later video show replaces the earlier interstitial one.
 */
package com.mivetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WaitReplayTest extends SdkTest {
	
	@Test
	public void callsBeforeTheReplyAreReplayedAndAVideoShowWins() throws Exception {
		MiveTro.setListener(recorder());
		server.status = 500;
		initialize();
		await(() -> server.requests("getInitialization").size() == 1);
		MiveTro.showInterstitial("main");
		MiveTro.showVideo("reward");
		server.status = 200;
		
		await(() -> calls.contains("videoWindowDidDisplay"));
		assertEquals(1, server.requests("getVideo").size());
		// The interstitial show was never sent.
		assertTrue(server.requests("getInterstitial").isEmpty());
		assertTrue(adLayout().getChildAt(0) instanceof android.widget.VideoView);
	}
}
