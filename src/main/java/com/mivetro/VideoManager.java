/*
 * Holds at most one VideoViewController, created on the first cache or show with this object set
 * as its listener. isReady answers false while none exists. The hide and error callbacks drop the
 * controller, so the next call builds a new one. error also forwards the failure to the app
 * listener through MiveTro's invoker. Exceptions from cache and show go to Profiling as error
 * events and are swallowed.
 */
package com.mivetro;

import com.mivetro.profiling.Profiling;
import com.mivetro.video.VideoViewController;
import com.mivetro.video.VideoViewControllerListener;

public class VideoManager implements VideoViewControllerListener {
	private VideoViewController viewController;
	
	public void showVideo(String unitId) {
		try {
			if (viewController == null) {
				viewController = new VideoViewController();
				viewController.listener = this;
			}
			viewController.show();
		} catch (Exception e) {
			Profiling.sendEvent("Error", "VideoManager", "showVideo", e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void cacheVideo(String unitId) {
		try {
			if (viewController == null) {
				viewController = new VideoViewController();
				viewController.listener = this;
			}
			viewController.cache();
		} catch (Exception e) {
			Profiling.sendEvent("Error", "VideoManager", "cacheVideo", e.getMessage());
			e.printStackTrace();
		}
	}
	
	public boolean isReady(String unitId) {
		if (viewController == null) return false;
		else return viewController.isReady();
	}
	
	@Override
	public void hide(VideoViewController controller) {
		try {
			viewController = null;
		} catch (Exception e) {
			Profiling.sendEvent("Error", "VideoManager", "hide", e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void error(AdError error) {
		viewController = null;
		MiveTro.getInvoker().videoDidFailToLoad("", error);
	}
}
