/*
 * Lets a VideoViewController hand its hide and error events to its owner.
 */
package com.mivetro.video;

import com.mivetro.AdError;

public interface VideoViewControllerListener {
	void hide(VideoViewController controller);
	void error(AdError error);
}
