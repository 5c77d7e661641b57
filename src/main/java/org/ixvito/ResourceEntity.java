/*
 * Holds one download's record: its ids, file names and paths, download url, lengths, and finish
 * and stop flags. The class only stores values; nothing is checked or derived here. The download
 * code and the screens share one instance per track, so a change through a setter is seen by every
 * holder of that instance.
 */
package org.ixvito;

import android.os.Handler;

import org.beltevia.FinishLogo;
import org.beltevia.StopLogo;

/**
 * 下载资源实体: one track to download, as DBOpenHelper stores it in table ResourceEntity.
 * A new entry is 未完成 and START.
 */
public class ResourceEntity {
	/**
	 * DownLoadService.getResourceEntity looks a track up by this id. In the tests, the tracks of
	 * album 101 have ids 1001 upward, and id minus 1000 gives the track number.
	 */
	private int id;
	/**
	 * The album's id, the value passed as the sid extra, for example 101.
	 */
	private int sid;
	private int serial;
	private int mins;
	/**
	 * Name of the saved file under Config.getSDPath(), such as 小王子01.mp3 for the first track of
	 * album 101.
	 */
	private String filename;
	private String sname;
	private String path;
	private String downUrl;
	private String absolutePath;
	private long length;
	/**
	 * Bytes already on disk. A paused download resumes from this offset: after a stop at 20480 the
	 * file is 20480 bytes long, and the rest is appended after that point.
	 */
	private long seeklength;
	private FinishLogo finish = FinishLogo.未完成;
	private StopLogo stopLogo = StopLogo.START;
	/** 下载进度的句柄 */
	private Handler handler;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public int getSerial() {
		return serial;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}

	public int getMins() {
		return mins;
	}

	public void setMins(int mins) {
		this.mins = mins;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getSeeklength() {
		return seeklength;
	}

	public void setSeeklength(long seeklength) {
		this.seeklength = seeklength;
	}

	public FinishLogo getFinish() {
		return finish;
	}

	public void setFinish(FinishLogo finish) {
		this.finish = finish;
	}

	public StopLogo getStopLogo() {
		return stopLogo;
	}

	public void setStopLogo(StopLogo stopLogo) {
		this.stopLogo = stopLogo;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Replacing the handler while a download runs sends the later progress messages to the new
	 * one; the tests install one bound to the main looper.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
