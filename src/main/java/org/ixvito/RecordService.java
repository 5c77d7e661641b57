/*
 * A started service records microphone audio as a sequence of AMR-NB segment files, one per start
 * or continue command, kept in mp3s in recording order. Stop releases the recorder, delete removes
 * every segment, and merge concatenates the segments into one file under the SD card's record
 * directory. A progress thread adds 300 ms to recordlLength on each tick while recording is true
 * and broadcasts it with isRecord. Both flags are static and can be read from other classes.
 */
package org.ixvito;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.utils.Config;
import org.utils.Helper;
import org.utils.Utils;

public class RecordService extends Service implements Runnable {
    public static final int START_RECORD = 1;// 开始录音
    public static final int RESTART_RECORD = 2;// 重新录音
    public static final int DELETE_RECORD = 3;// 删除录音
    public static final int STOP = 4;// 停止录音
    public static final int GONO_RECORD = 5;// 继续录音
    public static final int MERGEMP3 = 6;// mp3文件合并
    public static final String KEY = "key";
    public static boolean recording = false;
    /**
     * Set true by start and continue and false only by delete, so it stays true after a stop.
     */
    public static boolean isRecord = false;
    protected MediaRecorder medRecorder;
    /**
     * Null until the first START_RECORD; createRecorder adds to it, so a continue before any start
     * ends in the catch below with the failure message.
     */
    protected Vector<File> mp3s = null;
    public static File recordTempMp3;
    /**
     * Elapsed milliseconds, reset only by START_RECORD, so continuing a recording keeps adding to
     * it.
     */
    public static int recordlLength = 0;
    private Thread progress;

    public void onCreate() {
	progress = new Thread(this);
	progress.start();// 开启一个线程发送广播，通知界面更新目前录音的进度
	super.onCreate();
    }

    @Override
    public void onDestroy() {
	// 打断休眠,进度线程随之结束
	progress.interrupt();
	super.onDestroy();
    }
    
    public void onStart(Intent intent, int startId) {
	int key = intent.getIntExtra(KEY, 0);
	try {
	    switch (key) {
	    case START_RECORD:// 开始录音
		if (medRecorder != null) {
		    medRecorder.release();
		    medRecorder = null;
		}
		// 删除历史存在的
		if (mp3s != null) {
		    for (File file : mp3s) {
			if (file.exists()) {
			    file.delete();
			}
		    }
		}
		mp3s = new Vector<File>();
		createRecorder();
		medRecorder.prepare();
		medRecorder.start();
		recording = true;
		isRecord = true;
		recordlLength = 0;
		break;
	    case DELETE_RECORD:// 删除录音
		if (medRecorder != null) {
		    medRecorder.release();
		    medRecorder = null;
		}
		// 删除历史存在的
		if (mp3s != null) {
		    for (File file : mp3s) {
			if (file.exists()) {
			    file.delete();
			}
		    }
		}
		recording = false;
		isRecord = false;
		break;
	    case STOP:// 停止录音
		if (medRecorder != null) {
		    try {
			medRecorder.stop();
		    } catch (RuntimeException e) {
			// 刚开始还没录到声音时stop会失败,这一段为空
		    }
		    medRecorder.release();
		    medRecorder = null;
		}
		recording = false;
		break;
	    case GONO_RECORD:// 继续录音
		if (medRecorder != null) {
		    medRecorder.stop();
		    medRecorder.release();
		    medRecorder = null;
		}
		// Opens a new segment file, leaving the earlier ones in mp3s for the merge.
		createRecorder();
		medRecorder.prepare();
		medRecorder.start();
		isRecord = true;
		recording = true;
		break;
	    case MERGEMP3:// 分片文件合并
		mergeMp3();
		break;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    Utils.showMsg("录音Service启动失败 key:" + key);
	}
	super.onStart(intent, startId);
    }
    
    /**
     * Segments are appended in order through a buffer sized by available(). The first existing
     * file is copied whole. Later ones skip their first 6 bytes, the length of the AMR-NB file
     * header, so the result has a single header. n counts only files that exist, so if the first
     * file is missing, the next one keeps its header. Errors are shown as a message, and the
     * finally block closes the output while ignoring any failure.
     */
    private void mergeMp3() {
	FileOutputStream fos = null;
	try {
	    recordTempMp3 = new File(Helper.getMaxFile(Config.getSDPath()
		    + "record"));
	    fos = new FileOutputStream(recordTempMp3);
	    if (mp3s != null) {
		int n = 0;
		for (File file : mp3s) {
		    if (file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			byte[] myByte = new byte[fis.available()];
			int length = myByte.length;
			if (n == 0) {
			    while (fis.read(myByte) > 0) {
				fos.write(myByte, 0, length);
			    }
			} else {
			    // 只有第一个文件保留文件头，其他的要舍弃前面的6个字节。
			    while (fis.read(myByte) > 0) {
				fos.write(myByte, 6, length - 6);
			    }
			}
			n++;
			fis.close();
		    }
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    Utils.showMsg("合并文件出现错误:" + e.getMessage());
	} finally {
	    try {
		fos.flush();
		fos.close();
	    } catch (Exception e) {
	    }
	}
    }
    
    private void createRecorder() throws IOException {
	medRecorder = new MediaRecorder();
	medRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	medRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
	medRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	// Each segment gets its own temp file, and the time in its name keeps successive names apart.
	File file = File.createTempFile("tempRecord"
		+ System.currentTimeMillis(), ".mp3");
	mp3s.add(file);
	// MediaRecorder needs the output file set after the output format and before prepare, which
	// the callers run next.
	medRecorder.setOutputFile(file.getAbsolutePath());
    }

    @Override
    public IBinder onBind(Intent arg0) {
	return null;
    }

    @Override
    public void run() {
	// Started from onCreate; the loop's only exit is the catch below.
	while (true) {
	    try {
		Thread.sleep(300);
		if (recording) {
		    // Adding 300 each tick approximates the elapsed milliseconds, so 10 ticks give 3000.
		    // The loop ends on an exception, such as the interrupt from onDestroy.
		    recordlLength += 300;
		    Intent it = new Intent("org.dalravik.record");
		    it.putExtra("isRecord", isRecord);
		    it.putExtra("recordlLength", recordlLength);
		    sendBroadcast(it);
		}
	    } catch (Exception e) {
		break;
	    }
	}
    }
}
