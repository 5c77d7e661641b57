/*
 * Checks the splash screen's launch paths against SiteServer. The first start opens the help
 * pages, a later start opens the main screen, and a newer version on the server brings a dialog
 * that either goes on or downloads the apk. launch() waits for whichever comes first, a started
 * screen or a dialog, because the version check answers later than setup() returns. The last test
 * reaches StartHelperActivity's pages through its adapter and clicks or touches the last one.
 */
package org.dalravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.utils.Config;
import org.utils.HttpUtils;

import site.SiteServer;

@RunWith(HostRunner.class)
public class StartActivityTest {

	@Before
	public void host() throws Exception {
		Host.start();
	}

	/** Launches and waits for the version check's answer: the next screen or the dialog. */
	private StartActivity launch() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Either outcome ends the wait. Each test then checks which one it got.
		Host.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
		return start;
	}

	@Test
	public void firstStartOpensTheHelpThenTheMainScreen() throws Exception {
		HttpUtils.androidName = null; // a new process: no channel yet
		Intent next = shadowOf(launch()).getNextStartedActivity();
		assertEquals(StartHelperActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("index", next.getStringExtra("key"));
		// The visit reaches SiteServer after the launch returns, so the test waits until it has
		// been kept.
		Host.waitFor(() -> !SiteServer.visits.isEmpty());
		assertEquals("sc", SiteServer.visits.get(0).get("fwtype"));
		assertEquals("android_001", SiteServer.visits.get(0).get("ditch"));

		// A second launch in the same test goes straight to MainActivity, so whatever marks the
		// help as seen lasts from one activity instance to the next.
		next = shadowOf(launch()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// the splash runs on while the server is slow to answer the version check
		StartActivity[] slow = new StartActivity[1];
		// The looper is advanced 2 s while the server holds its answer. The condition then
		// requires that the splash still started its next screen.
		Host.tapWhileServerWaits(() -> {
			slow[0] = Robolectric.buildActivity(StartActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}, () -> shadowOf(slow[0]).peekNextStartedActivity() != null);
	}

	@Test
	public void aNewerVersionAsksFirstAndCancelGoesOn() throws Exception {
		SiteServer.version = "1.0.1";
		StartActivity start = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到有新版本V1.0.1，建议更新？", shadowOf(dialog).getMessage().toString());
		// Until the dialog is answered, no screen is started.
		assertNull(shadowOf(start).getNextStartedActivity());

		Host.answer(DialogInterface.BUTTON_NEGATIVE);
		Host.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
		assertEquals(StartHelperActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void confirmingTheNewVersionDownloadsItsApk() throws Exception {
		SiteServer.version = "2.0";
		StartActivity start = launch();
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		File apk = new File(Config.getSDPath() + "iding.apk");
		List<Intent> started = new ArrayList<Intent>();
		// Two screens start, the installer view and MainActivity, in an order the test does not
		// fix. Each one is popped as it arrives until both are held.
		Host.waitFor(() -> {
			Intent next = shadowOf(start).getNextStartedActivity();
			if (next != null) {
				started.add(next);
			}
			return started.size() == 2;
		});
		// the installer gets the apk, and the app goes on to the main screen
		Intent install = Intent.ACTION_VIEW.equals(started.get(0).getAction()) ? started.get(0) : started.get(1);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// Equal sizes show that the whole apk was written before the installer was started.
		assertEquals(new File("stubs/data/apk/app.apk").length(), apk.length());
		started.remove(install);
		assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
	}

	@Test
	public void theHelpsLastPageOpensTheMainScreen() {
		Intent intent = new Intent().putExtra("key", "index");
		intent.setClassName("org.dalravik", StartHelperActivity.class.getName());
		StartHelperActivity help = Robolectric.buildActivity(StartHelperActivity.class, intent).setup().get();
		ViewPager pager = help.findViewById(R.id.vPager);
		// mListViews is read straight from the adapter, so the pages are reached without swiping.
		List<View> pages = ((StartHelperActivity.MyPagerAdapter) pager.getAdapter()).mListViews;
		assertEquals(4, pages.size());
		pages.get(3).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

		// a touch on the last page, however long, opens it once
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// DOWN, MOVE and UP share one time and position. After Host.idle, exactly one
			// MainActivity start may be queued, so the second read must be null.
			pages.get(3).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
		}
		Host.idle();
		assertEquals(MainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(help).getNextStartedActivity());
	}
}
