/*
 * Robolectric tests of the main web screen. They cover which page its WebView loads and where
 * header, footer and menu taps lead. They also check the JavaScript bridge named obj, that exit
 * finishes every screen and stops the player, and that a destroyed screen is dropped from the exit
 * list. Every test starts from Host.start on Wi-Fi with user 7; steps that need a logged-out user
 * clear BaseActivity.userid and restore it afterwards. expectExit stands in a security manager so
 * that System.exit throws instead of ending the JVM.
 */
package org.dalravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.security.Permission;

import org.dralafen.InfoCache;
import org.ixvito.MusicService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

@RunWith(HostRunner.class)
public class MainActivityTest {

	@Before
	public void host() throws Exception {
		Host.start();
		Host.network("WIFI");
	}

	/**
	 * Builds straight from the intent, so the intent must already name MainActivity.
	 */
	private static MainActivity open(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static MainActivity open() {
		return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/**
	 * The URL last passed to loadUrl on the body WebView, which is how these tests see where a tap
	 * went.
	 */
	private static String loaded(Activity main) {
		return shadowOf((WebView) main.findViewById(R.id.bodyWebView)).getLastLoadedUrl();
	}

	private static String next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loadsTheGivenUrlElseTheIndexLink() {
		// With no url extra the index page loads; an extra url is loaded as given.
		assertEquals("http://www.audio-app.example/getindex?client=1", loaded(open()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("url", "http://www.audio-app.example/getsearch?client=1");
		assertEquals("http://www.audio-app.example/getsearch?client=1", loaded(open(intent)));
	}

	@Test
	public void headerAndFooterLeadToTheirScreensAndPages() throws Exception {
		MainActivity main = open();
		main.findViewById(R.id.footer_search).performClick();
		// Footer pages carry the tapped view's id as cacheId, so the expected URL is built from
		// R.id.footer_search.
		assertEquals("http://www.audio-app.example/getsearch?cacheId=" + R.id.footer_search + "&client=1", loaded(main));
		main.findViewById(R.id.head_logo).performClick();
		assertEquals("http://www.audio-app.example/getindex?client=1", loaded(main));
		main.findViewById(R.id.head_record).performClick();
		assertEquals(RecordActivity.class.getName(), next(main));
		main.findViewById(R.id.head_myzone).performClick();
		assertEquals(MyMenuActivity.class.getName(), next(main));

		// logged out, downloads ask for the login page and call back
		BaseActivity.userid = null;
		// Logged out, the download tap loads the login page and stores DownActivity as the screen
		// to return to after login.
		main.findViewById(R.id.footer_down).performClick();
		assertEquals("http://www.audio-app.example/my/userslogin?callback=1&client=1", loaded(main));
		assertEquals(DownActivity.class, InfoCache.getCachemap("CALL_BACK_PAGE"));
		BaseActivity.userid = 7;
		main.findViewById(R.id.footer_down).performClick();
		assertEquals(DownActivity.class.getName(), next(main));
		// nothing to play: to the bookshelf
		main.findViewById(R.id.footer_play).performClick();
		// An empty play list shows this toast and loads the bookshelf, again tagged with the
		// bookshelf footer's id.
		assertEquals("播放列表为空，请进入书架选择专辑", ShadowToast.getTextOfLatestToast());
		assertEquals("http://www.audio-app.example/my/getbookshelf?cacheId=" + R.id.footer_bookshelf + "&client=1", loaded(main));

		// no network: the asset's error page, whose own start loads nothing more
		Host.network(null);
		WebView web = main.findViewById(R.id.bodyWebView);
		String shelf = loaded(main);
		// onPageStarted is called directly, as the WebView would; starting the error asset itself
		// must not load anything, so the last URL stays the shelf.
		shadowOf(web).getWebViewClient().onPageStarted(web, "file:///android_asset/html/no_intent.html", null);
		assertEquals(shelf, loaded(main));
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.audio-app.example/getindex?client=1", null);
		// Any other page started while offline is replaced by the error asset.
		assertEquals("file:///android_asset/html/no_intent.html", loaded(main));

		// Menu.FIRST + 1 opens CooperationActivity; Menu.FIRST is the exit item used in the exit
		// test.
		main.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		assertEquals(CooperationActivity.class.getName(), next(main));
	}

	@Test
	public void theWebBridgeReachesScreensAndTheServer() throws Exception {
		BaseActivity.userid = null;
		MainActivity main = open();
		// The bridge is fetched under the name the page's scripts use and called directly, as the
		// page would.
		BaseActivity.JavaScriptInterFace obj = (BaseActivity.JavaScriptInterFace) shadowOf((WebView) main.findViewById(R.id.bodyWebView)).getJavascriptInterface("obj");
		InfoCache.putCachemap("CALL_BACK_PAGE", DownActivity.class);
		// A numeric id logs the user in, opens the stored call-back screen and records a visit on
		// the server whose fwtype is dl.
		obj.loginSuc("7", "1");
		assertEquals(Integer.valueOf(7), BaseActivity.userid);
		assertEquals(DownActivity.class.getName(), next(main));
		// The visit arrives from another thread, so the check waits on the last recorded visit
		// instead of asserting at once.
		Host.waitFor(() -> !SiteServer.visits.isEmpty() && "dl".equals(SiteServer.visits.get(SiteServer.visits.size() - 1).get("fwtype")));
		// an id that is no number leaves the user logged out
		obj.loginSuc("abc", "1");
		assertNull(BaseActivity.userid);
		BaseActivity.userid = 7;

		// The page passes ids as strings; they arrive as int extras, here sid 101 and mid 1002.
		obj.play("101", "1002", "小王子", "");
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(101, play.getIntExtra("sid", 0));
		assertEquals(1002, play.getIntExtra("mid", 0));
		obj.downSpecialHeight("101", "h");
		Intent down = shadowOf(main).getNextStartedActivity();
		assertEquals(101, down.getIntExtra("sid", 0));
		assertEquals("h", down.getStringExtra("pz"));
		// downMp3 takes the track id first and the album id second; the track becomes the id extra
		// and pz is s.
		obj.downMp3("1002", "101");
		down = shadowOf(main).getNextStartedActivity();
		assertEquals(1002, down.getIntExtra("id", 0));
		assertEquals("s", down.getStringExtra("pz"));
		obj.fx("101");
		assertEquals(101, shadowOf(main).getNextStartedActivity().getIntExtra("id", 0));
		obj.goMyZone();
		assertEquals(MyMenuActivity.class.getName(), next(main));
		obj.godown();
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("method", 0));
		// reload posts its load, so the looper is run before the URL is read.
		obj.reload();
		Host.idle();
		assertTrue(loaded(main).startsWith("http://www.audio-app.example/getindex"));
		// The page's exit clears the user; the test goes on afterwards, so this path does not end
		// the process.
		obj.exit();
		assertNull(BaseActivity.userid);

		// a link to another site opens in the browser, away from the bridge; the site's own stay
		WebView web = main.findViewById(R.id.bodyWebView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// true means the client handled the link by starting an intent with that URL as data;
		// false lets the WebView load the site's own page.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.elsewhere.example/page"));
		assertEquals("http://www.elsewhere.example/page", shadowOf(main).getNextStartedActivity().getDataString());
		assertFalse(client.shouldOverrideUrlLoading(web, "http://www.audio-app.example/getsearch?client=1"));
	}

	/** Stands for the process's end: System.exit is caught instead of ending the tests. */
	static class Exited extends SecurityException {
	}

	@SuppressWarnings("removal")
	static void expectExit(Runnable exit) {
		// checkPermission allows everything, so the only change from having no manager is
		// checkExit.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Throwing here makes System.exit throw, and the exception unwinds out of the
				// dialog click into the catch below.
				throw new Exited();
			}
		});
		try {
			exit.run();
			// Reached only if the runnable returned normally, so a path that never calls
			// System.exit fails.
			throw new AssertionError("the process did not end");
		} catch (Exited e) {
			// ended
		} finally {
			// Removed in finally so a failed assertion cannot leave the manager in place for later
			// tests.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void exitFinishesEveryScreenAndStopsThePlayer() throws Exception {
		MainActivity main = open();
		// A second screen is open so the test can show that exit finishes every screen, not just
		// the one tapped.
		MyMenuActivity zone = Robolectric.buildActivity(MyMenuActivity.class).setup().get();
		main.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
		assertEquals("是否退出程序？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		expectExit(() -> {
			Host.answer(DialogInterface.BUTTON_POSITIVE);
		});
		// System.exit was intercepted, so these checks see only the steps that ran before it:
		// finishing, stopping MusicService and starting home.
		assertTrue(main.isFinishing());
		assertTrue(zone.isFinishing());
		assertEquals(MusicService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		Intent home = shadowOf(main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void aClosedScreenLeavesTheExitListAndHearsNoCalls() throws Exception {
		// destroy follows setup at once, so teardown alone must take the screen out of
		// BaseActivity.activitys.
		MainActivity closed = Robolectric.buildActivity(MainActivity.class).setup().destroy().get();
		assertFalse(BaseActivity.activitys.contains(closed));
		// playing is static and is reset in finally so later tests do not inherit it.
		MusicService.playing = true;
		try {
			TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
			// A ringing call while playing starts no service, so the destroyed screen's call
			// listener no longer acts.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		} finally {
			MusicService.playing = false;
		}
	}
}
