/*
 * Keeps at most one InterstitialController for the MiveTro facade. cache and show create it on
 * first use and register this object as its listener. isReady answers false while none exists. The
 * hide and error callbacks drop the controller, so the next cache or show builds a fresh one.
 * Exceptions from cache and show are sent to Profiling as error events and swallowed.
 */
package com.mivetro;

import com.mivetro.interstitial.InterstitialController;
import com.mivetro.interstitial.InterstitialControllerListener;
import com.mivetro.profiling.Profiling;

public class InterstitialManager implements InterstitialControllerListener {
	
	private InterstitialController interstitialController;
	
	public void showInterstitial(String unitId) {
		try {
			if (interstitialController == null) { 
				interstitialController = new InterstitialController();
				interstitialController.setListener(this);
			}
			interstitialController.show();
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialManager", "showInterstitial", e.getMessage());
			e.printStackTrace();
		}
	}
	
	public boolean isReadyInterstitial(String unitId) {
		// No controller means nothing has been cached yet, or the last one was hidden or failed.
		if (interstitialController == null) return false;
		return interstitialController.isReady();
	}
	
	public void cacheInterstitial(String unitId) {
		try {
			if (interstitialController == null) { 
				interstitialController = new InterstitialController();
				interstitialController.setListener(this);
			}
			interstitialController.cache();
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialManager", "cacheInterstitial", e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void hide(InterstitialController controller) {
		try {
			interstitialController = null;
		} catch (Exception e) {
			Profiling.sendEvent("Error", "InterstitialManager", "hide", e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void error(AdError error) {
		interstitialController = null;
		// The failure goes out through MiveTro's shared invoker, the same object that
		// MiveTro.setListener gives the app listener to.
		MiveTro.getInvoker().interstitialDidFailToLoad("", error);
	}
}
