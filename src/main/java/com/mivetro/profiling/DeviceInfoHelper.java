/*
 * Collects the values the initialization request reports about the device, each from its own
 * platform source: settings, Build, display metrics, ActivityManager, an OpenGL ES context, the
 * locale, the package manager and the saved install referrer. Only the application context is
 * kept, so the helper can outlive any activity. The advertising lookup is made once, and its
 * result object is kept for both of its getters under the instance lock.
 */
package com.mivetro.profiling;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES10;
import android.os.Build;
import android.provider.Settings;

import com.mivetro.utilities.Log;

import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the device's info for the initialization request. A getter gives null for what the device
 * doesn't have. The advertising id getters block: call them off the main thread.
 */
public class DeviceInfoHelper {
	
	private final Context context;
	/**
	 * The object returned by getAdvertisingIdInfo, kept after the first success; a failed lookup
	 * leaves it null, so the next call tries again.
	 */
	private Object advertisingInfo;
	
	public DeviceInfoHelper(Context context) {
		this.context = context.getApplicationContext();
	}
	
	public String platformId() {
		return "android";
	}
	
	public String deviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public String advertisingId() {
		return (String) advertisingInfo("getId");
	}
	
	public Boolean limitAdTracking() {
		return (Boolean) advertisingInfo("isLimitAdTrackingEnabled");
	}
	
	public String clientVersion() {
		try {
			// Flag 0 asks for no extra package info; any failure gives null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}
	
	public String deviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
	
	public String OSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * In pixels, taken from the display metrics of the application's resources.
	 */
	public int dimensionX() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public int dimensionY() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	public long ramSize() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
		// totalMem is given in bytes.
		return memory.totalMem;
	}
	
	/**
	 * The renderer that OpenGL ES names, read through a small off-screen context.
	 */
	public String GPUType() {
		try {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			// The array receives the EGL major and minor version.
			egl.eglInitialize(display, new int[2]);
			EGLConfig[] configs = new EGLConfig[1];
			// An attribute list holding only EGL_NONE accepts any config, and the first match is
			// taken.
			egl.eglChooseConfig(display, new int[] {EGL10.EGL_NONE}, configs, 1, new int[1]);
			EGLContext gl = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
			// A 1x1 pbuffer is enough to make the context current, which glGetString needs.
			EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0], new int[] {EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});
			egl.eglMakeCurrent(display, surface, surface, gl);
			String renderer = GLES10.glGetString(GL10.GL_RENDERER);
			// Objects are released and destroyed in the reverse order of creation, so the probe
			// leaves no EGL state behind.
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
			egl.eglDestroyContext(display, gl);
			egl.eglTerminate(display);
			return renderer;
		} catch (Throwable e) {
			Log.log("[DeviceInfoHelper][GPUType] " + e);
			return null;
		}
	}
	
	public String language() {
		// Only the ISO language code, such as "en", without the country.
		return Locale.getDefault().getLanguage();
	}
	
	public String bundleId() {
		return context.getPackageName();
	}
	
	public String referrer() {
		// Null until InstallReferrerReceiver has stored a referrer.
		return context.getSharedPreferences(InstallReferrerReceiver.PREFERENCES, Context.MODE_PRIVATE).getString(InstallReferrerReceiver.REFERRER, null);
	}
	
	/**
	 * Google Play services' AdvertisingIdClient, found by reflection so that apps without it work.
	 */
	private synchronized Object advertisingInfo(String getter) {
		try {
			if (advertisingInfo == null) {
				// invoke gets a null target because getAdvertisingIdInfo is static.
				advertisingInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
						.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
			}
			// The getter is looked up on the runtime class of the info object; for example,
			// "getId" returns the id string.
			return advertisingInfo.getClass().getMethod(getter).invoke(advertisingInfo);
		} catch (Exception e) {
			Log.log("[DeviceInfoHelper][advertisingInfo] No advertising id: " + e);
			return null;
		}
	}
}
