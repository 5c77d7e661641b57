/*
 * Tests the album screens reached from the player. Before each test, the host is started with a
 * WIFI network and the player is opened through PlayerActivityTest.open(101, 0). Each test opens a
 * screen with Host.open and acts on its views. It then checks what SiteServer recorded (collects,
 * reports, recommends, shares), the latest toast, the album cached under CACHE_PLAY, and the
 * extras of the next started intent. Taps that post to the server go through
 * Host.tapWhileServerWaits, paired with a condition that shows the screen has reacted.
 */
package org.dalravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.io.File;
import java.util.Map;

import org.dralafen.InfoCache;
import org.jalnenex.MusicList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.utils.Config;
import org.utils.Md5;

import site.SiteServer;

/** Album info, collectors, report, recommend, share and share by mail, from the player. */
@RunWith(HostRunner.class)
public class AlbumScreensTest {

	@Before
	public void album() throws Exception {
		Host.start();
		Host.network("WIFI");
		PlayerActivityTest.open(101, 0);
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
	 * screen has no view with that id.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void albumInfoShowsTheAlbumAndLeadsOn() throws Exception {
		PlayInfoActivity info = Host.open(PlayInfoActivity.class, new Intent());
		// The fields fill in only after the album's fetch returns, so the test waits for one
		// before reading the others.
		Host.waitFor(() -> "三国演义".equals(text(info, R.id.name1)));
		assertEquals("西游记", text(info, R.id.name));
		assertTrue(text(info, R.id.introduce).startsWith("简介：\n一个来自B612星球的小王子"));
		// The cover is cached under imageCache/, named by the MD5 of its url, so the test computes
		// the same name with Md5.
		String cover = Config.getSDPath() + "imageCache/" + Md5.getMD5Md5Instant().getMd5("http://www.audio-app.example/upload/cover/a101.png");
		// Compares lengths in a loop because the cover is written off the main thread; equal
		// lengths mean the whole file has arrived.
		Host.waitFor(() -> new File(cover).length() == new File("stubs/data/cover/a101.png").length());

		// The more button toggles: the first tap shows the full introduction and relabels the
		// button, and the second tap hides it again.
		info.findViewById(R.id.more_button).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.introduce_more).getVisibility());
		assertEquals("收起", text(info, R.id.more_button));
		info.findViewById(R.id.more_button).performClick();
		assertEquals(View.GONE, info.findViewById(R.id.introduce_more).getVisibility());

		// the collect waits for the server off the main thread
		Host.tapWhileServerWaits(() -> info.findViewById(R.id.user_collect).performClick(),
				() -> shadowOf(info).peekNextStartedActivity() != null);
		// The recorded collect pairs the user, 7, with album 101.
		assertTrue(SiteServer.collects.contains("7:101"));
		// Host.next hands back the next started intent of the screen, as the extras read from it
		// below show.
		Host.next(info, CollectActivity.class);
		info.findViewById(R.id.accusation).performClick();
		Host.next(info, AccusationActivity.class);
		info.findViewById(R.id.recommend).performClick();
		Host.next(info, RecommendActivity.class);
		info.findViewById(R.id.share).performClick();
		assertEquals(101, Host.next(info, ShareActivity.class).getIntExtra("id", 0));
		info.findViewById(R.id.ling).performClick();
		// The page address travels as the url extra, which MainActivity loads instead of its index
		// link.
		assertEquals("http://www.audio-app.example/getspecial?id=102&client=1", Host.next(info, MainActivity.class).getStringExtra("url"));

		// with no album cached the screen still comes back from the background
		InfoCache.putCachemap("CACHE_PLAY", null);
		// Pause, stop, restart and resume drive the screen's return from the background with
		// nothing cached. The step passes as long as none of those callbacks throws.
		Robolectric.buildActivity(PlayInfoActivity.class).setup().pause().stop().restart().resume();
	}

	@Test
	public void collectorsListTheAlbumsCollectedWithIt() throws Exception {
		// Seeds two collects by user 8, of albums 101 and 103. The rows follow that order: 小王子
		// first, 三国演义 second.
		SiteServer.collects.add("8:101");
		SiteServer.collects.add("8:103");
		CollectActivity collect = Host.open(CollectActivity.class, new Intent());
		LinearLayout rows = collect.findViewById(R.id.linearLayout);
		// The rows are added after the server answers, so the test waits for both before reading
		// them.
		Host.waitFor(() -> rows.getChildCount() == 2);
		assertEquals("小王子", ((TextView) rows.getChildAt(0).findViewById(R.id.special_name)).getText().toString());
		assertEquals("三国演义", ((TextView) rows.getChildAt(1).findViewById(R.id.special_name)).getText().toString());
		// Tapping the second row opens album 103's page.
		rows.getChildAt(1).performClick();
		assertEquals("http://www.audio-app.example/getspecial?id=103", Host.next(collect, MainActivity.class).getStringExtra("url"));
		collect.findViewById(R.id.into_c).performClick();
		assertEquals("http://www.audio-app.example/my/collect?client=1", Host.next(collect, MainActivity.class).getStringExtra("url"));
	}

	@Test
	public void aReportIsPostedWithItsTypeAndTheServersAnswerShown() throws Exception {
		AccusationActivity report = Host.open(AccusationActivity.class, new Intent());
		// With empty fields nothing is posted and only the toast appears.
		report.findViewById(R.id.send).performClick();
		Host.waitFor(() -> "标题和内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		report = Host.open(AccusationActivity.class, new Intent());
		((Spinner) report.findViewById(R.id.spinner)).setSelection(2);
		((EditText) report.findViewById(R.id.titleText)).setText("盗版");
		((EditText) report.findViewById(R.id.contentText)).setText("这是别人的作品");
		((CheckBox) report.findViewById(R.id.checkbox)).setChecked(true);
		// The effectively final copy lets the lambdas below use the screen, since report itself is
		// reassigned above.
		AccusationActivity sending = report;
		// the report is posted off the main thread
		Host.tapWhileServerWaits(() -> sending.findViewById(R.id.send).performClick(), () -> sending.isFinishing());
		Map<String, String> sent = SiteServer.reports.get(0);
		// Spinner position 2 is posted as type 2, the checked box as isAnonymous 1, and sid is the
		// album open in the player.
		assertEquals("2", sent.get("type"));
		assertEquals("1", sent.get("isAnonymous"));
		assertEquals("101", sent.get("sid"));
		assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
		assertTrue(report.isFinishing());
	}

	@Test
	public void aRecommendationNeedsStarsAndRaisesTheCount() throws Exception {
		RecommendActivity recommend = Host.open(RecommendActivity.class, new Intent());
		// With no star chosen, the recommendation is refused before anything reaches the server.
		recommend.findViewById(R.id.send).performClick();
		assertEquals("您还未评分，不能提交推荐。", ShadowToast.getTextOfLatestToast());
		assertTrue(SiteServer.recommends.isEmpty());

		// A tap on the field empties it, so the typed text replaces whatever it showed.
		recommend.findViewById(R.id.content).performClick();
		assertEquals("", text(recommend, R.id.content));
		((EditText) recommend.findViewById(R.id.content)).setText("好听");
		LinearLayout stars = recommend.findViewById(R.id.starLayout);
		// Clicking child 3 of the star row results in pf 3 in the post below.
		stars.getChildAt(3).performClick();
		// the recommendation is posted off the main thread
		Host.tapWhileServerWaits(() -> recommend.findViewById(R.id.send).performClick(), () -> recommend.isFinishing());
		assertEquals("3", SiteServer.recommends.get(0).get("pf"));
		assertEquals("好听", SiteServer.recommends.get(0).get("content"));
		// The success also raises the cached album's tj count, from nothing to 1.
		assertEquals("1", ((MusicList) InfoCache.getCachemap("CACHE_PLAY")).tj);
		assertEquals("推荐成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachShareChannelPostsItsType() throws Exception {
		ShareActivity share = Host.open(ShareActivity.class, new Intent().putExtra("id", 101));
		// Retries the mail tap until the album has loaded, because before that the started intent
		// lacks the name and id.
		Host.waitFor(() -> {
			share.findViewById(R.id.share_mail).performClick();
			Intent mail = shadowOf(share).getNextStartedActivity();
			return mail != null && "小王子".equals(mail.getStringExtra("name")) && "101".equals(mail.getStringExtra("id"));
		});
		share.findViewById(R.id.share_sina).performClick();
		assertTrue(shadowOf(share).getNextStartedActivity().getDataString().startsWith("http://service.weibo.com/share/share.php?url="));
		share.findViewById(R.id.share_tencent).performClick();
		assertTrue(shadowOf(share).getNextStartedActivity().getDataString().startsWith("http://share.v.t.qq.com/"));
		// sent is static, so it is cleared before the two WeChat taps, which record session and
		// then timeline.
		WXAPIFactory.sent.clear();
		share.findViewById(R.id.share_wechat).performClick();
		share.findViewById(R.id.share_pyq).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.sent.get(0).scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.sent.get(1).scene);
		assertTrue(((WXTextObject) WXAPIFactory.sent.get(0).message.mediaObject).text.contains("《小王子》"));
		// One post per tap after the mail tap, in tap order: share_sina, share_tencent,
		// share_wechat and share_pyq give 0, 1, 3 and 4. The mail tap only opens EmailActivity and
		// posts nothing here.
		String types = "";
		for (Map<String, String> sent : SiteServer.shares) {
			types += sent.get("type");
		}
		assertEquals("0134", types);
		// The cached album's fx count follows the four posts.
		assertEquals("4", ((MusicList) InfoCache.getCachemap("CACHE_PLAY")).fx);

		// the site out of reach: the share page still opens and the app goes on
		String site = ShareActivity.headUrl;
		// headUrl is static, so the finally block restores it and the tests that follow see the
		// working site again.
		ShareActivity.headUrl = "http://www.unreachable.example/";
		try {
			ShareActivity offline = Host.open(ShareActivity.class, new Intent().putExtra("id", 101));
			offline.findViewById(R.id.share_sina).performClick();
			assertTrue(shadowOf(offline).getNextStartedActivity().getDataString().startsWith("http://service.weibo.com/"));
		} finally {
			ShareActivity.headUrl = site;
		}
	}

	@Test
	public void mailSharingRefusesAWrongAddress() throws Exception {
		Intent intent = new Intent().putExtra("id", "101").putExtra("name", "小王子");
		EmailActivity mail = Host.open(EmailActivity.class, intent);
		((EditText) mail.findViewById(R.id.email)).setText("friend.example.com");
		mail.findViewById(R.id.send).performClick();
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		assertTrue(SiteServer.shares.isEmpty());
		((EditText) mail.findViewById(R.id.email)).setText("friend@example.com");
		// the mail is sent off the main thread
		Host.tapWhileServerWaits(() -> mail.findViewById(R.id.send).performClick(),
				() -> "邮件已发送".equals(ShadowToast.getTextOfLatestToast()));
		// Mail is share type 2, and the posted email is the address typed in.
		assertEquals("2", SiteServer.shares.get(0).get("type"));
		assertEquals("friend@example.com", SiteServer.shares.get(0).get("email"));
		assertTrue(mail.isFinishing());
	}
}
