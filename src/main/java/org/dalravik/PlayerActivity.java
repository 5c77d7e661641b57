/*
 * Plays a series of audio tracks through MusicService and shows their progress. onCreate loads a
 * list by the "sid" extra, or reuses the list cached in InfoCache under "CACHE_PLAY". A loaded
 * list comes in the background, from the local database for downloaded items or from a web query.
 * initListView then picks the track, sends the service a PLAY intent with its position and fills
 * the list. While the activity is started, progress broadcasts refresh the time texts, seek bar,
 * title and play icon, and a seek goes back out as a broadcast. Quality, loop mode, sleep length
 * and play state sit in static MusicService fields and InfoCache entries, so the service and other
 * screens share them.
 */
package org.dalravik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.rallazo.MusicAdapter;
import org.apache.http.message.BasicNameValuePair;
import org.soldelia.AsyncTaskDao;
import org.soldelia.AsyncTaskManager;
import org.dralafen.InfoCache;
import org.jalnenex.MusicList;
import org.beltevia.FinishLogo;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ixvito.DBOpenHelper;
import org.ixvito.MusicService;
import org.utils.Helper;
import org.utils.HttpUtils;
import org.utils.Utils;

public class PlayerActivity extends BaseActivity {
	
	/**
	 * onCreate builds the screen only while this is true; it starts true and nothing in this class
	 * changes it.
	 */
	public boolean flag = true;
	/**
	 * 已经播放的时长
	 */
	static int playCurrentLength = 0;
	protected TextView currentPositionTextView = null;
	protected TextView durationTextView = null;
	protected SeekBar seekBar = null;
	MusicAdapter musicAdapter;
	protected ImageView playImageView;
	protected ImageView loopImageView;
	protected TextView titleTextView;
	protected TextView currentPlayTitle;
	protected ListView listView;
	protected BroadcastReceiver receiver;
	ImageView volumeView = null;
	SeekBar volumeBar = null;
	protected AudioManager am = null;
	LinearLayout volumeControlLayout;
	boolean isMusic = false;

	protected ImageView soundImg;
	protected LinearLayout soundOut;
	RadioButton radio0View;
	RadioButton radio15View;
	RadioButton radio30View;
	RadioButton radio60View;
	RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (flag) {
			setContentView(R.layout.activity_player);
			findView();
			// Without a network the views are still wired by findView above, but no list is loaded
			// or played.
			if (!Helper.isHaveInternet()) {
				showToast("无法连接网络,可能影响您正常在线播放");
				return;
			}
			Intent intent = getIntent();
			// A zero sid, the default when the extra is absent, means reuse the cached list and
			// show it without starting playback.
			int sid = intent.getIntExtra("sid", 0);
			int mid = intent.getIntExtra("mid", 0);
			String sname = intent.getStringExtra("sname");
			String addType = intent.getStringExtra("addtype");
			// Kept statically so the quality toggle can reload the list with the same add type.
			MusicService.addType=addType;
			if (sid != 0) {
				loadPlayList(sid, mid, sname, addType);
			} else {
				musicList = (MusicList) InfoCache.getCachemap("CACHE_PLAY");
				initListView(thisActivity, musicList, mid, false);
			}
		}
	}

	/**
	 * Written by the background task and read by onPostExecute and the click handlers; the quality
	 * toggle also replaces it from the cache.
	 */
	MusicList musicList;

	/**
	 * The dialog opened here is closed by initListView once the result arrives and a list exists.
	 */
	protected void loadPlayList(final int sid, final int mid, final String sname, final String addType) {
		showDialog("消息", "正在努力加载数据...");
		AsyncTaskManager.addTaskDao(new AsyncTaskDao() {
			
			// Set only when an empty high-quality list forces the retry at low quality, so
			// onPostExecute can tell the user.
			private boolean isCut=false;
			@Override
			public Object doInBackground(Object... params) {
				// Id of the track to start; 0 lets initListView pick the first track with status
				// 1, or else the first row.
				int mmid = 0;
				if ("download".equals(addType)) {
					musicList = new MusicList();
					InfoCache.putCachemap("CACHE_PLAY", musicList);
					InfoCache.putCachemap("CACHE_PLAY_NAME", sname);
					musicList.sname = sname;
					// Only finished downloads of this sid match; the finish value is the enum
					// constant's ordinal, so reordering that enum changes which rows are read.
					final String sql = "select * from ResourceEntity where sid=? and finish="
							+ FinishLogo.完成.ordinal();
					DBOpenHelper dbOpenHelper = new DBOpenHelper(getApplicationContext());
					List<Map<String, Object>> datas = dbOpenHelper.query(sql, String.valueOf(sid));
					// 设置为播放状态
					dbOpenHelper.updateIsPlayed(sid);
					dbOpenHelper.close();
					if (!Helper.isNull(datas)) {
						MusicList.Music music;
						for (Map<String, Object> map : datas) {
							music = new MusicList.Music();
							music.currentLength = Helper.toInt(map.get("plen"));
							music.mid = Helper.toInt(map.get("id"));
							music.mins = Helper.toInt(map.get("mins"));
							music.name = Helper.checkNull(map.get("filename"));
							music.url = getLinkString(R.string.mp3_link) + map.get("path");
							// The size is the downloaded file's byte count, kept in "length".
							music.size = Helper.getAnthologySize(Helper.toInt(map.get("length")));
							music.status = Helper.toInt(map.get("status"));
							musicList.addMusic(music);
						}
					}
					// Downloaded lists start at the caller's mid as given, with no status lookup.
					mmid=mid;
				} else {
					// Before the list is replaced, the previous position goes to
					// MusicService.addHistory as is and, through addHistoryPlay, into the
					// database.
					MusicService.addHistory(playCurrentLength, false);// 添加前一个历史播放记录
					addHistoryPlay();
					String queryPlayListLink = getLinkString(R.string.query_play_list_link);
					queryPlayListLink = Helper.getFullUrl(queryPlayListLink, new BasicNameValuePair("sid", String.valueOf(sid)),
							new BasicNameValuePair("userid", String.valueOf(userid)),
							new BasicNameValuePair("mid", String.valueOf(mid)),
							new BasicNameValuePair("pz", MusicService.pz), new BasicNameValuePair("addtype", addType));
					String json = HttpUtils.httpGet(queryPlayListLink);
					try {
						JSONObject jsonObject = new JSONObject(json);
						musicList = new MusicList();
						// The new list is cached before its fields are filled, so readers of
						// "CACHE_PLAY" see it while it fills, and it stays cached even if parsing
						// fails later.
						InfoCache.putCachemap("CACHE_PLAY", musicList);
						InfoCache.putCachemap("CACHE_PLAY_NAME", sname);
						musicList.cover = HttpUtils.getJsonString(jsonObject, "cover");
						musicList.id = Helper.toInt(HttpUtils.getJsonString(jsonObject, "sid"));
						musicList.uid = HttpUtils.getJsonString(jsonObject, "uid");
						musicList.xh = HttpUtils.getJsonString(jsonObject, "xh");
						musicList.fx = HttpUtils.getJsonString(jsonObject, "fx");
						musicList.sname = HttpUtils.getJsonString(jsonObject, "name");
						musicList.introduce = HttpUtils.getJsonString(jsonObject, "introduce");
						musicList.sc = HttpUtils.getJsonString(jsonObject, "sc");
						musicList.tj = HttpUtils.getJsonString(jsonObject, "tj");
						musicList.isHsize = Helper.toBoolean(HttpUtils.getJsonString(jsonObject,"isHsize"));
						JSONArray array = jsonObject.getJSONArray("data");
						List<Map<String, String>> datas = HttpUtils.parseJsonList(array.toString());
						if (!Helper.isNull(datas)) {
							MusicList.Music music;
							for (Map<String, String> map : datas) {
								music = new MusicList.Music();
								music.currentLength = Helper.toInt(map.get("currentLength"));
								music.mid = Helper.toInt(map.get("mid"));
								music.mins = Helper.toInt(map.get("mins"));
								music.name = map.get("name");
								music.url = getLinkString(R.string.mp3_link) + map.get("path");
								// Low quality "s" reads the "size" field; any other quality reads
								// "hsize".
								music.size = Helper.getAnthologySize(Helper.toInt(map.get("s".equals(MusicService.pz) ? "size" : "hsize")));
								music.status = Helper.toInt(map.get("status"));
								// Every status-1 track overwrites mmid, so the last one wins:
								// statuses 0, 1, 1 for mids 5, 6, 7 give 7.
								if (music.status == 1) {
									mmid = music.mid;
								}
								musicList.addMusic(music);
							}
						} else {
							//切换为低品质
							if(!"s".equals(MusicService.pz)){
								MusicService.pz="s";
								isCut=true;
								return doInBackground(params);
							}
						}
					} catch (Exception e) {
						// On error the message is shown and the mmid found so far is returned;
						// musicList may then be a partly filled new list.
						e.printStackTrace();
						Utils.showMsg("获取播放列表出现错误" + e.getMessage());
					}
				}
				return mmid;
			}

			@Override
			public void onPostExecute(Object result) {
				if(isCut){
					showToast("没有高品质自动切换低品质");
				}
				// The icon follows the quality after any automatic switch.
				if("s".equals(MusicService.pz)){
					qualityView.setImageResource(R.drawable.s_quality_c);
				}else{
					qualityView.setImageResource(R.drawable.h_quality_c);
				}
				// play is true here, so when a list exists initListView starts playback and closes
				// the dialog.
				initListView(thisActivity, musicList, Helper.toInt(result), true);
			}
		}).execute(sid);
	}

	/**
	 * Stores the cached "music" track's id with playCurrentLength divided by 1000, and does
	 * nothing when no track is cached.
	 */
	private void addHistoryPlay() {
		//添加播放记录
		MusicList.Music m = (MusicList.Music) InfoCache.getCachemap("music");
		if (m != null) {
			DBOpenHelper dbOpenHelper = new DBOpenHelper(getApplicationContext());
			dbOpenHelper.addHistory(playCurrentLength / 1000, m.mid);
			dbOpenHelper.close();
		}
	}

	/**
	 * @param context
	 *            上下文对象
	 * @param musicList
	 *            音乐列表
	 * @param mid
	 *            要播放的音乐id
	 * @param play
	 *            是否开始播放
	 */
	private void initListView(Context context, MusicList musicList, long mid, boolean play) {
		// The adapter is built even for a null list, which then leaves it unattached.
		musicAdapter = new MusicAdapter(musicList, context);
		if (musicList != null) {
			InfoCache.putCachemap("CACHE_PLAY", musicList);
			String title = musicList.sname;
			if (titleTextView != null) {
				titleTextView.setText(title);
			}
			// With play false the list is only shown at its stored index; otherwise the track is
			// chosen and started first.
			if (!play && listView != null) {
				listView.setAdapter(musicAdapter);
				selectSelection(musicList.getIndex());
			} else {
				if (musicList != null) {
					Map<Integer, MusicList.Music> map = musicList.getMusics();
					boolean isHaving = false;
					// position counts the keys passed, in the map's iteration order, before the
					// first key equal to mid or, when mid is 0, before the first track with status
					// 1; keys 11, 12, 13 with mid 13 give 2, and no match falls back to 0.
					int position = 0;
					// 播放
					for (Integer k : map.keySet()) {
						if (k.intValue() == (int) mid) {
							isHaving = true;
							break;
						} else if (mid == 0 && map.get(k).status == 1) {
							isHaving = true;
							break;
						}
						position++;
					}
					if (!isHaving) {
						position = 0;
					}
					// PLAY with a position asks the service to play that entry. musicList.index
					// is set first so the list highlight and the selection use the same position.
					Intent intent = new Intent(this, MusicService.class);
					intent.putExtra("state", MusicService.PLAY);
					musicList.index = position;
					intent.putExtra("position", position);
					startService(intent);
					playing();
				}
				// Closes the loading dialog opened by loadPlayList.
				closeDialog();
				if (listView != null) {
					listView.setAdapter(musicAdapter);
				}
				selectSelection(musicList.getIndex());
			}
		}
	}

	/**
	 * Scrolls so the current row sits four rows below the top: index 10 selects row 6, while
	 * indexes up to 4 leave the scroll alone.
	 */
	private void selectSelection(int position) {
		if (listView != null) {
			position = position - 4;
			if (position > 0) {
				listView.setSelection(position);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver exists only between onStart and onStop, so progress updates stop while the
		// screen is hidden; registration and unregistration must stay paired.
		receiver = new MyProgressBroadCastReceiver();
		IntentFilter filter = new IntentFilter("org.dalravik.progress");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		unregisterReceiver(receiver);
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The key steps the music stream here, and the volume bar shows the new level.
		case KeyEvent.KEYCODE_VOLUME_UP:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			// Setting the bar also fires its change listener, which sets the stream to the same
			// level again.
			volumeBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			volumeBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private ImageView qualityView;

	@Override
	protected void findView() {
		// am, volumeBar, seekBar, playImageView and the up and next views are used without null
		// checks, so any layout given to this activity must contain them; the other views are
		// optional.
		super.findView();
		qualityView = (ImageView) findViewById(R.id.quality);
		recursion(findViewById(R.id.root));
		if (qualityView != null) {
			// 品质设置
			if("s".equals(MusicService.pz)){
				qualityView.setImageResource(R.drawable.s_quality_c);
			}else{
				qualityView.setImageResource(R.drawable.h_quality_c);
			}
			qualityView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list is reread from the cache, and the toggle is refused when the list
					// has no high quality or the current track has been downloaded.
					musicList = (MusicList) InfoCache.getCachemap("CACHE_PLAY");
					if (musicList != null && musicList.isHsize==false) {
						showToast("该选集没有高品质");
						return;
					}
					//已下载的选集无法切换品质
					MusicList.Music m = (MusicList.Music) InfoCache.getCachemap("music");
					if (m != null) {
						if(m.exists){
							showToast("已下载选集不能切换品质");
							return;
						}
					}
					if (musicList != null) {
						String pz;
						// The new quality is set before the reload so the query asks for it.
						if ("s".equals(MusicService.pz)) {
							pz = "h";
						} else {
							pz = "s";
						}
						MusicService.pz = pz;
						// The list reloads at the track playing now, by its id.
						loadPlayList(musicList.id, m == null ? 0 : m.mid, musicList.sname, MusicService.addType);
						if ("s".equals(pz)) {
							qualityView.setImageResource(R.drawable.s_quality_c);
						} else {
							qualityView.setImageResource(R.drawable.h_quality_c);
						}
					}
				}
			});
		}
		radioGroup = (RadioGroup) findViewById(R.id.radios);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		volumeControlLayout = (LinearLayout) findViewById(R.id.volumeControl);
		if (volumeControlLayout != null) {
			// Touching the panel restarts its two-second hide timer and consumes the touch.
			volumeControlLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideVolumeControl();
					return true;
				}
			});
		}
		soundImg = (ImageView) findViewById(R.id.soundImg);
		soundOut = (LinearLayout) findViewById(R.id.soundOut);
		if (soundImg != null) {
			setSoundImgSrc();
			soundImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					soundOut.setVisibility(View.VISIBLE);
					int len = MusicService.play_len;
					// Preselects the button for the current sleep length; a length with no entry
					// falls back to id 0, and the null check covers a lookup that finds no button.
					Integer rid = MusicService.PLAY_LEN_MAP.get(len);
					if (rid == null) {
						rid = 0;
					}
					RadioButton radioButton = (RadioButton) findViewById(rid);
					if (radioButton != null) {
						radioButton.setChecked(true);
					}
				}
			});
		}
		radio0View = (RadioButton) findViewById(R.id.radio0);
		radio15View = (RadioButton) findViewById(R.id.radio15);
		radio30View = (RadioButton) findViewById(R.id.radio30);
		radio60View = (RadioButton) findViewById(R.id.radio60);
		if (radio0View != null) {
			// The four buttons clear each other by hand and only record minutes in dslen; nothing
			// takes effect until the confirm button.
			radio0View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					radio15View.setChecked(false);
					radio30View.setChecked(false);
					radio60View.setChecked(false);
					dslen = 0;
				}
			});
		}
		if (radio15View != null) {
			radio15View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					radio30View.setChecked(false);
					radio60View.setChecked(false);
					radio0View.setChecked(false);
					dslen = 15;
				}
			});
		}
		if (radio30View != null) {
			radio30View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					radio15View.setChecked(false);
					radio60View.setChecked(false);
					radio0View.setChecked(false);
					dslen = 30;
				}
			});
		}
		if (radio60View != null) {
			radio60View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					radio15View.setChecked(false);
					radio30View.setChecked(false);
					radio0View.setChecked(false);
					dslen = 60;
				}
			});
		}

		if (titleTextView != null) {
			Helper.addAnimation(titleTextView, this);
		}
		View canelView = findViewById(R.id.cancel_sound);
		if (canelView != null) {
			canelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					soundOut.setVisibility(View.GONE);
				}
			});
		}
		View sendView = findViewById(R.id.sure_sound);
		if (sendView != null) {
			sendView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					soundOut.setVisibility(View.GONE);
					// The choice becomes the shared play_len. A nonzero length replaces any cached
					// Timer with a new one, since a cancelled Timer takes no new tasks, then
					// schedules a pause after dslen minutes: 15 gives 60 * 1000 * 15 = 900000 ms.
					MusicService.play_len = dslen;
					if (dslen != 0) {
						Timer timer = (Timer) InfoCache.getCachemap("Timer");
						if (timer == null) {
							timer = new Timer();
							InfoCache.putCachemap("Timer", timer);
						} else {
							timer.cancel();
							timer = new Timer();
							InfoCache.putCachemap("Timer", timer);
						}
						setSoundImgSrc();
						timer.schedule(new MyTask(), 60 * 1000 * dslen);
					} else {
						// Zero cancels any pending pause; the cancelled Timer stays cached until
						// the next nonzero choice replaces it.
						Timer timer = (Timer) InfoCache.getCachemap("Timer");
						if (timer != null) {
							timer.cancel();
						}
						setSoundImgSrc();
					}
				}
			});
		}
		Helper.textAddTypeface(findViewById(R.id.title), this);
		Helper.textAddTypeface(findViewById(R.id.cancel), this);
		Helper.textAddTypeface(findViewById(R.id.send), this);
		loopImageView = (ImageView) findViewById(R.id.loop);
		if (loopImageView != null) {
			// A stored "1" means MusicService.loop false; any other value, unset included, means
			// true; each click flips the icon, the flag and the stored value together.
			String loop = Helper.getValue("loop", this);
			if (!"1".equals(loop)) {
				loopImageView.setImageResource(R.drawable.all_loop_c);
				MusicService.loop = true;
			} else {
				loopImageView.setImageResource(R.drawable.only_loop_c);
				MusicService.loop = false;
			}
			loopImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context=PlayerActivity.this;
					String loop = Helper.getValue("loop", context);
					if (!"1".equals(loop)) {
						loopImageView.setImageResource(R.drawable.only_loop_c);
						MusicService.loop = false;
						Helper.saveValue("loop", "1", context);
					} else {
						loopImageView.setImageResource(R.drawable.all_loop_c);
						MusicService.loop = true;
						Helper.saveValue("loop", "0", context);
					}
				}
			});
		}
		// Must be set before the volume bar below reads the stream range.
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		volumeBar = (SeekBar) findViewById(R.id.volumeBar);
		volumeView = (ImageView) findViewById(R.id.volume_c);
		if (volumeView != null) {
			volumeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Showing the panel also starts its hide timer, so it closes by itself after
					// two seconds.
					if (volumeControlLayout.getVisibility() == View.VISIBLE) {
						volumeControlLayout.setVisibility(View.GONE);
					} else {
						volumeControlLayout.setVisibility(View.VISIBLE);
						hideVolumeControl();
					}
				}
			});
		}
		// The bar spans 0 to the stream maximum, so its progress is the volume index itself.
		volumeBar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				hideVolumeControl();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Applies every change, including ones set by code, with no flags, so no system
				// volume UI appears.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
			}
		});

		playImageView = (ImageView) findViewById(R.id.playing);
		currentPlayTitle = (TextView) findViewById(R.id.currentPlayTitle);
		currentPositionTextView = (TextView) findViewById(R.id.currentPosition);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		durationTextView = (TextView) findViewById(R.id.duration);
		listView = (ListView) findViewById(R.id.listView);
		if (listView != null) {
			listView.setSelector(R.layout.listview);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped position is sent to the service and stored as the list index, and
					// the adapter is refreshed.
					Intent intent = new Intent(PlayerActivity.this, MusicService.class);
					intent.putExtra("state", MusicService.PLAY);
					intent.putExtra("position", position);
					if (musicList != null) {
						musicList.index = position;
					}
					startService(intent);
					musicAdapter.notifyDataSetChanged();
					playing();
				}
			});
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seek) {
				// The bar holds the percentage the progress receiver computes, so the value
				// broadcast here is a percentage of the track.
				seekBar.setProgress(seek.getProgress());
				Intent intent = new Intent("org.dalravik.seekbar");
				intent.putExtra("seekBarPosition", seek.getProgress());
				sendBroadcast(intent);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		playImageView.setOnClickListener(new View.OnClickListener() {
			// MusicService.playing decides the toggle. PAUSE goes with pause() and PLAYING with
			// playing().
			@Override
			public void onClick(View v) {
				if (MusicService.playing) {
					pause();
					startServiceSendMsg(MusicService.PAUSE);
				} else {
					playing();
					startServiceSendMsg(MusicService.PLAYING);
				}
			}
		});
		findViewById(R.id.up).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Up and next leave the track choice to the service and only refresh the list rows
				// here.
				startServiceSendMsg(MusicService.UP);
				if (musicAdapter != null) {
					musicAdapter.notifyDataSetChanged();
				}
			}
		});
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startServiceSendMsg(MusicService.NEXT);
				if (musicAdapter != null) {
					musicAdapter.notifyDataSetChanged();
				}
			}
		});
		View backView = findViewById(R.id.return_c);
		if (backView != null) {
			backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					thisActivity.finish();
				}
			});
		}
		View editView = findViewById(R.id.download_edit);
		if (editView != null) {
			editView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context=PlayerActivity.this;
					Intent intent = new Intent();
					if (!Helper.isHaveInternet()) {
						showToast(context.getString(R.string.not_net));
					} else {
						// The intent carries no "sid", so a new PlayerActivity takes the
						// cached-list path in onCreate; this screen finishes either way.
						if (listView == null) {
							intent.setClass(context, PlayerActivity.class);
						} else {
							intent.setClass(context,PlayInfoActivity.class);
						}
						startActivity(intent);
						finish();
					}
				}
			});
		}
		// Matches the play icon to the service state when the screen opens during playback.
		if (MusicService.playing) {
			playing();// 改变播放的样式
		}
		initTextView();
		Helper.textAddTypeface(titleTextView, this);
		Helper.textAddTypeface(currentPlayTitle, this);
	}

	/**
	 * Sleep length in minutes picked in the dialog, applied only when confirmed.
	 */
	private int dslen;

	/**
	 * The timing icon shows whether a sleep length is set.
	 */
	protected void setSoundImgSrc() {
		if (MusicService.play_len == 0) {
			soundImg.setImageResource(R.drawable.timing_c);
		} else {
			soundImg.setImageResource(R.drawable.timing_c2);
		}
	}

	/**
	 * Runs on the Timer's thread once the sleep length has passed and only asks the service to
	 * pause.
	 */
	class MyTask extends TimerTask {
		@Override
		public void run() {
			// 暂停
			startServiceSendMsg(MusicService.PAUSE);
		}
	}

	/**
	 * 设置标题
	 */
	private void initTextView() {
		// Shows the series name and the name of the track at the list's index; a missing or empty
		// cached list leaves the texts unchanged.
		MusicList musicList = (MusicList) InfoCache.getCachemap("CACHE_PLAY");
		if (musicList != null && !musicList.getMusics().isEmpty()) {
			String mname = musicList.getCurrent(musicList.getIndex()).name;
			if (currentPlayTitle != null) {
				currentPlayTitle.setText(musicList.sname + "\n" + mname);
			}
			if (titleTextView != null) {
				titleTextView.setText(musicList.sname);
				titleTextView.setFocusable(true);
			}
		}
	}

	protected void playing() {
		// Both icon methods also call addHistoryPlay, so each progress broadcast, which calls one
		// of them, writes history.
		playImageView.setImageResource(R.drawable.stop_c);
		addHistoryPlay();
	}

	protected void pause() {
		playImageView.setImageResource(R.drawable.player_c1);
		addHistoryPlay();
	}

	public class MyProgressBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the service flags a track change, the broadcast only refreshes the rows and
			// clears the flag; with no list loaded the flag stays set and nothing updates.
			if (MusicService.isnexttz) {
				if (musicList != null) {
					MusicService.isnexttz = false;
					musicAdapter.notifyDataSetChanged();
				}
			} else {
				initTextView();
				int currentPosition = intent.getIntExtra("position", 0);
				int duration = intent.getIntExtra("total", 0);
				// Static, so the last position outlives this activity and is used by the next list
				// load's history calls.
				playCurrentLength = currentPosition;
				// A duration at or above this threshold counts as zero, which skips the time texts
				// and seek bar.
				if (duration >= 1104100000) {
					duration = 0;
				}
				if (duration != 0) {
					// Percentage of the track played: 30000 of 120000 gives 25; the product stays
					// within int for positions up to 21474836.
					int seekMax = currentPosition * 100 / duration;
					if (currentPositionTextView != null) {
						currentPositionTextView.setText(Helper.toTime(currentPosition));
						durationTextView.setText(Helper.toTime(duration));
					}
					if (seekBar != null) {
						seekBar.setProgress(seekMax);
						seekBar.invalidate();
					}
				}
				if (MusicService.playing) {
					playing();
				} else {
					pause();
				}
			}
		}
	}

	public void hideVolumeControl() {
		// Any earlier hide timer is cancelled first, so each call restarts the two-second
		// countdown; the new Timer is cached under "VolumeHide" for the next call.
		Timer volumeHide = (Timer) InfoCache.getCachemap("VolumeHide");
		if (volumeHide != null) {
			volumeHide.cancel();
		}
		Timer volumeHide2 = new Timer();
		volumeHide2.schedule(new VolumeHide(), 2 * 1000);
		InfoCache.putCachemap("VolumeHide", volumeHide2);
	}

	class VolumeHide extends TimerTask {
		@Override
		public void run() {
			// The Timer fires off the UI thread, so the visibility change is posted to the view's
			// thread.
			volumeControlLayout.post(new Runnable() {
				@Override
				public void run() {
					volumeControlLayout.setVisibility(View.GONE);
				}
			});
		}

	}
}
