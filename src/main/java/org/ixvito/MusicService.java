/*
 * A started service plays tracks from the list cached under "CACHE_PLAY", steered by the integer
 * command in the "state" extra. Each track change first plays a short chime and waits half a
 * second. It then prepares the track on a new thread, from a local file when one exists and from
 * its url otherwise, and resumes at the track's saved second. A loop thread broadcasts position
 * and duration every 200 ms, and a receiver seeks by percentage. Listening positions are reported
 * through addHistory when a command arrives, a track completes or the service is destroyed.
 */
package org.ixvito;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.util.HashMap;

import org.dalravik.R;
import org.dralafen.InfoCache;
import org.jalnenex.MusicList;
import org.utils.Helper;
import org.utils.HttpUtils;
import org.utils.Utils;

@SuppressLint("UseSparseArrays")
public class MusicService extends Service implements Runnable {
	public static final String STATE = "state";
	public static final int PLAY = 1;
	public static final int PAUSE = 2;
	public static final int FIRST = 3;
	public static final int NEXT = 4;
	public static final int UP = 5;
	public static final int LAST = 6;
	public static final int PLAYING = 7;
	public static boolean isnexttz = false;
	/**
	 * Keyed by the allowed play_len values (0, 15, 30, 60), each mapped to the id of its radio
	 * button.
	 */
	public static HashMap<Integer, Integer> PLAY_LEN_MAP = null;
	private MediaPlayer player;
	private MediaPlayer playerDing;// 提示铃声声音
	private MusicList musicList;
	/**
	 * Keeps the progress loop in run() alive; onDestroy sets it false, which ends that loop after
	 * its current 200 ms tick.
	 */
	public static Boolean isRun = true;
	/**
	 * True only after onPrepared has started the current track; it is reset on each new track and
	 * on a playback error, and it guards every call that needs a prepared player.
	 */
	public boolean isPlayed = false;
	public static String pz = "s";
	public static String addType = "";
	public static boolean playing = false;//标志当前是否正在播放
	public static boolean loop = true;//播放完成后：true 播放下一首，false 重新播放当前歌曲
	//当前播放的时长      默认为0:表示无限播放没有时长限制
	//[0, 15, 30, 60]         
	public static int play_len = 0;
	/**
	 * Set false when a track change begins and true on the worker thread once the completion and
	 * error listeners are installed.
	 */
	public boolean startPlayEd = false;
	private SeekBarBroadcastReceiver seekbarBroadcast;
	static {
		PLAY_LEN_MAP = new HashMap<Integer, Integer>();
		PLAY_LEN_MAP.put(0, R.id.radio0);
		PLAY_LEN_MAP.put(30, R.id.radio30);
		PLAY_LEN_MAP.put(60, R.id.radio60);
		PLAY_LEN_MAP.put(15, R.id.radio15);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service is used only through startService commands.
		return null;
	}

	@Override
	public void onCreate() {
		seekbarBroadcast = new SeekBarBroadcastReceiver();
		IntentFilter filter = new IntentFilter("org.dalravik.seekbar");
		registerReceiver(seekbarBroadcast, filter);

		isRun = true;
		// isRun is set true just before, so a recreated service's loop does not exit at once on a
		// flag left false by an earlier onDestroy.
		new Thread(this).start();// 开启一个线程发送广播，通知进度条更新目前唱歌的进度
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Before any command, including pause, the position of the loaded track is reported with
		// the flag set.
		if (player != null) {
			addHistory(player.getCurrentPosition(), true);
		}
		// The list is read from the cache again on every command; with no list or no intent the
		// command is ignored.
		musicList = (MusicList) InfoCache.getCachemap("CACHE_PLAY");
		if (musicList != null && intent != null) {
			int state = intent.getIntExtra(MusicService.STATE, 0);
			int position = intent.getIntExtra("position", 0);
			switch (state) {
			case PLAY:// 播放
				playing = true;
				MusicList.Music current = musicList.getCurrentPlay(position);
				playMusic(current);
				break;
			case PAUSE:// 暂停
				playing = false;
				// 还没有准备好的歌曲时无可暂停
				if (isPlayed)
					player.pause();
				break;
			case FIRST:// 播放头一个

				break;
			case NEXT:// 下一首
				playing = true;
				isnexttz = true;
				playMusic(musicList.nextMusic());
				break;
			case UP:// 上一首
				playing = true;
				isnexttz = true;
				playMusic(musicList.upMusic());
				break;
			case LAST:// 最后一首

				break;
			case PLAYING:// 状态改为播放中
				playing = true;
				// This resumes the existing player once its track has been prepared. With no player
				// yet it starts the track at position; a track still preparing starts itself.
				if (isPlayed) {
					player.start();
				} else if (player == null) {
					MusicList.Music cnt = musicList.getCurrentPlay(position);
					playMusic(cnt);
				}

				break;
			default:
				break;
			}
			super.onStart(intent, startId);
		}
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			// Reported with no flag, unlike the reports made on a command or on completion.
			addHistory(player.getCurrentPosition());
			player.release();
			player = null;
		}
		if (playerDing != null) {
			playerDing.release();
			playerDing = null;
		}
		playing = false;
		isRun = false;
		unregisterReceiver(seekbarBroadcast);
		super.onDestroy();
	}

	// 添加历史记录
	public static void addHistory(int currentPosition, boolean... flag) {
		// 计算合理的歌曲长度
		MusicList.Music info = (MusicList.Music) InfoCache.getCachemap("music");
		if (info != null) {
			info.currentLength = currentPosition / 1000;// 根据歌曲长度计算出合理的歌曲长度
			HttpUtils.addHistory(info.currentLength, info.mid, flag);
		}
	}

	/**
	 * 先播放提示铃声，再在新线程中播放歌曲
	 * 
	 * @param music
	 */
	private void playMusic(final MusicList.Music music) {
		try {
			startPlayEd = false;
			if (music != null) {
				InfoCache.putCachemap("music", music);
				if (player != null) {
					player.stop();
					player.release();
					player = null;
				}
				isPlayed = false;
				player = new MediaPlayer();
				if (playerDing != null) {
					playerDing.stop();
					playerDing.release();
					playerDing = null;
				}
				playerDing = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setScreenOnWhilePlaying(true);

				AssetFileDescriptor afd = Helper.getFileDescriptor(
						MusicService.this, "ding/dingdong.mp3");
				playerDing.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				// MediaPlayer lets the caller close the descriptor once setDataSource has
				// returned.
				afd.close();
				playerDing.prepare();
				playerDing.start();
				Thread.sleep(500);

				new Thread(new Runnable() {
					public void run() {
						player.reset();
						try {
							// An empty path means streaming from url; a path is used only when it
							// names an existing file, otherwise the url is used.
							if (Helper.isNull(music.path)) {
								player.setDataSource(music.url);
							} else {
								File f = new File(music.path);
								if (f.isFile() && f.exists()) {
									player.setDataSource(music.path);
								} else {
									player.setDataSource(music.url);
								}
							}
							player.prepareAsync();
							player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								public void onPrepared(MediaPlayer mp) {
									mp.start();
									isPlayed = true;
									// Seeks only when the saved second is more than one second
									// before the end: a saved 95 with a 240000 ms duration gives
									// 96 < 240 and seeks to 95000 ms, while a saved 239 gives 240
									// < 240, so playback starts from the beginning.
									if (music.currentLength + 1 < player
											.getDuration() / 1000) {
										player.seekTo(music.currentLength * 1000);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// With loop set, the next track in the list plays; otherwise
									// the track at the list's current index is played again.
									addHistory(mp.getCurrentPosition(), true);
									if (loop) {
										isnexttz = true;
										playMusic(musicList.nextMusic());
									} else {
										playMusic(musicList
												.getCurrent(musicList.index));
									}

								}
							});
							player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mp,
										int what, int extra) {
									// The track stops here: the state and the progress say so,
									// and the error is shown. Returning true marks it as handled,
									// so MediaPlayer does not go on to call the completion listener.
									playing = false;
									isPlayed = false;
									Utils.showMsg("播放出错:" + what + "," + extra);
									return true;
								}
							});

							// 标志着可以开始获取进度条长度了
							startPlayEd = true;
						} catch (Exception e) {
							Utils.showMsg("getDuration:" + e.getMessage());
						}
					}
				}).start();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Utils.showMsg("播放文件有误:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * While a prepared track is playing, it sends position and total in milliseconds. Otherwise it
	 * sends stop=true, adding position and total only when a prepared player exists. An exception
	 * is printed and the loop continues.
	 */
	public void run() {
		while (isRun) {
			try {
				Thread.sleep(200);
				if(playing && player != null && isPlayed){
					int position = player.getCurrentPosition();
					int total = player.getDuration();
					Intent it = new Intent("org.dalravik.progress");
					it.putExtra("position", position);
					it.putExtra("total", total);
					sendBroadcast(it);
				}else{
					Intent it = new Intent("org.dalravik.progress");
					if (player != null && isPlayed) {// 获取当前播放进度
						int position = player.getCurrentPosition();
						int total = player.getDuration();
						it.putExtra("position", position);
						it.putExtra("total", total);
					}
					it.putExtra("stop", true);
					sendBroadcast(it);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class SeekBarBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 拖动进度条后的位置，取值 0-100
			int seekBarPosition = intent.getIntExtra("seekBarPosition", 0);
			try {
				// seekBarPosition is a percentage, so a 200000 ms track at 25 seeks to 50000 ms.
				// Multiplying before dividing keeps the precision. The player is started after the
				// seek, and a null player ends in the catch.
				int playTo = player.getDuration() * seekBarPosition / 100;
				player.seekTo(playTo);
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
