/*
 * Declares every callback the SDK can deliver, grouped by ad kind: banner, interstitial and video.
 * Within a kind, the names follow the order of one show: cache, will display, did display, will
 * close, did close, with click, reward and failure along the way. Banner failures carry a plain
 * Exception, while the others carry an AdError. InterstitialController passes an empty unitId.
 */
package com.mivetro;

/**
 * Receives the SDK's callbacks on the main thread. Extend MiveTroListener to override only some.
 */
public interface IMiveTroListener {
	void shouldRequestBanner(String unitId);
	void didFailToLoadBanner(String unitId, Exception exception);
	void shouldDisplayBanner(String unitId);
	void didDisplayBanner(String unitId);
	void didCloseBanner(String unitId);
	void didClickBanner(String unitId);
	
	void interstitialDidFailToLoad(String unitId, AdError exception);
	void interstitialDidCache(String unitId);
	void interstitialWindowWillDisplay(String unitId);
	void interstitialWindowDidDisplay(String unitId);
	void interstitialWindowWillClose(String unitId);
	void interstitialWindowDidClose(String unitId);
	void interstitialDidClick(String unitId);
	void interstitialReceiveReward(String unitId);
	
	void videoDidCache(String unitId);
	void videoDidFailToLoad(String unitId, AdError exception);
	void videoWindowWillDisplay(String unitId);
	void videoWindowDidDisplay(String unitId);
	void videoDidDismiss(String unitId);
	void videoWindowWillClose(String unitId);
	void videoWindowDidClose(String unitId);
	void videoPostViewDidClick(String unitId);
	void videoReceiveReward(String unitId);
}
