/*
 * What an InterstitialController reports to its owner: the ad was closed, or it failed with an
 * error.
 */
package com.mivetro.interstitial;

import com.mivetro.AdError;

public interface InterstitialControllerListener {
	void hide(InterstitialController controller);
	void error(AdError error);
}
