/*
 * Builds the VideoView for a cached video file when AdController asks for content, and turns
 * AdController's lifecycle hooks into the matching video callbacks on MiveTro's invoker. The hide
 * and error hooks go to listener instead, which must be set before either hook runs. The finished
 * flag ties the two view listeners together: completion sets it, and only after that do taps
 * count.
 */
package com.mivetro.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.mivetro.AdController;
import com.mivetro.AdError;
import com.mivetro.MiveTro;

import java.io.File;

/**
 * One video ad, played in a VideoView: the reward comes when playback completes, and a tap on the
 * finished video opens the ad's click URL. Callbacks carry an empty unitId, as the managers' do.
 */
public class VideoViewController extends AdController {
	
	public VideoViewControllerListener listener;
	/**
	 * Set only by the completion listener and never cleared.
	 */
	private boolean finished;
	
	public VideoViewController() {
		super("getVideo");
	}
	
	@Override
	protected View createContent(final Activity activity, File file) {
		VideoView video = new VideoView(activity);
		video.setVideoPath(file.getPath());
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				finished = true;
				MiveTro.getInvoker().videoReceiveReward("");
			}
		});
		video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps during playback do nothing; in VideoTest a tap before completion adds no
				// callback.
				if (!finished) return;
				MiveTro.getInvoker().videoPostViewDidClick("");
				openClickURL(activity);
			}
		});
		// Plays as soon as the dialog's surface is ready.
		video.start();
		return video;
	}
	
	@Override
	protected void didCache() {
		MiveTro.getInvoker().videoDidCache("");
	}
	
	@Override
	protected void willDisplay() {
		MiveTro.getInvoker().videoWindowWillDisplay("");
	}
	
	@Override
	protected void didDisplay() {
		MiveTro.getInvoker().videoWindowDidDisplay("");
	}
	
	@Override
	protected void willClose() {
		MiveTro.getInvoker().videoWindowWillClose("");
	}
	
	@Override
	protected void didClose() {
		MiveTro.getInvoker().videoWindowDidClose("");
		// Close is followed by dismiss, the order VideoTest expects.
		MiveTro.getInvoker().videoDidDismiss("");
	}
	
	@Override
	protected void hide() {
		listener.hide(this);
	}
	
	@Override
	protected void error(AdError error) {
		listener.error(error);
	}
}
