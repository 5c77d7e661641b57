/*
 * Robolectric tests of the player screen working with MusicService. The screen loads an album's
 * track list from the stub server and sends its commands as service intents. Host.runServices
 * delivers those intents, and the service plays each track through a MediaPlayer whose creation
 * the shadow's create listener records. Next, previous, list taps, quality, loop, the sleep timer,
 * calls, seek and volume are driven through the screen's views. Results are checked on the
 * recorded players, the cache, static MusicService fields and the server's saved play lengths.
 * Static service state outlives a test, so host resets it first.
 */
package org.dalravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.dralafen.InfoCache;
import org.ixvito.MusicService;
import org.jalnenex.MusicList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.utils.Helper;
import org.utils.HttpUtils;

import site.SiteServer;

@RunWith(HostRunner.class)
public class PlayerActivityTest {
	/**
	 * As the assertions show, tracks are served as album-number.mp3 under this path, with an h
	 * before .mp3 for high quality.
	 */
	static final String AUDIO = "http://www.audio-app.example/upload/audio/";
	/**
	 * Every MediaPlayer created since host ran, in creation order; tests read track players back
	 * from it by index.
	 */
	List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * One service instance kept across runServices calls, so later commands reach the service
	 * holding the current player.
	 */
	MusicService service;

	@Before
	public void host() throws Exception {
		// the progress threads of earlier tests' services end first
		MusicService.isRun = false;
		// 250 ms with isRun false gives older progress threads time to leave their loop before it
		// is set true again.
		Thread.sleep(250);
		MusicService.isRun = true;
		Host.start();
		Host.network("WIFI");
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// pz s is standard quality and play_len 0 is no sleep timer, the state the tests expect at
		// start.
		MusicService.pz = "s";
		MusicService.play_len = 0;
	}

	static PlayerActivity open(int sid, int mid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
		intent.putExtra("sid", sid).putExtra("mid", mid).putExtra("sname", "专辑");
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		// The list adapter is set once the album's tracks arrive, so open returns only with the
		// list filled.
		Host.waitFor(() -> ((ListView) player.findViewById(R.id.listView)).getAdapter() != null);
		return player;
	}

	/** The service takes the activity's commands; returns the track player that then plays. */
	private MediaPlayer play() throws Exception {
		int before = players.size();
		service = Host.runServices(MusicService.class, service);
		// Each play creates two players and the one before last is the track; it waits until that
		// one has started. With 3 players before, it waits for 5 and returns index 3.
		Host.waitFor(() -> players.size() >= before + 2
				&& shadowOf(players.get(players.size() - 2)).getState() == ShadowMediaPlayer.State.STARTED);
		return players.get(players.size() - 2);
	}

	private static void assertPlays(String path, MediaPlayer track) {
		// toDataSource turns the URL into the form the shadow stores, so both sides compare alike.
		assertEquals(DataSource.toDataSource(AUDIO + path), shadowOf(track).getDataSource());
	}

	@Test
	public void playsTheLastTrackFromItsSavedSecond() throws Exception {
		// History has track 1002 stopped at 30 s; opening album 101 with mid 0 resumes it, the
		// second row, index 1.
		HttpUtils.addHistory(30, 1002);
		open(101, 0);
		MediaPlayer track = play();
		assertPlays("101-2.mp3", track);
		// resumed at the saved second (the host's clock runs on while the test waits)
		assertEquals(30, track.getCurrentPosition() / 1000);
		assertEquals(1, ((MusicList) InfoCache.getCachemap("CACHE_PLAY")).getIndex());
	}

	@Test
	public void theListKeepsThePlayingTrackWhenAnotherGoesAndCanBeSaved() throws Exception {
		open(101, 1003);
		play();
		MusicList list = (MusicList) InfoCache.getCachemap("CACHE_PLAY");
		// Removing row 0, above the playing row, must shift the index so it still points at track
		// 1003.
		list.removeMusic(0);
		assertEquals(1003, list.getCurrent(list.getIndex()).mid.intValue());
		// Writing to an object stream throws if the list or anything it holds cannot be
		// serialized.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(list);
	}

	@Test
	public void nextAndPreviousWrapRoundAndSaveTheLengthPlayed() throws Exception {
		PlayerActivity activity = open(101, 1003);
		MediaPlayer track = play();
		assertPlays("101-3.mp3", track);
		// 42000 ms is saved as 42 s under the key 7:1003, user and track.
		shadowOf(track).setCurrentPosition(42000);
		// next from the last track, 1003, wraps to the first, 101-1.
		activity.findViewById(R.id.next).performClick();
		assertPlays("101-1.mp3", play());
		Host.waitFor(() -> Integer.valueOf(42).equals(SiteServer.playLengths.get("7:1003")));
		// up from the first wraps back to the last, and saves the length for 1001.
		activity.findViewById(R.id.up).performClick();
		assertPlays("101-3.mp3", play());
		// the length is saved for the track that was playing
		Host.waitFor(() -> SiteServer.playLengths.containsKey("7:1001"));
		// a tap on the list plays that row
		ListView list = activity.findViewById(R.id.listView);
		// Row 1 is the second track, 101-2.
		shadowOf(list).performItemClick(1);
		assertPlays("101-2.mp3", play());
	}

	@Test
	public void aPauseBeforeAnyTrackAndAPlayWhileTheNextPreparesAreSafe() throws Exception {
		open(101, 1001);
		// A separate service with no track loaded takes a PAUSE without failing and leaves playing
		// false.
		MusicService fresh = Robolectric.buildService(MusicService.class).create().get();
		fresh.onStartCommand(new Intent().putExtra("state", MusicService.PAUSE), 0, 1);
		assertFalse(MusicService.playing);

		play();
		// from here a player in the wrong state for a call fails the test
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		});
		// Commands go straight to the service so their timing is under the test's control: PLAYING
		// is sent while NEXT's new player is still preparing.
		service.onStartCommand(new Intent().putExtra("state", MusicService.NEXT), 0, 1);
		MediaPlayer next = players.get(players.size() - 2);
		// Polls real time without running the looper, so PLAYING arrives before preparation ends.
		while (shadowOf(next).getState() != ShadowMediaPlayer.State.PREPARING) {
			Thread.sleep(10);
		}
		service.onStartCommand(new Intent().putExtra("state", MusicService.PLAYING), 0, 1);
		Host.waitFor(() -> shadowOf(next).getState() == ShadowMediaPlayer.State.STARTED);
		assertPlays("101-2.mp3", next);
	}

	@Test
	public void destroyingTheServiceStopsItsPlayersProgressAndReceiver() throws Exception {
		open(101, 1001);
		MediaPlayer track = play();
		// onDestroy must end the track player, clear playing, drop every receiver of the service
		// or its nested classes, and let its progress thread leave run.
		service.onDestroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(track).getState());
		assertFalse(MusicService.playing);
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Nested and anonymous classes carry the service's name as a prefix, so this catches
			// their receivers too.
			assertFalse(wrapper.getBroadcastReceiver().getClass().getName().startsWith(MusicService.class.getName()));
		}
		Host.waitFor(() -> Host.threadsIn("org.ixvito.MusicService.run").isEmpty());
	}

	@Test
	public void theProgressReceiverIsHeldOnlyWhileTheScreenShows() throws Exception {
		int others = progressReceivers();
		// Built without an intent, since only the receiver count matters.
		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
		assertEquals(others + 1, progressReceivers());
		// Pausing and stopping must unregister the progress receiver; restarting and resuming
		// registers exactly one again.
		controller.pause().stop();
		assertEquals(others, progressReceivers());
		controller.restart().resume();
		assertEquals(others + 1, progressReceivers());
	}

	private static int progressReceivers() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Counts receivers of every component whose filter has the progress action, so others
			// is subtracted.
			if (wrapper.getIntentFilter().hasAction("org.dalravik.progress")) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void qualityFallsBackToStandardAndIsRefusedWithoutHighTracks() throws Exception {
		MusicService.pz = "h";
		// Album 102 has no high tracks: asking for h falls back to s with a toast, its 2 standard
		// tracks are listed, and the quality button then refuses.
		PlayerActivity activity = open(102, 0);
		assertEquals("没有高品质自动切换低品质", ShadowToast.getTextOfLatestToast());
		assertEquals("s", MusicService.pz);
		assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
		activity.findViewById(R.id.quality).performClick();
		assertEquals("该选集没有高品质", ShadowToast.getTextOfLatestToast());
		assertEquals("s", MusicService.pz);
	}

	@Test
	public void highQualityReloadsTheList() throws Exception {
		PlayerActivity activity = open(101, 0);
		play();
		// Album 101 has high tracks, so the button sets pz to h and a service start follows; the
		// first track then plays as 101-1h.
		activity.findViewById(R.id.quality).performClick();
		assertEquals("h", MusicService.pz);
		Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		assertPlays("101-1h.mp3", play());
	}

	@Test
	public void loopModeIsSavedAndOneTrackLoopReplaysIt() throws Exception {
		PlayerActivity activity = open(101, 1002);
		MediaPlayer track = play();
		// The first tap saves loop as 1 while MusicService.loop stays false.
		activity.findViewById(R.id.loop).performClick();
		assertEquals("1", Helper.getValue("loop", activity));
		assertFalse(MusicService.loop);
		int before = players.size();
		// With loop false, completion replays the same track: two new players, the first at index
		// before playing 101-2 again.
		shadowOf(track).invokeCompletionListener();
		Host.waitFor(() -> players.size() == before + 2);
		Host.waitFor(() -> shadowOf(players.get(before)).getState() == ShadowMediaPlayer.State.STARTED);
		assertPlays("101-2.mp3", players.get(before));

		activity.findViewById(R.id.loop).performClick();
		assertTrue(MusicService.loop);
		// The second tap sets loop true, and completion now moves on to the next track, 101-3.
		shadowOf(players.get(before)).invokeCompletionListener();
		Host.waitFor(() -> players.size() == before + 4);
		Host.waitFor(() -> shadowOf(players.get(before + 2)).getState() == ShadowMediaPlayer.State.STARTED);
		assertPlays("101-3.mp3", players.get(before + 2));
	}

	@Test
	public void timerCallSeekAndVolumeControlThePlayer() throws Exception {
		PlayerActivity activity = open(101, 1001);
		MediaPlayer track = play();
		// sleep timer 15 minutes
		activity.findViewById(R.id.soundImg).performClick();
		// soundImg opens the timer choices; radio15 and sure set play_len to 15, store a Timer in
		// the cache and light the icon.
		activity.findViewById(R.id.radio15).performClick();
		activity.findViewById(R.id.sure_sound).performClick();
		assertEquals(15, MusicService.play_len);
		assertNotNull(InfoCache.getCachemap("Timer"));
		assertEquals(R.drawable.timing_c2, shadowOf(((ImageView) activity.findViewById(R.id.soundImg)).getDrawable()).getCreatedFromResId());
		// off: the countdown is cancelled, so it can take no task, and the icon is unlit
		Timer timer = (Timer) InfoCache.getCachemap("Timer");
		activity.findViewById(R.id.soundImg).performClick();
		activity.findViewById(R.id.radio0).performClick();
		activity.findViewById(R.id.sure_sound).performClick();
		assertEquals(0, MusicService.play_len);
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 1));
		assertEquals(R.drawable.timing_c, shadowOf(((ImageView) activity.findViewById(R.id.soundImg)).getDrawable()).getCreatedFromResId());

		// a phone call pauses, hanging up resumes
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// Call state changes are turned into service commands, so they are delivered before the
		// player's state is read.
		service = Host.runServices(MusicService.class, service);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(track).getState());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		service = Host.runServices(MusicService.class, service);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(track).getState());

		// progress and time labels follow the player, here paused at 50 s
		activity.findViewById(R.id.playing).performClick();
		service = Host.runServices(MusicService.class, service);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(track).getState());
		shadowOf(track).setCurrentPosition(50000);
		Host.waitFor(() -> "00:50".equals(((TextView) activity.findViewById(R.id.currentPosition)).getText().toString()));
		// From the 200000 ms length set in Host.start: 03:20 in all, and 50 of 200 s is 25 of 100
		// on the bar.
		assertEquals("03:20", ((TextView) activity.findViewById(R.id.duration)).getText().toString());
		assertEquals(25, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());

		// the seek bar moves the player
		SeekBar seekBar = activity.findViewById(R.id.seekBar);
		// 75 of 100 at 200 s is 150 s; the seek happens only when tracking stops, so the listener
		// is called by hand.
		seekBar.setProgress(75);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		Host.idle();
		assertEquals(150, track.getCurrentPosition() / 1000);

		// the volume bar sets the stream's volume
		SeekBar volume = activity.findViewById(R.id.volumeBar);
		// Volume bar progress maps one to one onto the music stream's volume, 3 here.
		volume.setProgress(3);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
