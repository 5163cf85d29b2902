/*
 * Turns AdController's cycle into interstitial callbacks: every step forwards to MiveTro's
 * invoker, and the content is the ad image decoded from the cached file. hide and error go to the
 * listener, which must be set before an ad closes or fails.
 */
package com.mivetro.interstitial;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.mivetro.AdController;
import com.mivetro.AdError;
import com.mivetro.MiveTro;

import java.io.File;

/**
 * One interstitial ad: an image that opens the ad's click URL when tapped. Callbacks carry an empty
 * unitId, as the managers' do.
 */
public class InterstitialController extends AdController {
	
	private InterstitialControllerListener listener;
	
	public InterstitialController() {
		// The request name becomes the top key of the JSON sent to the server.
		super("getInterstitial");
	}
	
	public void setListener(InterstitialControllerListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected View createContent(final Activity activity, File file) {
		ImageView image = new ImageView(activity);
		image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click callback fires before the URL opens, and it fires even when the ad has
				// no click URL.
				MiveTro.getInvoker().interstitialDidClick("");
				openClickURL(activity);
			}
		});
		return image;
	}
	
	@Override
	protected void didCache() {
		MiveTro.getInvoker().interstitialDidCache("");
	}
	
	@Override
	protected void willDisplay() {
		MiveTro.getInvoker().interstitialWindowWillDisplay("");
	}
	
	@Override
	protected void didDisplay() {
		MiveTro.getInvoker().interstitialWindowDidDisplay("");
	}
	
	@Override
	protected void willClose() {
		MiveTro.getInvoker().interstitialWindowWillClose("");
	}
	
	@Override
	protected void didClose() {
		MiveTro.getInvoker().interstitialWindowDidClose("");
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
