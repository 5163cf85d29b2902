/*
 * Static facade for the ad SDK. initialize stores the context and app id and queues setup on a
 * single-thread executor, which then posts the initialization request and parses the reply. Setup,
 * requests, retries and reply handling all run as tasks on that one executor, so they run in
 * submission order and never overlap. Until the reply sets initialized, cache and show calls are
 * parked in videoWait and interstitialWait and replayed afterwards, while isReady calls return
 * false. Failed requests are retried after a delay, and if no activity is running the retry waits
 * for the next resume callback.
 */
package com.mivetro;

import android.content.Context;
import android.os.Build;

import com.mivetro.constants.Constants;
import com.mivetro.profiling.DeviceInfoHelper;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.ActivityResumeListener;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.InvokeListenerMethods;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.WaitInfo;
import com.mivetro.utilities.analytics.EventSender;
import com.mivetro.utilities.net.HTTPRequest;
import com.mivetro.utilities.net.ResponceEntity;
import com.mivetro.utilities.resources.CacheManager;
import com.mivetro.utilities.resources.FileSavedValidator;
import com.mivetro.utilities.resources.ReserveManager;
import com.mivetro.utilities.resources.ResourceManager;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiveTro implements ActivityResumeListener {
	
	/**
	 * Set once initialize passes the version check. Every other public entry point except
	 * setListener, getInvoker and setLogEnable refuses to run until it is true, though the server
	 * reply may still be pending.
	 */
	private static boolean initializeInvoked = false;
	
	private String error;
	private String appId;
	private Context context;
	private boolean initialized;
	/**
	 * Stops a second initialization request from starting. It is set when a request starts and
	 * cleared only by the delayed retry task, so after a successful reply it stays true and later
	 * requestInitialization tasks are cancelled.
	 */
	private boolean loading;
	/**
	 * True while a retry is parked until the next activity resume.
	 */
	private boolean waitResumeForRequest;
	/**
	 * Only the latest cache or show call made before initialization is kept per ad type. A later
	 * call overwrites the earlier one, so a cache can replace a pending show.
	 */
	private WaitInfo videoWait;
	private WaitInfo interstitialWait;
	/**
	 * Last parsed server reply. It is reset to null when the reply redirects to a new server URL.
	 */
	private JSONObject initializationJson;
	private VideoManager videoManager;
	/**
	 * Runs setup, the initialization request, retries, purchases and user id updates one after
	 * another on a single thread.
	 */
	private ExecutorService service;
	private InvokeListenerMethods invoker;
	private static MiveTro instance;
	private InterstitialManager interstitialManager;
	
	/**
	 * Profiling is enabled and told about the app open before any setup. init only queues work, so
	 * this returns before the server has answered.
	 */
	public static void initialize(Context context, String appId) {
		if (Build.VERSION.SDK_INT < Constants.MinAndroidVersion) {
			Log.warning("[MiveTro][initialize] Warning: MiveTro doesn't support Android versions earlier than 16!");
			return;
		}
		initializeInvoked = true;
		try {
			Profiling.setSendProfilingEnabled(true);
			Profiling.appOpen(context);
			getInstance().context = context;
			getInstance().appId = appId;
			getInstance().init();
		} catch (Exception e) {
			Profiling.sendEvent("Error", "MiveTro", "initialize", e.getMessage());
			e.printStackTrace();
		}	
	}
	
	/**
	 * Works before initialize, because getInstance creates the invoker on first use.
	 */
	public static void setListener(IMiveTroListener listener) {
		getInstance().invoker.setListener(listener);
	}
	
	public static InvokeListenerMethods getInvoker() {
		return getInstance().invoker;
	}
	
	public static void cacheInterstitial(String unitId) {
		if (Build.VERSION.SDK_INT < Constants.MinAndroidVersion) {
			Log.warning("[MiveTro][cacheInterstitial] Warning: MiveTro doesn't support Android versions earlier than 16!");
			return;
		}
		if (!initializeInvoked) {
        	Log.warning("[MiveTro][cacheInterstitial] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
        	return;
        }
		MiveTro instance = getInstance();
		if (instance.error != null) {
			Log.warning("[MiveTro] Error! Description: "+instance.error);
			return;
		}
		// Before the reply, the request is stored with show=false and replayed by
		// parseInitialization.
		if (instance.initialized) instance.interstitialManager.cacheInterstitial(unitId);
		else instance.interstitialWait = new WaitInfo(unitId, false);
	}
	
	public static boolean isReadyInterstitial(String unitId) {
		if (Build.VERSION.SDK_INT < Constants.MinAndroidVersion) {
			Log.warning("[MiveTro][isReadyInterstitial] Warning: MiveTro doesn't support Android versions earlier than 16!");
			return false;
		}
		if (!initializeInvoked) {
        	Log.warning("[MiveTro][isReadyInterstitial] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
        	return false;
        }
		MiveTro instance = getInstance();
		if (instance.error != null) {
			Log.warning("[MiveTro][isReadyInterstitial] Error! Description: "+instance.error);
			return false;
		}
		if (instance.initialized) {
			return instance.interstitialManager.isReadyInterstitial(unitId);
		}
		// Unlike cache and show, nothing is queued here; before initialization the answer is
		// simply false.
		return false;
	}
	
	public static void showInterstitial(String unitId) {
		if (Build.VERSION.SDK_INT < Constants.MinAndroidVersion) {
			Log.warning("[MiveTro][showInterstitial] Warning: MiveTro doesn't support Android versions earlier than 16!");
			return;
		}
		if (!initializeInvoked) {
        	Log.warning("[MiveTro][showInterstitial] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
        	return;
        }
		MiveTro instance = getInstance();
		if (instance.error != null) {
			Log.warning("[MiveTro] Error! Description: "+instance.error);
			return;
		}
		// show=true makes parseInitialization replay this as showInterstitial, unless a pending
		// video show also ran.
		if (instance.initialized) getInstance().interstitialManager.showInterstitial(unitId);
		else instance.interstitialWait = new WaitInfo(unitId, true);
	}
	
	public static void cacheVideo(String unitId) {
		if (Build.VERSION.SDK_INT < Constants.MinAndroidVersion) {
			Log.warning("[MiveTro][cacheVideo] Warning: MiveTro doesn't support Android versions earlier than 16!");
			return;
		}
		if (!initializeInvoked) {
        	Log.warning("[MiveTro][cacheVideo] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
        	return;
        }
		MiveTro instance = getInstance();
		if (instance.error != null) {
			Log.warning("[MiveTro] Error! Description: "+instance.error);
			return;
		}
		// The request is parked in videoWait, separate from interstitialWait, so a pending video
		// request and a pending interstitial request can coexist.
		if (instance.initialized) instance.videoManager.cacheVideo(unitId);
		else instance.videoWait = new WaitInfo(unitId, false);
	}
	
	public static boolean isReadyVideo(String unitId) {
		if (Build.VERSION.SDK_INT < Constants.MinAndroidVersion) {
			Log.warning("[MiveTro][isReadyVideo] Warning: MiveTro doesn't support Android versions earlier than 16!");
			return false;
		}
		if (!initializeInvoked) {
        	Log.warning("[MiveTro][isReadyVideo] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
        	return false;
        }
		MiveTro instance = getInstance();
		if (instance.error != null) {
			Log.warning("[MiveTro][isReadyVideo] Error! Description: "+instance.error);
			return false;
		}
		if (instance.initialized) return getInstance().videoManager.isReady(unitId);
		return false;
	}
	
	public static void showVideo(String unitId) {
		if (Build.VERSION.SDK_INT < Constants.MinAndroidVersion) {
			Log.warning("[MiveTro][showVideo] Warning: MiveTro doesn't support Android versions earlier than 16!");
			return;
		}
		if (!initializeInvoked) {
        	Log.warning("[MiveTro][showVideo] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
        	return;
        }
		MiveTro instance = getInstance();
		if (instance.error != null) {
			Log.warning("[MiveTro][showVideo] Error! Description: "+instance.error);
			return;
		}
		if (instance.initialized) getInstance().videoManager.showVideo(unitId);
		else instance.videoWait = new WaitInfo(unitId, true);
		
	}	
	
	/**
	 * There is no version or initialize check, so logging can be toggled at any time.
	 */
	public static void setLogEnable(boolean value) {
		Log.enableLogs = value;
	}

	public static void purchase(final double amount, final String currency, final String productId) {
		// Delegates with a null transaction id.
		purchase(amount, currency, productId, null);
	}
	
	public static void purchase(final double amount, final String currency, final String productId, final String transactionId) {
		if (Build.VERSION.SDK_INT < Constants.MinAndroidVersion) {
			Log.warning("[MiveTro][purchase] Warning: MiveTro doesn't support Android versions earlier than 16!");
			return;
		}
		if (!initializeInvoked) {
        	Log.warning("[MiveTro][purchase] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
        	return;
        }
		// The error check runs inside the task, so it sees state after earlier queued setup tasks
		// have finished. The task also waits behind any retry sleeping on this executor.
		getInstance().service.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					MiveTro instance = getInstance();
					if (instance.error != null) {
						Log.warning("[MiveTro][purchase] Error! Description: "+instance.error);
						return;
					}
					EventSender.getInstance().sendPurchase(amount, currency, productId, transactionId);	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void setAppUserId(final String appUserId) {
		if (Build.VERSION.SDK_INT < Constants.MinAndroidVersion) {
			Log.warning("[MiveTro][setAppUserId] Warning: MiveTro doesn't support Android versions earlier than 16!");
			return;
		}
		if (!initializeInvoked) {
        	Log.warning("[MiveTro][setAppUserId] Error: MiveTro didn't initialized. \nPlease, Initialize MiveTro!");
        	return;
        }
		// Same deferred pattern as purchase: the user id is stored only after earlier queued tasks
		// have run.
		getInstance().service.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					MiveTro instance = getInstance();
					if (instance.error != null) {
						Log.warning("[MiveTro][setAppUserId] Error! Description: "+instance.error);
						return;
					}
					Configuration.getInstance().setAppUserId(appUserId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Creates the singleton lazily together with its invoker and executor, so static calls such as
	 * setListener work before initialize. EventSender.getInstance is also called here, before any
	 * setup task runs.
	 */
	private static MiveTro getInstance() {
		if (instance == null) {
			instance = new MiveTro();
			instance.invoker = new InvokeListenerMethods();
			instance.service = Executors.newSingleThreadExecutor();	
			EventSender.getInstance();
		}
		return instance;
	}
	
	/**
	 * requestInitialization reads the app id, random UID and user id from Configuration, so those
	 * setup calls come before it in the same task.
	 */
	private void init() {
		service.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					EventSender.getInstance().initialize(context);
					ActivityFactory.getInstance().initialize(context);
					Configuration.getInstance().initialize(context);
					Configuration.getInstance().setAppId(appId);
					ResourceManager.getInstance().initialize(context);
					FileSavedValidator.getInstance().initialize(context);
					ReserveManager.getInstance();
					CacheManager.getInstance();
					requestInitialization();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		});
	}
	
	/**
	 * Posts a separate task instead of running inline, so a call made from a task on the executor
	 * runs after that task ends. waitResumeForRequest is cleared because a request is now under
	 * way.
	 */
	private void requestInitialization() {
        try {
        	service.submit(new Runnable() {
    			
    			@Override
    			public void run() {
    				waitResumeForRequest = false;
    				if (loading) {
    					Log.log("[MiveTro][requestInitialization] Cancel, loading...");
    					return;
    				}
    				loading = true;
    		        try {
    			    	JSONObject json = new JSONObject();
    			    	json.put("appId", Configuration.getInstance().getAppID());
    			    	DeviceInfoHelper deviceInfo = Profiling.getDeviceInfo();
    			    	JSONObject device_info = new JSONObject();
    			    	device_info.put("platformId", deviceInfo.platformId());
    			    	device_info.put("randomUID", Configuration.getInstance().getRandomUID());
    			    	device_info.put("deviceId", deviceInfo.deviceId());
    			    	device_info.put("advertisingId", deviceInfo.advertisingId());
    			    	device_info.put("limitAdTracking", deviceInfo.limitAdTracking());
    			    	device_info.put("clientVersion", deviceInfo.clientVersion());
    			    	device_info.put("sdkVersion", Constants.SDKVersion);
    			    	// encode URL-encodes the value as UTF-8. A null result drops the key,
    			    	// since org.json's put removes a mapping when given null.
    			    	device_info.put("deviceName", encode(deviceInfo.deviceName()));
    			    	device_info.put("osVersion", deviceInfo.OSVersion());
    			    	device_info.put("dimensionX", deviceInfo.dimensionX());
    			    	device_info.put("dimensionY", deviceInfo.dimensionY());
    			    	device_info.put("ramSize", deviceInfo.ramSize());
    			    	device_info.put("gpuType", deviceInfo.GPUType());
    			    	device_info.put("language", deviceInfo.language());
    			    	device_info.put("bundleId", deviceInfo.bundleId());
    			    	device_info.put("referrer", encode(deviceInfo.referrer()));
    			    	device_info.put("appUserId", Configuration.getInstance().getAppUserId());

    			    	json.put("deviceInfo", device_info);
    			    	
    			    	Log.log("Referrer = "+deviceInfo.referrer());
    			    	
    			    	// Everything is nested under getInitialization, e.g.
    			    	// {"getInitialization":{"appId":…,"deviceInfo":{…}}}.
    			    	JSONObject send_init_json = new JSONObject();
    			        send_init_json.put("getInitialization", json);
    			        
    			        ResponceEntity responce = HTTPRequest.sendRequest(send_init_json.toString());
    			        
    			        // A status other than 200, or a missing body, goes to the delayed retry.
    			        // So does any exception while building or sending the request. In both
    			        // cases loading stays true until the retry resets it.
    			        if (responce.code != 200 || responce.data == null) {
    		        		Log.log("[MiveTro][requestInitialization] Error request initialization.");
    		        		repeatRequestAfterError();
    		        		return;
    		        	}
    			        parseInitialization(responce.data);
    			        
    				} catch (Exception e) {
    					Log.log("[MiveTro][requestInitialization] Error request initialization.");
    					repeatRequestAfterError();
    				}
    		    }
    		});
        } catch (Exception e1) {
        	e1.printStackTrace();
		}
    }
	
	/**
	 * Runs on the executor inside the request task. A null reply returns before any setup, leaving
	 * initialized false.
	 */
	private void parseInitialization(JSONObject jsonObject) {
		initializationJson = jsonObject;    	
        try {
			if (initializationJson == null) return;
			
			// Server asked to switch to another URL: store it and request again
			if (initializationJson.has("newURL")) {
				String new_url = initializationJson.getString("newURL");
				// A URL equal to the current one is ignored and parsing continues. A different one
				// is stored, and the request is repeated after the usual delay.
				if (!new_url.equals(Configuration.getInstance().getServerURL())) {
					initializationJson = null;
					Configuration.getInstance().setServerURL(new_url);
					repeatRequestAfterError();
					return;
				}
			}
			
			if (initializationJson.has("error")) {
	        	// A non-empty error stops setup here. Every public call then returns early, since
	        	// nothing in this class clears the field. An empty error is cleared and blocks nothing.
	        	error = initializationJson.getString("error");
	        	if (error != null && error.length()>0) return;
	        	error = null;
	        }
			
			EventSender.getInstance().serverConnected();
			
			// Fresh managers are created on each successful parse, replacing any controllers the
			// earlier managers held.
			interstitialManager = new InterstitialManager();
			videoManager = new VideoManager();
			
			if (initializationJson.has("removeFiles")) {
				JSONArray removeFiles = initializationJson.getJSONArray("removeFiles");
				for (int i=0; i<removeFiles.length(); i++) {
					String fileId = removeFiles.getString(i);
					// Each listed file id is unreserved before its file is removed.
					ReserveManager.getInstance().unReserveAll(fileId);
					ResourceManager.getInstance().removeFile(fileId);
				}
			}
			
			if (initializationJson.has("closeButtonURL")) {
				Configuration.getInstance().setCloseButtonURL(initializationJson.getString("closeButtonURL"));
			}
			
			// Set before the replay below: the entry points reach the managers only when
			// initialized is true, and otherwise they would park the request again.
			initialized = true;
			
			// Replay requests made before initialization finished; a pending video show wins over an interstitial show
			boolean showAlready = false;
			if (videoWait != null) {
				if (videoWait.show) {
					showAlready = true;
					showVideo(videoWait.unitId);	
				}
				else cacheVideo(videoWait.unitId);
				videoWait = null;
			}
			
			if (interstitialWait != null) {
				if (!interstitialWait.show) {
					cacheInterstitial(interstitialWait.unitId);
					interstitialWait = null;
				}
				else if (!showAlready) {
					showInterstitial(interstitialWait.unitId);
					interstitialWait = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse exception, such as a field of the wrong JSON type, is handled like a failed
			// request and retried.
			repeatRequestAfterError();
		}
    }
	
	/**
	 * The sleep runs on the executor thread, so every task queued after it waits until
	 * Constants.DelayRepeatRequest has passed. Clearing loading afterwards is what lets the next
	 * requestInitialization proceed.
	 */
	private void repeatRequestAfterError() {
        try {
			service.submit(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(Constants.DelayRepeatRequest);
						loading = false;
						// With no running activity the retry is deferred: this object registers
						// for resume, and resume() then starts a new delayed retry.
						if (!ActivityFactory.getInstance().isRunning()) {
				    		waitResumeForRequest = true;
				    		ActivityFactory.getInstance().addResumeListener(instance);
				    		return;
				        }
						requestInitialization();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }
	
	/**
	 * Unregisters itself first, so it acts once per deferral. The flag check skips resumes that
	 * arrive after a request has already cleared it.
	 */
	@Override
	public void resume() {
		ActivityFactory.getInstance().removeResumeListener(instance);
		if (waitResumeForRequest) {
    		waitResumeForRequest = false;
    		repeatRequestAfterError();
        }
	}
	
	/**
	 * Returns null for null input or an encoding failure, which makes the caller's put drop the
	 * key.
	 */
	private String encode(String str) {
    	try {
    		if (str != null) return URLEncoder.encode(str, "UTF-8");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }
}
