/*
 * Base for every test: a fresh stub AdServer per test, with Configuration pointed at it. It adds
 * helpers that record listener callbacks, start the SDK with a live activity, pump the main looper
 * until a condition holds, and read the SDK's log.
 */
package com.mivetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.mivetro.stubs.AdServer;
import com.mivetro.utilities.Configuration;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Each test class runs in its own JVM, since MiveTro is static: one flow through MiveTro a class.
 * The server URL setting points the SDK at the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
	
	protected final Application app = RuntimeEnvironment.getApplication();
	protected AdServer server;
	/** The listener's callbacks in order; one that came off the main thread is marked so. */
	protected final List<String> calls = new CopyOnWriteArrayList<>();
	/**
	 * Volatile, since callbacks may set it off the test thread.
	 */
	protected volatile AdError failure;
	
	@Before
	public void startServer() throws Exception {
		server = new AdServer();
		// Runs before every test, so each test starts against its own server.
		Configuration.getInstance().initialize(app);
		Configuration.getInstance().setServerURL(server.url());
	}
	
	@After
	public void stopServer() {
		server.stop();
	}
	
	protected void record(String callback) {
		calls.add(Looper.myLooper() == Looper.getMainLooper() ? callback : callback + " off the main thread");
	}
	
	protected IMiveTroListener recorder() {
		return (IMiveTroListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IMiveTroListener.class}, (proxy, method, args) -> {
			// Callbacks with two arguments, such as videoDidFailToLoad(unitId, error), carry the
			// error second; single-argument ones are only recorded.
			if (args.length > 1) failure = (AdError) args[1];
			record(method.getName());
			return null;
		});
	}
	
	protected Activity initialize() {
		// setup takes the activity through create, start and resume, so the SDK sees a resumed
		// activity.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MiveTro.initialize(activity, "app-1");
		return activity;
	}
	
	/** Runs the main looper until the condition holds, for 20 seconds at most. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms; each round first runs the tasks posted to the main looper, so
		// callbacks posted there take effect before the check.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
		}
		throw new AssertionError("Timed out");
	}
	
	protected static boolean logged(String message) {
		// Matches a substring across every MiveTro log since the last ShadowLog.clear.
		return ShadowLog.getLogsForTag("MiveTro").stream().anyMatch(log -> log.msg.contains(message));
	}
	
	/** The ad's own view and the close button of the dialog on screen. */
	protected static ViewGroup adLayout() {
		// Goes through the dialog's content view to the layout it was given.
		return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}
}
