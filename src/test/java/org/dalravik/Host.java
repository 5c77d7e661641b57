/*
 * Test helpers that set the Robolectric host to a known state and then drive it the way the system
 * would. start resets the stub site server, logs in user 7, mounts storage, gives every track a
 * fixed length and clears four cache keys. network sets the active connection and broadcasts the
 * change. The remaining helpers open screens, consume started intents, tap dialog buttons, and run
 * or wait on the main looper. They also deliver queued service intents to a single service
 * instance.
 */
package org.dalravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.dralafen.InfoCache;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import site.SiteServer;

/** The host's part in the tests: the site server, the network, storage, media and services. */
final class Host {

	/** A fresh site, user 7 logged in, storage mounted, each track decoding as 200 seconds. */
	static void start() throws Exception {
		// Each test's @Before calls this, so the static user id, storage state and media info set
		// here are redone before every test.
		SiteServer.start();
		SiteServer.reset();
		BaseActivity.userid = 7;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source decodes with a duration of 200000 ms and no preparation delay; the
		// player tests build their 03:20 label and 50 s = 25 seek-bar figures on this.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		// InfoCache is reached through static calls, so these keys are cleared to stop one test's
		// play list, timer or call-back page reaching the next.
		for (String key : new String[] { "CACHE_PLAY", "music", "CALL_BACK_PAGE", "Timer" }) {
			InfoCache.putCachemap(key, null);
		}
	}

	/** The device announces its network: "WIFI", "MOBILE", or null for none. */
	@SuppressWarnings("deprecation")
	static void network(String type) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (type != null) {
			// Any type other than "WIFI", "MOBILE" included, becomes TYPE_MOBILE, with subtype 0
			// and available true; a null type leaves info null, so no network is active.
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					"WIFI".equals(type) ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
					NetworkInfo.State.CONNECTED);
			// The type name is written by reflection so that getTypeName() returns exactly the
			// string given.
			ReflectionHelpers.setField(info, "mTypeName", type);
		}
		shadowOf(cm).setActiveNetworkInfo(info);
		// sticky, as the system keeps it: a receiver registered later hears it too
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Running the looper delivers the broadcast to registered receivers before the caller goes
		// on.
		idle();
	}

	/** Opens a screen with the given intent, as the system would start it. */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		// setup runs create, start, post-create, resume and visible, so the returned screen is
		// fully on show.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next screen that was started, which must be of class cls. */
	static Intent next(Activity activity, Class<?> cls) {
		// getNextStartedActivity removes the intent it returns, so successive calls check
		// successive starts.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Taps a button of the dialog on screen. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/**
	 * Runs only tasks already due; tasks posted with a delay stay queued until the clock moves.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, running the main looper and its clock, until done holds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 25 ms, about 5 s; the real sleep lets background threads progress
		// and idleFor moves the looper clock so delayed main-thread work runs too.
		for (int x = 0; x < 200 && !done.getAsBoolean(); x++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Taps while the server holds its answers: the screen must not wait for the network on its
	 * main thread, so nothing is shown yet; once the server answers, shown comes true.
	 */
	static void tapWhileServerWaits(Runnable tap, BooleanSupplier shown) throws InterruptedException {
		// While this block holds the class lock the server cannot answer, so shown must still be
		// false after the tap; leaving the block lets the answer through for waitFor.
		synchronized (SiteServer.class) {
			tap.run();
			idle();
			assertFalse(shown.getAsBoolean());
		}
		waitFor(shown);
	}

	/** The live threads running the given method, such as "org.ixvito.MusicService.run". */
	static Set<Thread> threadsIn(String method) {
		Set<Thread> threads = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				// Frames are matched on fully qualified class name plus method, joined by a dot; a
				// set keeps a thread once even if the method is in several frames.
				if (method.equals(frame.getClassName() + "." + frame.getMethodName())) {
					threads.add(thread.getKey());
				}
			}
		}
		return threads;
	}

	/** Hands each service intent the app started to its service, as the system would. */
	static <T extends Service> T runServices(Class<T> cls, T service) {
		Intent intent;
		// Each call removes one started-service intent; intents for other classes are dropped.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				// The first matching intent builds the service when none was passed; callers pass
				// the result back to keep one instance, and null comes back if nothing matched.
				if (service == null) {
					service = Robolectric.buildService(cls, intent).create().get();
				}
				service.onStartCommand(intent, 0, 1);
			}
		}
		return service;
	}
}
