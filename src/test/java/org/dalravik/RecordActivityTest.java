/*
 * Drives the recording screens under Robolectric and runs the services by hand. Each test opens
 * RecordActivity, clicks its buttons, then calls Host.runServices and keeps the RecordService it
 * returns, so the private piece list and recorder can be read by reflection. Sound is faked by
 * writing bytes into the newest piece file, which lets the merged recording be checked byte for
 * byte. RecordService keeps its state in static fields, so host() resets them before every test.
 * Later tests walk FileSelect over a storage tree built for the test, and send an upload through
 * UploadRecordActivity to SiteServer, whose kept lists show what was posted.
 */
package org.dalravik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ixvito.RecordService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.utils.Config;

import site.SiteServer;

/** Record, choose a file, upload. */
@RunWith(HostRunner.class)
public class RecordActivityTest {
	/**
	 * The instance from the latest Host.runServices call. It is passed back in each time and
	 * replaced by the result, so the reflective reads of mp3s and medRecorder always use the
	 * latest instance returned.
	 */
	RecordService service;

	@Before
	public void host() throws Exception {
		Host.start();
		// These are statics on RecordService and outlive each test's activity and service objects.
		// Without this reset, a flag left true by an earlier test would carry into assertions such
		// as assertFalse(RecordService.recording).
		RecordService.recording = false;
		RecordService.isRecord = false;
		RecordService.recordTempMp3 = null;
	}

	private RecordActivity open() {
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
		// The services are run once the screen is built and before any click, and the returned
		// instance is kept in the field.
		service = Host.runServices(RecordService.class, service);
		return record;
	}

	/** What the microphone wrote into the newest piece, as the device's recorder would have. */
	private byte[] speak(String words) throws Exception {
		// The services are run first so that the piece started by the preceding click is already
		// in mp3s. With no piece in the list, get(size - 1) throws IndexOutOfBoundsException.
		service = Host.runServices(RecordService.class, service);
		List<File> pieces = ReflectionHelpers.getField(service, "mp3s");
		// These bytes replace the whole file. "HEADER" is 6 UTF-8 bytes, so speak("one") leaves a
		// 9-byte piece.
		byte[] data = ("HEADER" + words).getBytes("UTF-8");
		Files.write(pieces.get(pieces.size() - 1).toPath(), data);
		return data;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void recordPauseContinueAndSaveMergesThePieces() throws Exception {
		// an earlier recording took the first name
		new File(Config.getSDPath() + "record").mkdirs();
		Files.write(new File(Config.getSDPath() + "record/未命名1.mp3").toPath(), new byte[] { 1 });
		RecordActivity record = open();
		// The title is read before any click, so it comes from the files in the record folder when
		// the screen opened.
		assertEquals("未命名2", text(record, R.id.recordTitle));
		record.findViewById(R.id.startRecord).performClick();
		speak("one");
		// Waits until the clock label has left zero, so the first piece has run for a while before
		// the next click.
		Host.waitFor(() -> !"00:00:00".equals(text(record, R.id.timeText)));
		// A second click on the same button pauses. The service is run again so the static
		// recording flag reflects the pause.
		record.findViewById(R.id.startRecord).performClick();
		service = Host.runServices(RecordService.class, service);
		assertFalse(RecordService.recording);
		// A third click continues into a new piece instead of appending to the first, so mp3s
		// holds two files.
		record.findViewById(R.id.startRecord).performClick();
		speak("two");
		assertEquals(2, ((List<?>) ReflectionHelpers.getField(service, "mp3s")).size());

		// Upload moves on to UploadRecordActivity at once. The saved file is checked only after
		// the service has run again.
		record.findViewById(R.id.upload).performClick();
		assertEquals(UploadRecordActivity.class.getName(), shadowOf(record).getNextStartedActivity().getComponent().getClassName());
		service = Host.runServices(RecordService.class, service);
		// only the first piece keeps its 6-byte header
		File saved = new File(Config.getSDPath() + "record/未命名2.mp3");
		assertEquals(saved, RecordService.recordTempMp3);
		// "HEADERone" and "HEADERtwo" merge to 12 bytes, "HEADERonetwo": 9 bytes from the first
		// piece and the 3 after the header of the second.
		assertArrayEquals("HEADERonetwo".getBytes("UTF-8"), Files.readAllBytes(saved.toPath()));
		assertFalse(RecordService.recording);

		// the upload screen plays the recording, or asks before recording anew
		UploadRecordActivity upload = Robolectric.buildActivity(UploadRecordActivity.class).setup().get();
		upload.findViewById(R.id.play).performClick();
		Intent play = shadowOf(upload).getNextStartedActivity();
		// The play intent must point at the merged file's exact path.
		assertEquals(saved.getAbsolutePath(), play.getData().getPath());
		upload.findViewById(R.id.restart).performClick();
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("restart", shadowOf(upload).getNextStartedActivity().getStringExtra("key"));
	}

	@Test
	public void deleteAndBackAskFirstAndChooseFileOpensTheBrowser() throws Exception {
		RecordActivity record = open();
		record.findViewById(R.id.startRecord).performClick();
		speak("gone");
		// The File is taken before the delete, so its existence can be checked after the positive
		// answer and a service run.
		File piece = ((List<File>) ReflectionHelpers.getField(service, "mp3s")).get(0);
		record.findViewById(R.id.delete).performClick();
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		service = Host.runServices(RecordService.class, service);
		assertFalse(piece.exists());
		assertFalse(RecordService.isRecord);

		record.findViewById(R.id.startRecord).performClick();
		service = Host.runServices(RecordService.class, service);
		// A return of true means the screen took the back key. It shows a confirm dialog and does
		// not close, and it finishes only after the positive answer.
		assertTrue(record.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("正在录音是否确认退出录音？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(record.isFinishing());
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(record.isFinishing());

		// A fresh screen, because the previous one is finishing.
		record = open();
		record.findViewById(R.id.selectSdcard).performClick();
		assertEquals(FileSelect.class.getName(), shadowOf(record).getNextStartedActivity().getComponent().getClassName());

		// a recording with no sound in it yet saves as an empty file and goes on to the upload
		record.findViewById(R.id.startRecord).performClick();
		service = Host.runServices(RecordService.class, service);
		record.findViewById(R.id.upload).performClick();
		service = Host.runServices(RecordService.class, service);
		// File.length() is 0 for a missing file as well as an empty one, so existence is asserted
		// separately.
		assertEquals(0, RecordService.recordTempMp3.length());
		assertTrue(RecordService.recordTempMp3.exists());
		assertEquals(UploadRecordActivity.class.getName(), shadowOf(record).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewRecordingReleasesTheLastAndTheServiceEndsItsThread() throws Exception {
		// Threads already running RecordService.run, for example from earlier tests, form a
		// baseline. They are removed below so that only this test's new thread is watched.
		Set<Thread> others = Host.threadsIn("org.ixvito.RecordService.run");
		RecordActivity record = open();
		Set<Thread> progress = new HashSet<Thread>();
		// The service's thread may start after setup() returns, so the set is gathered again on
		// each poll until a new thread shows up.
		Host.waitFor(() -> {
			progress.addAll(Host.threadsIn("org.ixvito.RecordService.run"));
			progress.removeAll(others);
			return !progress.isEmpty();
		});
		record.findViewById(R.id.startRecord).performClick();
		service = Host.runServices(RecordService.class, service);
		// The first recorder is read before a second START_RECORD is sent straight to
		// onStartCommand. Its shadow then has to report it released.
		MediaRecorder first = ReflectionHelpers.getField(service, "medRecorder");
		service.onStartCommand(new Intent().putExtra(RecordService.KEY, RecordService.START_RECORD), 0, 1);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());

		service.onDestroy();
		// Any one of the new threads is picked. The wait ends only when it is no longer alive
		// after the hand-made onDestroy.
		Host.waitFor(() -> !progress.iterator().next().isAlive());
	}

	@Test
	public void theFileBrowserWalksFoldersAndPicksAnMp3() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// b_books is created before a_music but has to be listed right after it. The dot-folder
		// has to be left out.
		for (String dir : new String[] { "b_books", "a_music/inner", ".hidden" }) {
			new File(root, dir).mkdirs();
		}
		Files.write(new File(root, "a_music/song.mp3").toPath(), new byte[] { 1 });
		Files.write(new File(root, "a_music/notes.txt").toPath(), new byte[] { 1 });
		FileSelect select = Robolectric.buildActivity(FileSelect.class).setup().get();
		LinearLayout rows = select.findViewById(R.id.dataLayout);
		List<String> names = names(rows);
		// Adjacency is asserted instead of a fixed index, because other folders may already be in
		// the storage root. The message prints the listing on failure.
		assertTrue(names.toString(), names.indexOf("b_books") == names.indexOf("a_music") + 1);
		assertFalse(names.contains(".hidden"));

		// Opening a folder refills the same LinearLayout, so names(rows) is read again. The
		// expected list leaves out notes.txt.
		rows.getChildAt(names.indexOf("a_music")).performClick();
		assertEquals(Arrays.asList("inner", "song.mp3"), names(rows));
		select.findViewById(R.id.up).performClick();
		// Going up must give back exactly the first listing.
		assertEquals(names, names(rows));
		rows.getChildAt(names.indexOf("a_music")).performClick();
		// Row 1 is song.mp3, which is listed after the folder inner.
		rows.getChildAt(1).performClick();
		Intent upload = shadowOf(select).getNextStartedActivity();
		assertEquals(new File(root, "a_music/song.mp3").getAbsolutePath(), upload.getStringExtra("path"));
	}

	/**
	 * Collects each row's fileName text in order. A row without that view makes findViewById
	 * return null, and getText then throws.
	 */
	private static List<String> names(LinearLayout rows) {
		List<String> names = new ArrayList<String>();
		for (int x = 0; x < rows.getChildCount(); x++) {
			names.add(((TextView) rows.getChildAt(x).findViewById(R.id.fileName)).getText().toString());
		}
		return names;
	}

	@Test
	public void uploadChecksTheNameThenPostsTheFile() throws Exception {
		File mp3 = new File(Environment.getExternalStorageDirectory(), "故事.mp3");
		// The copied file's byte count is what SiteServer has to record as size. Its 200-second
		// duration is what the screen shows and posts as len.
		Files.copy(new File("stubs/data/audio/102-1.mp3").toPath(), mp3.toPath());
		// an earlier recording is still there, and stays out of this upload
		File recorded = new File(Config.getSDPath() + "record/未命名1.mp3");
		recorded.getParentFile().mkdirs();
		Files.write(recorded.toPath(), "HEADERearlier".getBytes("UTF-8"));
		// The 13 bytes of "HEADERearlier" differ from the copied mp3's length, so the size
		// assertion below would catch it if this file were posted instead.
		RecordService.recordTempMp3 = recorded;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadRecordActivity.class).putExtra("path", mp3.getAbsolutePath());
		// A one-element array lets the lambda store the activity, since a local captured by a
		// lambda must be effectively final.
		UploadRecordActivity[] opened = new UploadRecordActivity[1];
		// the category comes from the server off the main thread
		Host.tapWhileServerWaits(() -> {
			opened[0] = Robolectric.buildActivity(UploadRecordActivity.class, intent).setup().get();
			// idleFor advances the paused main looper by 400 ms, so posts delayed by up to that
			// much run.
			shadowOf(opened[0].getMainLooper()).idleFor(Duration.ofMillis(400));
		}, () -> "自娱自乐".equals(text(opened[0], R.id.cname)));
		UploadRecordActivity upload = opened[0];
		// 200 seconds shows as 03′20″: 200 / 60 = 3 minutes, and 200 % 60 = 20 seconds. The name
		// field starts as the file name without .mp3.
		assertEquals("时长：03′20″", text(upload, R.id.len));
		assertEquals("故事", text(upload, R.id.name));

		EditText name = upload.findViewById(R.id.name);
		name.setText("");
		upload.findViewById(R.id.upload).performClick();
		assertEquals("请输入专辑名", ShadowToast.getTextOfLatestToast());
		// 101 NUL chars, each replaced, give a 101-character name. The toast is read right after
		// the click, with no wait.
		name.setText(new String(new char[101]).replace('\0', '长'));
		upload.findViewById(R.id.upload).performClick();
		assertEquals("专辑名称太长", ShadowToast.getTextOfLatestToast());
		// This name is expected to be taken already, so the server's name check answers with the
		// exists message.
		name.setText("小王子");
		// the name is checked off the main thread
		Host.tapWhileServerWaits(() -> upload.findViewById(R.id.upload).performClick(),
				() -> "专辑名已存在".equals(ShadowToast.getTextOfLatestToast()));
		// SiteServer.upload adds to uploaded only after its own checks pass, so the list stays
		// empty for every refused name.
		assertTrue(SiteServer.uploaded.isEmpty());

		name.setText("我的故事");
		upload.findViewById(R.id.upload).performClick();
		Host.waitFor(() -> shadowOf(upload).peekNextStartedActivity() != null);
		assertEquals("我的故事", SiteServer.uploaded.get(0).get("name"));
		// SiteServer puts the byte count of the multipart "file" part into size, and it puts sid
		// in only when it keeps the upload as a new album.
		assertEquals(String.valueOf(mp3.length()), SiteServer.uploaded.get(0).get("size"));
		assertEquals("200", SiteServer.uploaded.get(0).get("len"));
		Host.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("http://www.audio-app.example/my/special?client=1", shadowOf(upload).getNextStartedActivity().getStringExtra("url"));
		assertNotEquals(null, SiteServer.uploaded.get(0).get("sid"));
		assertTrue(recorded.exists());
	}
}
