/*
 * Tests the download screen against SiteServer and the shared DownLoadService instance. It covers
 * queuing an album's tracks, saving them under Config.getSDPath(), listing them on the finished
 * tab and playing them offline. Off WIFI a dialog asks first, and at most three tracks run at
 * once. A paused track resumes from its saved offset, repeated pause and start fetches each track
 * once, losing WIFI stops everything, and tasks, tracks and albums can be deleted. The service,
 * isStart and current_net are static, so host() resets them before each test. Holding the
 * SiteServer class lock keeps answers back, so the test can act while downloads are in flight.
 */
package org.dalravik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.beltevia.StopLogo;
import org.ixvito.DBOpenHelper;
import org.ixvito.DownLoadService;
import org.ixvito.MusicService;
import org.ixvito.ResourceEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.peldetra.MyDialog;
import org.rallazo.DownOverListAdapter;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.utils.Config;
import org.utils.Helper;

import site.SiteServer;

@RunWith(HostRunner.class)
public class DownActivityTest {
	/**
	 * The same instance in every test; service.clear() in host() empties what an earlier test
	 * left.
	 */
	DownLoadService service = DownLoadService.getInstance();

	@Before
	public void host() throws Exception {
		Host.start();
		service.clear();
		// The WIFI-loss test sees this static flag turn false, so it is set back before each test.
		DownLoadService.isStart = true;
		// Blanks the network type left behind by the previous test.
		Helper.current_net = "";
	}

	private static DownActivity open(Intent intent) throws Exception {
		// setClass makes any intent, even an empty one, target DownActivity.
		intent.setClass(RuntimeEnvironment.getApplication(), DownActivity.class);
		DownActivity down = Robolectric.buildActivity(DownActivity.class, intent).setup().get();
		// Returns only once no loading dialog shows, so the fetched tracks are on screen.
		Host.waitFor(() -> !loading());
		return down;
	}

	/** The loading dialog shows while the fetch runs off the main thread. */
	private static boolean loading() {
		// getShownDialogs keeps every dialog ever shown, so isShowing separates the live loading
		// dialog from dismissed ones.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof MyDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * pz is passed on as given. The tests use s and h, and with h the served files are the h
	 * versions such as 101-1h.mp3.
	 */
	private static DownActivity album(int sid, String pz) throws Exception {
		return open(new Intent().putExtra("sid", sid).putExtra("pz", pz));
	}

	private static File saved(String name) {
		return new File(Config.getSDPath() + name);
	}

	private static void assertSameFile(String served, String name) throws Exception {
		// A byte-for-byte comparison of the served file with the one saved under
		// Config.getSDPath().
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/audio/" + served).toPath()), Files.readAllBytes(saved(name).toPath()));
	}

	private static int unfinished() {
		// A fresh helper is opened and closed on each call, because Host.waitFor conditions call
		// this repeatedly.
		DBOpenHelper db = new DBOpenHelper(RuntimeEnvironment.getApplication());
		int count = db.queryNoDownCount();
		db.close();
		return count;
	}

	private static String text(DownActivity down, int id) {
		return ((TextView) down.findViewById(id)).getText().toString();
	}

	@Test
	public void anAlbumDownloadsShowsOnTheDownloadedTabAndPlaysOffline() throws Exception {
		// On WIFI the non-wifi question is never asked, so the download starts at once.
		Host.network("WIFI");
		// the album is fetched off the main thread: the loading dialog shows until the server answers
		DownActivity[] opened = new DownActivity[1];
		Host.tapWhileServerWaits(() -> {
			opened[0] = Robolectric.buildActivity(DownActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), DownActivity.class).putExtra("sid", 101).putExtra("pz", "s")).setup().get();
			shadowOf(opened[0].getMainLooper()).idleFor(Duration.ofMillis(300));
		}, () -> !loading());
		DownActivity down = opened[0];
		// Waits for both the database and the service's running list, since either can lag behind
		// the other.
		Host.waitFor(() -> unfinished() == 0 && service.getDowningResources().isEmpty());
		assertSameFile("101-1.mp3", "小王子01.mp3");
		assertSameFile("101-3.mp3", "小王子03.mp3");
		// Finished tracks leave the in-progress rows.
		Host.waitFor(() -> ((LinearLayout) down.findViewById(R.id.linerLayout)).getChildCount() == 0);
		// One finished album is counted, and the unfinished count is hidden because it is zero.
		assertEquals("1", text(down, R.id.down_finsh_count));
		assertEquals(View.GONE, down.findViewById(R.id.down_no_finsh_count).getVisibility());

		down.findViewById(R.id.downFinish).performClick();
		ExpandableListView list = down.findViewById(R.id.downover);
		DownOverListAdapter adapter = (DownOverListAdapter) list.getExpandableListAdapter();
		assertEquals("小王子", adapter.getGroup(0).name);
		View group = adapter.getGroupView(0, false, null, list);
		// newc marks an album that has not been played yet; the final check shows it gone once a
		// track plays.
		assertEquals(View.VISIBLE, group.findViewById(R.id.newc).getVisibility());
		assertEquals(3, adapter.getChildrenCount(0));
		// asked again, as each layout pass asks, the album still holds its three tracks
		assertEquals(3, adapter.getChildrenCount(0));
		assertEquals(3, adapter.getGroup(0).resources.size());
		adapter.getChildView(0, 0, false, null, list).findViewById(R.id.down).performClick();
		Intent play = shadowOf(down).getNextStartedActivity();
		// A finished track plays from the download list, flagged by addtype download.
		assertEquals("download", play.getStringExtra("addtype"));

		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records each MediaPlayer as it is created, so the test can read its data source and
		// state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
		Host.waitFor(() -> ((ListView) player.findViewById(R.id.listView)).getAdapter() != null);
		ListView tracks = player.findViewById(R.id.listView);
		assertEquals(3, tracks.getAdapter().getCount());
		// the size of the saved file, 12225 bytes
		assertEquals("0.01", ((TextView) tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.size)).getText().toString());
		Host.runServices(MusicService.class, null);
		Host.waitFor(() -> players.size() == 2 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
		// The player reads the saved file's path rather than a url, which is what playing offline
		// means here.
		assertEquals(DataSource.toDataSource(saved("小王子01.mp3").getAbsolutePath()), shadowOf(players.get(0)).getDataSource());
		// played: no longer new
		assertEquals(0, new DBOpenHelper(player).queryDownSpecialCount());
	}

	@Test
	public void offWifiItAsksAndDownloadsThreeAtATime() throws Exception {
		Host.network("MOBILE");
		album(101, "s");
		assertEquals("是否在非wifi环境下载？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Declining keeps the tracks queued, but none of them runs.
		Host.answer(DialogInterface.BUTTON_NEGATIVE);
		DownActivity down = open(new Intent().putExtra("id", 1011).putExtra("sid", 102).putExtra("pz", "s"));
		Host.answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(service.getDowningResources().isEmpty());
		// Album 101's three tracks plus the single track 1011 of album 102 make 4 rows.
		assertEquals("4", text(down, R.id.down_no_finsh_count));
		assertEquals(4, ((LinearLayout) down.findViewById(R.id.linerLayout)).getChildCount());

		synchronized (SiteServer.class) { // the server holds every answer for now
			down.findViewById(R.id.all_pause).performClick();
			// The first tap pauses all and relabels the button; the second starts all again.
			assertEquals("全部开始", text(down, R.id.all_pause));
			down.findViewById(R.id.all_pause).performClick();
			// Four are queued, but only three run while their answers are held; the fourth waits
			// its turn.
			assertEquals(3, service.getDowningResources().size());
		}
		// Once the lock is released, every track finishes, including the one that waited.
		Host.waitFor(() -> unfinished() == 0);
		assertSameFile("102-1.mp3", "西游记01.mp3");
	}

	@Test
	public void aPausedDownloadResumesFromItsSavedOffset() throws Exception {
		Host.network("MOBILE");
		DownActivity down = album(101, "h");
		LinearLayout rows = down.findViewById(R.id.linerLayout);
		ResourceEntity first = service.getResourceEntity(1001);
		synchronized (SiteServer.class) {
			// Accepting the mobile download and then stopping the first row both happen before the
			// server answers.
			Host.answer(DialogInterface.BUTTON_POSITIVE);
			rows.getChildAt(0).findViewById(R.id.stop).performClick();
			assertEquals(StopLogo.STOP, first.getStopLogo());
		}
		// the paused one stops after its first 20 KB, the others finish
		Host.waitFor(() -> unfinished() == 1 && service.getDowningResources().isEmpty());
		// The saved offset equals the file's length on disk, and the resume starts from it.
		assertEquals(20480, first.getSeeklength());
		assertEquals(20480, saved("小王子01.mp3").length());

		// the progress reaches a screen's handler on the screen's thread
		Set<Thread> progressThreads = ConcurrentHashMap.newKeySet();
		// A handler bound to the main looper; its messages run only when that looper is idled.
		first.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				progressThreads.add(Thread.currentThread());
			}
		});
		// The second tap resumes the track, and the mobile question is answered yes again.
		rows.getChildAt(0).findViewById(R.id.stop).performClick();
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		Host.waitFor(() -> unfinished() == 0);
		// The whole file matches, so the resumed bytes were appended after offset 20480 rather
		// than written again from the start.
		assertSameFile("101-1h.mp3", "小王子01.mp3");
		Host.idle();
		// Only the main thread handled progress, so the download thread posted through the handler
		// instead of calling it directly.
		assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), progressThreads);
	}

	@Test
	public void pausingAllAndStartingAgainAtOnceDownloadsEachTrackOnce() throws Exception {
		Host.network("MOBILE");
		DownActivity down = album(101, "h");
		Host.answer(DialogInterface.BUTTON_NEGATIVE);
		// Copied, so the tracks can still be checked after the service's list changes.
		List<ResourceEntity> tracks = new ArrayList<ResourceEntity>(service.getResources());
		synchronized (SiteServer.class) { // the downloads wait on the server meanwhile
			// Eight taps, an even number, end in the started state after four pause-and-start
			// rounds.
			for (int x = 0; x < 8; x++) { // pause all and start all again, four times over
				down.findViewById(R.id.all_pause).performClick();
			}
		}
		Host.waitFor(() -> unfinished() == 0 && service.getDowningResources().isEmpty());
		for (ResourceEntity track : tracks) {
			// Every track ends at the same offset and matches its served file byte for byte, so no
			// bytes were written twice. Id 1001 maps to 101-1h.mp3.
			assertEquals(48483, track.getSeeklength());
			assertSameFile("101-" + (track.getId() - 1000) + "h.mp3", track.getFilename());
		}
	}

	@Test
	public void losingWifiStopsTheDownloads() throws Exception {
		Host.network("MOBILE");
		album(101, "h");
		Host.answer(DialogInterface.BUTTON_NEGATIVE);
		Host.network("WIFI");
		DownActivity down;
		synchronized (SiteServer.class) {
			// Opened with an empty intent, the screen lists the tracks already queued.
			down = open(new Intent());
			down.findViewById(R.id.all_pause).performClick();
			down.findViewById(R.id.all_pause).performClick();
			assertEquals(3, service.getDowningResources().size());
			// The network drops to MOBILE while all three downloads still wait on the server.
			Host.network("MOBILE");
		}
		assertFalse(DownLoadService.isStart);
		Host.waitFor(() -> service.getDowningResources().isEmpty());
		// A short real pause so any late write would land before the rows are counted.
		Thread.sleep(200);
		// All three tracks of the album stay unfinished and marked STOP.
		assertEquals(3, unfinished());
		for (ResourceEntity entity : service.getResources()) {
			assertEquals(StopLogo.STOP, entity.getStopLogo());
		}
	}

	@Test
	public void deletingATaskAllTasksATrackOrAnAlbum() throws Exception {
		Host.network("MOBILE");
		DownActivity down = album(101, "s");
		Host.answer(DialogInterface.BUTTON_NEGATIVE);
		LinearLayout rows = down.findViewById(R.id.linerLayout);
		rows.getChildAt(0).findViewById(R.id.delete).performClick();
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming the delete removes the row, the queued task and its count together.
		assertEquals(2, rows.getChildCount());
		assertEquals("2", text(down, R.id.down_no_finsh_count));
		assertEquals(2, service.getResources().size());
		down.findViewById(R.id.all_delete).performClick();
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows.getChildCount());
		assertEquals(0, unfinished());
		assertTrue(service.getResources().isEmpty());

		Host.network("WIFI");
		down = album(102, "s");
		Host.waitFor(() -> unfinished() == 0 && service.getDowningResources().isEmpty());
		down.findViewById(R.id.downFinish).performClick();
		ExpandableListView list = down.findViewById(R.id.downover);
		DownOverListAdapter adapter = (DownOverListAdapter) list.getExpandableListAdapter();
		// Album 102 fetched with s has two tracks.
		assertEquals(2, adapter.getChildrenCount(0));
		adapter.getChildView(0, 0, false, null, list).findViewById(R.id.delete).performClick();
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(saved("西游记01.mp3").exists());
		assertEquals(1, adapter.getChildrenCount(0));

		// a long press on the album deletes it whole
		View group = adapter.getGroupView(0, false, null, list);
		// Packed position of group 0, with 102, the album's id, as the row id.
		ContextMenu.ContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(group,
				ExpandableListView.getPackedPositionForGroup(0), 102);
		down.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, adapter.getGroupCount());
		assertFalse(saved("西游记02.mp3").exists());
		// The ResourceEntity table is empty too, so the database matches the empty list.
		List<Map<String, Object>> rowsLeft = new DBOpenHelper(down).query("select * from ResourceEntity");
		assertTrue(rowsLeft.isEmpty());
	}
}
