/*
 * Ordered playlist of Music entries with a cursor for stepping through them. addMusic records each
 * track in a map by mid and in a list of IDs whose order defines positions. index is the cursor,
 * currentID is the mid of the track last chosen, and oldMusic is the track at the cursor before
 * getCurrentPlay moved it. getCurrentPlay also publishes the chosen track into InfoCache under
 * "music".
 */
package org.jalnenex;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.dralafen.InfoCache;

public class MusicList implements Serializable {

	
	public static class Music implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 *  id
		 */
		public Integer mid;
		// 
		public String name;
		public String size;
		// 文件地址
		public String url;
		/**
		 * 解锁状态 true=解锁 false=锁
		 */
		public boolean exists = false;
		//当前播放长度
		public Integer currentLength;
		//时间
		public int mins;
		// 顺序
		public int serial;
		// 文件状态'0：未下载   1:下载完成  2:正在下载'
		public int status;
		// 文件地址
		public String path;
	}
	
	/**
	 * 列表ID
	 */
	public Integer id;
	// 标题
	public String sname;
	// 简介
	public String introduce;
	// 点赞数
	public String tj;
	// 识别号
	public String xh;
	// 封面
	public String cover;
	// 收藏数
	public String sc;
	//播放次数
	public String fx;
	//当前播放ID
	public Integer currentID;
	//HSIZE模式
	public boolean isHsize;
	//作者ID
	public String uid;
	public LinkedHashMap<Integer, Music> getMusics() {
		return musics;
	}
	
	public Music getOldMusic() {
		return oldMusic;
	}

	private  LinkedHashMap<Integer, Music> musics = new LinkedHashMap<Integer, Music>();
	private Vector<Integer> musicIds = new Vector<Integer>(); 
	public Music oldMusic = null;
	
	private static final long serialVersionUID = 5009694595052946210L;
	
	public int index = 0;
	/**
	 * Adding a track whose mid already exists replaces it in the map but appends its ID again, so
	 * size() counts it twice.
	 */
	public void addMusic(Music music) {
		musics.put(music.mid, music);
		musicIds.add(music.mid);
	}

	public int size() {
		return musicIds.size();
	}

	/**
	 * 设置当前
	 * @param index
	 */
	public Music getCurrent(int index) {
		Music music = null;
		int size = musicIds.size();
		// Only the upper bound is checked; an index at or past the size gives null.
		if (index < size) {
			music = musics.get(musicIds.get(index));
		}
		return music;
	}
	/**设置当前与上一个*/
	public Music getCurrentPlay(int index) {
		//如果有当前的那么需要保存
		oldMusic = getCurrent(this.index);
		//设置当前播放为 点击了的
		this.index = index;
		Music music = null;
		int size = musics.size();
		// When the index is out of range, the cursor still moves there, currentID keeps its old
		// value and null is stored in the cache.
		if (size > index) {
			music = getCurrent(index);
			currentID = music.mid;
		}
		// 设置当前
		InfoCache.putCachemap("music", music);
		return music;
	}

	/**
	 * 播放下一首
	 */
	public  Music nextMusic() {
		index++;
		Music music = null;
		int size = musicIds.size();
		if (size == 0) {
			return music;
		}
		// Wraps past the end: with 3 tracks at index 2, the increment gives 3, which resets to 0.
		if (index >= size) {
			index = 0;
		}
		music = musics.get(musicIds.get(index));
		if (music == null) {
			music = musics.get(musicIds.get(0));
		}
		currentID = music.mid;
		return music;
	}

	/**
	 * 删除音乐
	 * @param index
	 */
	public boolean removeMusic(int index) {
		Integer key = musicIds.get(index);
		musicIds.remove(index);
		musics.remove(key);
		// 当前播放的仍在列表中则定位到它，否则保留删除的位置
		int tempIndex = musicIds.indexOf(currentID);
		// Example: with IDs [5,8,9] and currentID 9, removing position 0 leaves [8,9], and the
		// cursor becomes 1, where 9 now sits.
		this.index = tempIndex != -1 ? tempIndex : index;
		return true;
	}

	/**
	 * 播放上一首
	 */
	public Music upMusic() {
		index--;
		Music music = null;
		int size = musicIds.size();
		if (size == 0) {
			return music;
		}
		// Wraps below the start: with 3 tracks at index 0, the decrement gives -1, which moves to
		// 2.
		if (index < 0) {
			index = size-1;
		}
		music = musics.get(musicIds.get(index));
		if (music == null) {
			music = musics.get(musicIds.get(0));
		}
		currentID = music.mid;
		return music;
	}

	public int getIndex() {
		return index;
	}

	
	/**
	 * 播放第一首
	 */
	public Music firstMusic() {
		index = 0;
		Music music = null;
		int size = musicIds.size();
		if (size == 0) {
			return music;
		}
		if (index < 0) {
			index = size-1;
		}
		music = musics.get(musicIds.get(index));
		if (music == null) {
			music = musics.get(musicIds.get(0));
		}
		currentID = music.mid;
		return music;
	}
	
}
