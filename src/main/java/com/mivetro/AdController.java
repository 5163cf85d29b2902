/*
 * Each controller walks a fixed cycle. load asks the server for one ad on a background thread,
 * reserves and caches its file and the close image, then marks it ready. show posts display to the
 * main thread, which builds a dialog holding the content and a close button. close dismisses the
 * dialog, drops the reservations and hands control back through hide. The loading, ready and
 * showWhenCached flags are guarded by the instance lock, so one request runs at a time, and a show
 * asked for during loading is carried out once caching ends. Subclasses supply the content view
 * and turn each step into listener callbacks.
 */
package com.mivetro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.net.HTTPRequest;
import com.mivetro.utilities.net.ResponceEntity;
import com.mivetro.utilities.resources.CacheManager;
import com.mivetro.utilities.resources.ReserveManager;
import com.mivetro.utilities.resources.ResourceManager;

import java.io.File;

import org.json.JSONObject;

/**
 * What the interstitial and video controllers share: one ad asked from the server, its file and the
 * close button image cached and reserved, then shown once in a full-screen Dialog over the current
 * activity. Network work runs on its own thread, views on the main thread.
 */
public abstract class AdController {
	
	/**
	 * Every view step is posted here, since show may run on the loader thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final String requestName;
	/**
	 * Set while a request is in flight, so a second cache or show doesn't start another one.
	 */
	private boolean loading;
	/**
	 * Records that a show arrived while nothing was ready, so display follows as soon as caching
	 * ends.
	 */
	private boolean showWhenCached;
	/**
	 * Volatile so that isReady can read it without taking the lock.
	 */
	private volatile boolean ready;
	private String fileId;
	private String closeFileId;
	private String clickURL;
	private Dialog dialog;
	
	protected AdController(String requestName) {
		this.requestName = requestName;
	}
	
	public boolean isReady() {
		return ready;
	}
	
	public void cache() {
		load(false);
	}
	
	/**
	 * Caches first when nothing is ready, then shows. A cached ad is shown once.
	 */
	public synchronized void show() {
		// Clearing ready before posting makes a cached ad single-use: a second show before the
		// dialog appears starts a new load instead of showing the same ad twice.
		if (ready) {
			ready = false;
			showWhenCached = false;
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					display();
				}
			});
		}
		else load(true);
	}
	
	private synchronized void load(boolean show) {
		// OR keeps an earlier show request alive when a plain cache follows it; for example,
		// show() then cache() still displays the ad.
		showWhenCached |= show;
		// With a load in flight or an ad already cached, the call only updates the flag above.
		if (loading || ready) return;
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject request = new JSONObject();
					request.put("appId", Configuration.getInstance().getAppID());
					request.put("randomUID", Configuration.getInstance().getRandomUID());
					ResponceEntity responce = HTTPRequest.sendRequest(new JSONObject().put(requestName, request).toString());
					// A connection that failed comes back with no data, so it is rejected here as
					// well.
					if (responce.code != 200 || responce.data == null) throw new Exception("The server answered " + responce.code);
					if (responce.data.optString("error").length() > 0) throw new Exception(responce.data.getString("error"));
					String closeURL = Configuration.getInstance().getCloseButtonURL();
					if (closeURL == null) throw new Exception("No close button URL");
					// Reserved before the download, so that release() drops exactly the holds taken.
					fileId = responce.data.getString("fileId");
					ReserveManager.getInstance().reserve(fileId);
					// The id is derived from the URL's hash, so the same close URL always maps to
					// the same cached file from one ad to the next.
					closeFileId = "close_" + Integer.toHexString(closeURL.hashCode());
					ReserveManager.getInstance().reserve(closeFileId);
					clickURL = responce.data.optString("clickURL", null);
					CacheManager.getInstance().cache(fileId, responce.data.getString("fileURL"));
					CacheManager.getInstance().cache(closeFileId, closeURL);
				} catch (Exception e) {
					fail(e.getMessage());
					return;
				}
				// didCache runs on the loader thread, outside the lock.
				didCache();
				synchronized (AdController.this) {
					loading = false;
					ready = true;
					// Re-entering show under the same lock is allowed because Java locks are
					// reentrant, and with ready now true it takes the posting branch.
					if (showWhenCached) show();
				}
			}
		}).start();
	}
	
	private void display() {
		Activity activity = ActivityFactory.getInstance().getCurrentActivity();
		if (activity == null) {
			fail("No activity to show the ad over");
			return;
		}
		ImageView close = new ImageView(activity);
		close.setImageBitmap(BitmapFactory.decodeFile(ResourceManager.getInstance().getFile(closeFileId).getPath()));
		close.setContentDescription("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		// Converts 48 density-independent pixels to pixels; at density 2.0 the button is 96 px
		// square.
		int closeSize = (int) (48 * activity.getResources().getDisplayMetrics().density);
		FrameLayout layout = new FrameLayout(activity);
		layout.addView(createContent(activity, ResourceManager.getInstance().getFile(fileId)), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// Added second, so it draws over the content in the top right corner.
		layout.addView(close, new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.RIGHT));
		dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(layout);
		// Not cancelable, so the Back key can't dismiss it; only close() does, which keeps the
		// callbacks and the release in order.
		dialog.setCancelable(false);
		willDisplay();
		dialog.show();
		didDisplay();
	}
	
	/**
	 * Opens the ad's click URL, when it has one, in the app that handles it.
	 */
	protected void openClickURL(Activity activity) {
		if (clickURL == null) return;
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickURL)));
		} catch (Exception e) {
			Log.warning("[AdController] Can't open " + clickURL + ": " + e);
		}
	}
	
	/**
	 * The will/did callbacks bracket the dismiss, then the reservations are dropped and the
	 * manager is told the ad is done.
	 */
	private void close() {
		willClose();
		dialog.dismiss();
		didClose();
		release();
		hide();
	}
	
	/**
	 * Any reservations taken before the failure are dropped before the error is reported.
	 */
	private void fail(String message) {
		Log.log("[AdController][" + requestName + "] Error: " + message);
		release();
		error(new AdError(message));
	}
	
	/**
	 * The null checks cover a failure that happened before any reservation was taken.
	 */
	private void release() {
		if (fileId != null) ReserveManager.getInstance().unReserve(fileId);
		if (closeFileId != null) ReserveManager.getInstance().unReserve(closeFileId);
	}
	
	/** The ad's view, made from its cached file. */
	protected abstract View createContent(Activity activity, File file);
	protected abstract void didCache();
	protected abstract void willDisplay();
	protected abstract void didDisplay();
	protected abstract void willClose();
	protected abstract void didClose();
	/** Tells the manager that the ad is done with. */
	protected abstract void hide();
	/** Tells the manager that the ad failed. */
	protected abstract void error(AdError error);
}
