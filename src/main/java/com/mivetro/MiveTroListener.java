/*
 * Gives every listener callback an empty default body, so an app can subclass this and override
 * only the banner, interstitial or video events it needs.
 */
package com.mivetro;

/**
 * Abstract although every method has a body: it has to be subclassed, even if the subclass
 * overrides nothing.
 */
public abstract class MiveTroListener implements IMiveTroListener {
	@Override
	public void shouldRequestBanner(String unitId) { }
	@Override
	public void didFailToLoadBanner(String unitId, Exception exception) { }
	@Override
	public void shouldDisplayBanner(String unitId) { }
	@Override
	public void didDisplayBanner(String unitId) { }
	@Override
	public void didCloseBanner(String unitId) { }
	@Override
	public void didClickBanner(String unitId) { }
	
	public void shouldRequestInterstitial(String unitId) { }
	public void didFailToLoadInterstitial(String unitId, Exception exception) { }
	@Override
	public void interstitialDidCache(String unitId) { }
	@Override
	public void interstitialWindowWillDisplay(String unitId) { }
	@Override
	public void interstitialWindowDidDisplay(String unitId) { }
	@Override
	public void interstitialWindowDidClose(String unitId) { }
	@Override
	public void interstitialDidClick(String unitId) { }
	/**
	 * The shown caller, InterstitialManager.error, passes an empty unit id here.
	 */
	@Override
	public void interstitialDidFailToLoad(String unitId, AdError exception) { }
	@Override
	public void interstitialWindowWillClose(String unitId) { }
	@Override
	public void interstitialReceiveReward(String unitId) { }
	
	public void shouldRequestVideo(String unitId) { }
	public void didFailToLoadVideo(String unitId, Exception exception) { }
	@Override
	public void videoDidCache(String unitId) { }
	@Override
	public void videoWindowWillDisplay(String unitId) { }
	@Override
	public void videoWindowDidDisplay(String unitId) { }
	@Override
	public void videoDidDismiss(String unitId) { }
	@Override
	public void videoWindowDidClose(String unitId) { }
	@Override
	public void videoPostViewDidClick(String unitId) { }
	public void didSuccessPlayVideo(String unitId) { }
	/**
	 * The shown caller, VideoManager.error, passes an empty unit id here, so the argument does not
	 * identify the failed unit.
	 */
	@Override
	public void videoDidFailToLoad(String unitId, AdError exception) { }
	@Override
	public void videoWindowWillClose(String unitId) { }
	@Override
	public void videoReceiveReward(String unitId) { }
	
}
