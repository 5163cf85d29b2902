/*
 * Checks that purchases and listener callbacks reach the server as events carrying the app id and
 * randomUID, with only one init request.
 */
package com.mivetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivetro.utilities.Configuration;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class PurchaseTest extends SdkTest {
	
	@Test
	public void purchasesAndCallbacksReachTheServerAsEvents() throws Exception {
		initialize();
		MiveTro.purchase(1.99, "USD", "coins");
		MiveTro.purchase(4.99, "EUR", "gems", "tx-7");
		server.adReply = new JSONObject().put("error", "no fill");
		// With no fill, the failed load is reported to the server as a profiling event naming
		// interstitialDidFailToLoad.
		MiveTro.cacheInterstitial("main");
		
		// Both purchases and the callback arrive as separate POSTs and are awaited together.
		await(() -> server.requests("purchase").size() == 2 && server.requests("profiling").size() == 1);
		List<JSONObject> purchases = server.requests("purchase");
		assertEquals(1.99, purchases.get(0).getDouble("amount"), 0);
		assertEquals("USD", purchases.get(0).getString("currency"));
		assertEquals("coins", purchases.get(0).getString("productId"));
		// A purchase without a transaction id sends no transactionId key.
		assertFalse(purchases.get(0).has("transactionId"));
		assertEquals("gems", purchases.get(1).getString("productId"));
		assertEquals("tx-7", purchases.get(1).getString("transactionId"));
		assertEquals("app-1", purchases.get(1).getString("appId"));
		assertEquals(Configuration.getInstance().getRandomUID(), purchases.get(1).getString("randomUID"));
		JSONObject callback = server.requests("profiling").get(0);
		assertEquals("interstitialDidFailToLoad", callback.getString("method"));
		// Sending events does not make the SDK initialize again.
		assertTrue(server.requests("getInitialization").size() == 1);
	}
}
