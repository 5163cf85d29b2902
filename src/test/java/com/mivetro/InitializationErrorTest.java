/*
 * Checks that calls made before initialize, or after an init reply that carries an error, only log
 * a warning and send no ad or purchase request.
 */
package com.mivetro;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class InitializationErrorTest extends SdkTest {
	
	@Test
	public void callsBeforeInitializeOrAfterAnErrorReplyOnlyWarn() throws Exception {
		MiveTro.cacheInterstitial("main");
		assertTrue(logged("[MiveTro][cacheInterstitial] Error: MiveTro didn't initialized."));
		
		server.initReply = new JSONObject().put("error", "app blocked");
		initialize();
		// The reply comes later, so the error state is awaited before the next calls.
		await(() -> !MiveTro.isReadyVideo("reward") && logged("[MiveTro][isReadyVideo] Error! Description: app blocked"));
		MiveTro.cacheInterstitial("main");
		MiveTro.showVideo("reward");
		MiveTro.purchase(1.99, "USD", "coins");
		await(() -> logged("[MiveTro][purchase] Error! Description: app blocked"));
		assertTrue(logged("[MiveTro][showVideo] Error! Description: app blocked"));
		assertTrue(server.requests("getInterstitial").isEmpty() && server.requests("getVideo").isEmpty() && server.requests("purchase").isEmpty());
	}
}
