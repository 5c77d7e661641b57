/*
 * Robolectric tests of the my-zone screen and the screens reached from it. They cover the login
 * redirect and the user's grade and photo from the stub server. They also cover the about screen's
 * update check and the paged help, index help and more screens. Each test begins from Host.start
 * on Wi-Fi; users are switched by setting BaseActivity.userid before a screen opens, and
 * Host.waitFor covers work done off the main thread.
 */
package org.dalravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.dralafen.InfoCache;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.utils.Config;
import org.utils.Md5;

import site.SiteServer;

/** My zone, about, more and help. */
@RunWith(HostRunner.class)
public class MyZoneTest {

	@Before
	public void host() throws Exception {
		Host.start();
		Host.network("WIFI");
	}

	@Test
	public void myZoneNeedsALoginThenShowsTheUserAndLeadsOn() throws Exception {
		// A user id of 0 counts as logged out: the screen sends MainActivity to the login page and
		// records itself as the call-back page.
		BaseActivity.userid = 0;
		MyMenuActivity zone = Host.open(MyMenuActivity.class, new Intent());
		assertEquals("http://www.audio.example/my/userslogin?callback=1&client=1", Host.next(zone, MainActivity.class).getStringExtra("url"));
		assertEquals(MyMenuActivity.class, InfoCache.getCachemap("CALL_BACK_PAGE"));

		BaseActivity.userid = 7;
		// User 7's grade, colour and photo come from the stub server, so each check below waits.
		MyMenuActivity user = Host.open(MyMenuActivity.class, new Intent());
		TextView grade = user.findViewById(R.id.gradeTextView);
		Host.waitFor(() -> "绿色会员".equals(grade.getText().toString()));
		// This grade sets the text colour rgb(81, 137, 0).
		assertEquals(Color.rgb(81, 137, 0), grade.getCurrentTextColor());
		// The photo is cached under imageCache on the storage path, named by the MD5 helper's
		// digest of its URL; the download is done when its length matches the stub image.
		File photo = new File(Config.getSDPath() + "imageCache/" + Md5.getMD5Md5Instant().getMd5("http://www.audio.example/upload/photo/u7.png"));
		Host.waitFor(() -> photo.length() == new File("stubs/data/photo/u7.png").length());
		// The decoded image must then reach the ImageView with an intrinsic width of 80.
		Host.waitFor(() -> ((ImageView) user.findViewById(R.id.user_photo)).getDrawable().getIntrinsicWidth() == 80);

		user.findViewById(R.id.myzone_collect).performClick();
		assertEquals("http://www.audio-site.example/my/collect?client=1", Host.next(user, MainActivity.class).getStringExtra("url"));
		user.findViewById(R.id.myzone_about).performClick();
		Host.next(user, CooperationActivity.class);
		user.findViewById(R.id.myzone_helper).performClick();
		// From my zone, help opens StartHelperActivity with source myzone.
		Intent help = Host.next(user, StartHelperActivity.class);
		assertEquals("myzone", help.getStringExtra("source"));

		// a white grade keeps the default colour
		BaseActivity.userid = 8;
		MyMenuActivity other = Host.open(MyMenuActivity.class, new Intent());
		TextView otherGrade = other.findViewById(R.id.gradeTextView);
		Host.waitFor(() -> "白色会员".equals(otherGrade.getText().toString()));
		assertEquals(((TextView) other.findViewById(R.id.myzone_title)).getCurrentTextColor(), otherGrade.getCurrentTextColor());

		// The exit button asks first; the positive answer ends the process, which expectExit
		// catches.
		other.findViewById(R.id.myzone_exit).performClick();
		MainActivityTest.expectExit(() -> Host.answer(DialogInterface.BUTTON_POSITIVE));
		assertTrue(other.isFinishing());
	}

	@Test
	public void helpFromMyZonePagesThroughTheAssetImages() throws Exception {
		Intent intent = new Intent().putExtra("source", "myzone").putExtra("key", "exit");
		StartHelperActivity help = Host.open(StartHelperActivity.class, intent);
		// With source myzone and key exit the pager holds 19 pages, and continue closes the
		// screen.
		assertEquals(19, ((ViewPager) help.findViewById(R.id.vPager)).getAdapter().getCount());
		help.findViewById(R.id.click_continue).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void aboutChecksTheVersionAndFollows() throws Exception {
		// the launch reads the app's version and goes on to its next screen
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// StartActivity starts its next screen off the main thread, hence the wait; that intent is
		// consumed so it is not taken for one from the about screen.
		Host.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
		shadowOf(start).getNextStartedActivity();
		CooperationActivity about = Host.open(CooperationActivity.class, new Intent());
		// the check waits for the server off the main thread
		Host.tapWhileServerWaits(() -> about.findViewById(R.id.checkupdate).performClick(),
				() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// With the server's version at 2.0 the check finds a newer release and asks in a dialog
		// naming V2.0.
		SiteServer.version = "2.0";
		about.findViewById(R.id.checkupdate).performClick();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("检测到有新版本_V2.0，建议更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		// Accepting leads, off the main thread, to an install intent with the package archive MIME
		// type.
		Host.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(about).getNextStartedActivity().getType());

		about.findViewById(R.id.help).performClick();
		// The about screen's help opens StartHelperActivity with key exit.
		assertEquals("exit", Host.next(about, StartHelperActivity.class).getStringExtra("key"));
		about.findViewById(R.id.follow_sina_weibo).performClick();
		assertEquals("http://weibo.com/audio_example", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void helpAsksAboutTheIndexHelpWhichLeadsToMore() throws Exception {
		HelperActivity help = Host.open(HelperActivity.class, new Intent());
		ViewPager pager = help.findViewById(R.id.vPager);
		// HelperActivity shows 5 pages; the button a on the last page, index 4, asks in a dialog
		// and, answered yes, opens IndexHelper.
		assertEquals(5, pager.getAdapter().getCount());
		// The adapter's own view list is read to reach the button on a page the pager is not
		// showing.
		List<?> pages = ((HelperActivity.MyPagerAdapter) pager.getAdapter()).mListViews;
		((android.view.View) pages.get(4)).findViewById(R.id.a).performClick();
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		Host.next(help, IndexHelper.class);

		IndexHelper index = Host.open(IndexHelper.class, new Intent());
		ViewPager indexPager = index.findViewById(R.id.vPager);
		// IndexHelper also uses HelperActivity.MyPagerAdapter; tapping its fourth page opens
		// MoreActivity.
		assertEquals(4, indexPager.getAdapter().getCount());
		((HelperActivity.MyPagerAdapter) indexPager.getAdapter()).mListViews.get(3).performClick();
		Host.next(index, MoreActivity.class);

		MoreActivity more = Host.open(MoreActivity.class, new Intent());
		assertEquals("file:///android_asset/html/more.html", shadowOf((WebView) more.findViewById(R.id.webview)).getLastLoadedUrl());
		// Button a opens MainActivity and closes More.
		more.findViewById(R.id.a).performClick();
		Host.next(more, MainActivity.class);
		assertTrue(more.isFinishing());
		// Opened with key exit, the return button closes More without starting any screen.
		more = Host.open(MoreActivity.class, new Intent().putExtra("key", "exit"));
		more.findViewById(R.id.return_c).performClick();
		assertTrue(more.isFinishing());
		assertEquals(null, shadowOf(more).getNextStartedActivity());
	}
}
