/*
 * Runs a download screen with two tabs: pending downloads, drawn as inflated rows in a
 * LinearLayout from ResourceEntity rows whose finish column equals FinishLogo.未完成, and finished
 * albums, shown in an ExpandableListView backed by DownOverListAdapter. Unless started with method
 * 1, onCreate fetches a resource list on a worker thread and stores it through saveData. It then
 * rebuilds the pending rows on the UI thread and starts the DownLoadService singleton, asking
 * first when not on wifi. Each row gets a UIHandler that turns progress messages into percentage
 * text and pause icons. Deletions check stored paths with isWithinFolder, and the two count badges
 * are refreshed through updateTextViewCount.
 */
package org.dalravik;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.rallazo.DownOverListAdapter;
import org.animation.AnimationUtils;
import org.apache.http.message.BasicNameValuePair;
import org.jalrorex.AudioDialog;
import org.beltevia.FinishLogo;
import org.beltevia.StopLogo;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ixvito.DBOpenHelper;
import org.ixvito.DownLoadService;
import org.ixvito.ResourceEntity;
import org.utils.Config;
import org.utils.Helper;
import org.utils.HttpUtils;
import org.utils.Utils;

// 下载页面
public class DownActivity extends BaseActivity {

	private ImageView backImageView = null;
	/**
	 * Stays null until initDownloaded runs, so onRestart and the finished-tab code must handle or
	 * avoid null.
	 */
	protected DownOverListAdapter downOverListAdapter = null;
	/**
	 * Badge showing the number of finished albums, filled by updateTextViewCount.
	 */
	TextView down_finsh_count_TextView = null;
	/**
	 * Badge showing the number of unfinished downloads, filled by updateTextViewCount.
	 */
	TextView down_no_finsh_count_TextView = null;
	/**
	 * Container of the pending-download view, shown only while isDownloadIng is true.
	 */
	private View downingView = null;
	private ExpandableListView downoverListView = null;
	ImageView noDownFinish = null;
	ImageView downFinish = null;
	TextView scheduleTextView = null;
	/**
	 * True while the pending tab is shown. It decides what allDelete removes and whether options
	 * item 3 is visible.
	 */
	protected boolean isDownloadIng = true;
	/**
	 * Holds one inflated activity_down_item row per pending entity; isStartDown walks its children
	 * by index.
	 */
	private LinearLayout linearLayout;
	/**
	 * Shared singleton; this activity and the row handlers register entities with it and start or
	 * stop it.
	 */
	private DownLoadService loadService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_down);
		// The service gets the application context rather than the activity.
		loadService = DownLoadService.getInstance();
		loadService.setContext(getApplicationContext());
		// findView must run first, because everything below reads the views it assigns.
		findView();

		Intent intent = getIntent();
		// Missing extras default to 0; with sid 0, saveData skips the fetch and only the stored
		// rows are shown.
		final int id = intent.getIntExtra("id", 0);
		final int sid = intent.getIntExtra("sid", 0);
		final String pz = intent.getStringExtra("pz");
		final int method = intent.getIntExtra("method", 0);
		// Method 1 opens the finished-albums tab directly, with no network fetch and no automatic
		// start.
		if (1 != method) {
			showDialog("消息", "正在加载数据,请稍候...");

			// The fetch runs on a background thread while the loading dialog shows; the list is
			// then built on the main looper.
			final Runnable show = new Runnable() {
				@Override
				public void run() {
					initDownloadIng(true);// 加载当前下载或暂停的内容
					closeDialog();

					// Starting is only attempted when the service holds resources after
					// initDownloadIng has registered the pending rows.
					if (!loadService.getResources().isEmpty()) {
						boolean sdCardExist = Environment
								.getExternalStorageState().equals(
										Environment.MEDIA_MOUNTED);
						// Without mounted storage nothing is started, and every row shows the
						// start icon, which is its paused look.
						if (!sdCardExist) {
							DownActivity.this.showToast("存储卡不可用");
							DownActivity.this.isStartDown(true);
						} else {
							boolean isWifi = Helper.checkNet();
							if (!isWifi) {
								// The network label is set before the dialog, so it stays "NET"
								// even if the user declines.
								Helper.current_net = "NET";
								new AudioDialog(thisActivity)
										.setTitle(R.string.warn)
										.setIcon(R.drawable.exclamation_mark)
										.setMessage("是否在非wifi环境下载？")
										.setPositiveButton(
												R.string.yes,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Confirming starts the queue and switches every row
														// icon to stop, its running look.
														loadService
																.fristStart();
														DownActivity.this
																.isStartDown(false);
													}
												})
										.setNegativeButton(
												R.string.no,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Declining stops the service, so rows restored from
														// the database stay paused.
														loadService.stop();
														DownActivity.this
																.isStartDown(true);
													}
												}).show();
							} else {
								Helper.current_net = "WIFI";
								loadService.fristStart();
							}
						}
					}
				}
			};
			// The HTTP request and database writes run here, off the main thread. runOnUiThread
			// then hands control to show, because the row views may only be touched on the UI
			// thread.
			new Thread() {
				@Override
				public void run() {
					saveData(id, sid, pz); // 取资源
					runOnUiThread(show);
				}
			}.start();
		} else {
			initDownloaded();
		}
		// Only the finished-album list gets a context menu; a long press there offers album
		// deletion.
		registerForContextMenu(downoverListView);

		View allDeleteView = findViewById(R.id.all_delete);
		AnimationUtils.addTouchLight(allDeleteView);
		allDeleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allDelete();
			}
		});

		View allPauseView = findViewById(R.id.all_pause);
		AnimationUtils.addTouchLight(allPauseView);
		allPauseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				String pauseText = getString(R.string.all_pause);
				// The button's own label is the state. If it still reads all_pause, downloads are
				// running and this press stops them.
				boolean isStopping = pauseText.equals(textView.getText());
				if (isStopping) {
					loadService.stop();
					textView.setText(getString(R.string.all_start));
				} else {
					textView.setText(pauseText);
					loadService.startAll();
				}
				// isStopping true paints start icons (paused look); false paints stop icons
				// (running look).
				isStartDown(isStopping);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("提示");
		menu.setHeaderIcon(R.drawable.info);
		// Only this one item exists, so onContextItemSelected acts without checking the item id.
		menu.add(0, 0, 0, "删除专辑");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final ExpandableListView.ExpandableListContextMenuInfo menuInfo = (ExpandableListView.ExpandableListContextMenuInfo) item
				.getMenuInfo();
		// The packed id of the long-pressed entry is used as the album sid in the queries below.
		DownOverListAdapter.Special special = downOverListAdapter
				.getSpecial(menuInfo.id);
		new AudioDialog(this.thisActivity)
				.setTitle(R.string.warn)
				.setIcon(R.drawable.exclamation_mark)
				.setMessage("是否确认删除专辑《" + special.name + "》？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							DBOpenHelper dbOpenHelper = new DBOpenHelper(
									DownActivity.this.thisActivity);
							// Only finished rows of that album are selected; unfinished rows with
							// the same sid are untouched.
							List<Map<String, Object>> datas = dbOpenHelper
									.query("select * from ResourceEntity where sid=? and finish=?",
											String.valueOf(menuInfo.id),
											String.valueOf(FinishLogo.完成
													.ordinal()));
							for (Map<String, Object> map : datas) {
								String filePath = String.valueOf(map
										.get("absolutepath"));
								// Paths containing a ".." segment are skipped, so deletion stays
								// under Config.getSDPath().
								if (!isWithinFolder(filePath)) {
									continue;
								}
								File file = new File(Config.getSDPath()
										+ filePath);
								if (file.exists()) {
									file.delete();
								}
							}
							// Runs after the file loop, removing the finished rows of the album by
							// the same sid and finish values.
							dbOpenHelper
									.delete("delete from ResourceEntity where sid=? and finish=?",
											String.valueOf(menuInfo.id),
											String.valueOf(FinishLogo.完成
													.ordinal()));

							dbOpenHelper.close();
							// The adapter is updated only after the database delete succeeds; an
							// exception leaves the list as it was.
							downOverListAdapter.removeSpecial(menuInfo.id);
							downOverListAdapter.notifyDataSetChanged();
							updateTextViewCount();
						} catch (Exception e) {
							Utils.showMsg("删除专辑出现错误:" + e.getMessage());
						}
					}
				}).setNegativeButton("取消", null).show();
		// The dialog is asynchronous, so this returns before the user chooses.
		return super.onContextItemSelected(item);
	}

	/**
	 * With id 0 it asks for a whole album (sid sent as "id"); otherwise it asks for one resource,
	 * sending both id and sid. Each entry of the JSON "data" array is saved through saveFileDown.
	 */
	private List<ResourceEntity> saveData(int id, int sid, String pz) {
		List<ResourceEntity> entities = new Vector<ResourceEntity>();
		// sid 0 means there is nothing to fetch, and no request is made.
		if (sid != 0) {
			try {
				String href;
				if (id == 0) {
					href = Helper.getFullUrl(
							getLinkString(R.string.media_special_link),
							new BasicNameValuePair("id", Integer.toString(sid)),
							new BasicNameValuePair("userid", Integer
									.toString(userid)),
							new BasicNameValuePair("pz", pz));
				} else {
					href = Helper.getFullUrl(
							getLinkString(R.string.media_resource_link),
							new BasicNameValuePair("id", Integer.toString(id)),
							new BasicNameValuePair("userid", Integer
									.toString(userid)),
							new BasicNameValuePair("sid", Integer.toString(sid)),
							new BasicNameValuePair("pz", pz));
				}
				// A blocking call, made only from the worker thread started in onCreate.
				String json =HttpUtils.httpGet(href);
				JSONObject jsonBaseObject = new JSONObject(json);

				JSONArray jsonArray = jsonBaseObject.getJSONArray("data");
				int length = jsonArray.length();
				DBOpenHelper dbOpenHelper = new DBOpenHelper(
						getApplicationContext());
				for (int x = 0; x < length; x++) {
					JSONObject jsonObject = jsonArray.getJSONObject(x);
					// The entry name becomes the absolute path below, so names with a ".." segment
					// are dropped before anything is stored.
					if (!isWithinFolder(jsonObject.getString("name"))) {
						continue;
					}
					ResourceEntity entity = new ResourceEntity();
					entity.setFilename(jsonObject.getString("name"));
					// Each entry gets its own download URL from its id plus the shared sid, userid
					// and pz.
					entity.setDownUrl(Helper.getFullUrl(
							getLinkString(R.string.down_media_resource_link),
							new BasicNameValuePair("id", jsonObject
									.getString("id")), new BasicNameValuePair(
									"sid", Integer.toString(sid)),
							new BasicNameValuePair("userid", Integer
									.toString(userid)), new BasicNameValuePair(
									"pz", pz)));
					entity.setId(jsonObject.getInt("id"));
					// The album name comes from the top-level object, so every entry in one
					// response shares it.
					entity.setSname(jsonBaseObject.getString("name"));
					entity.setSerial(jsonObject.getInt("serial"));
					entity.setSid(sid);
					entity.setPath(jsonObject.getString("path"));
					entity.setAbsolutePath(jsonObject.getString("name"));
					entity.setMins(jsonObject.getInt("mins"));
					entity.setLength(jsonObject.getLong("size"));
					dbOpenHelper.saveFileDown(entity);
				}
				dbOpenHelper.close();
			} catch (Exception e) {
				// Any network or JSON error, such as a missing "size" key, stops the loop; entries
				// saved before it stay in the database.
				Utils.showMsg("出现错误:" + e.getMessage());
			}
		}
		return entities;
	}

	/**
	 * Splits on both slash and backslash and rejects null or any ".." segment. For example,
	 * "a\\..\\b" splits into a, .., b and returns false, while "a/b.mp3" returns true.
	 */
	private static boolean isWithinFolder(String relativePath) {
		if (relativePath == null) {
			return false;
		}
		for (String part : relativePath.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 初始化正在下载的任务
	 */
	protected void initDownloadIng(boolean tss) {
		isDownloadIng = true;
		// 首先改变一下下载和已下载tab的样式
		downImageShowStyle();
		// 已下载视图隐藏
		downingView.setVisibility(View.VISIBLE);
		// Hides the finished-album list; the two tabs are never visible together.
		downoverListView.setVisibility(View.GONE);
		// 下载进度显示
		scheduleTextView.setVisibility(View.VISIBLE);

		// 读取数据库加载下载任务并显示
		DBOpenHelper dbOpenHelper = new DBOpenHelper(getApplicationContext());
		// 获取未下载完成的任务
		List<Map<String, Object>> maps = dbOpenHelper.query(
				"SELECT * FROM ResourceEntity where finish=? order by stopLogo desc",
				Integer.toString(FinishLogo.未完成.ordinal()));
		// 移除原来内容
		linearLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		for (Map<String, Object> map : maps) {
			final LinearLayout itemLayout = (LinearLayout) inflater
					.inflate(R.layout.activity_down_item, null);
			final int id = Helper.parseInteger(map.get("id"), 0);
			// 获取当前正在下载的任务集合
			ResourceEntity entity = loadService.getResourceEntity(id);
			StopLogo[] logos = StopLogo.values();
			int stopLog = Helper.parseInteger(map.get("stoplogo"), 0);
			if (entity == null) {
				entity = new ResourceEntity();
				entity.setId(id);
				entity.setSid(Helper.parseInteger(map.get("sid"), 0));
				entity.setAbsolutePath(Helper.checkNull(map.get("absolutepath")));
				entity.setFilename(Helper.checkNull(map.get("filename")));
				entity.setDownUrl(Helper.checkNull(map.get("downurl")));
				entity.setSeeklength(Helper.parseInteger(map.get("seeklength"), 0));
				entity.setLength(Helper.parseInteger(map.get("length"), 0));
				// 添加到任务集合中
				loadService.addResource(entity);
			}
			// The stored stoplogo column indexes StopLogo.values(); a value past the end falls
			// back to START. It also overrides the state of a live entity.
			if (logos.length > stopLog)
				entity.setStopLogo(logos[stopLog]);
			else
				entity.setStopLogo(StopLogo.START);

			TextView idTextView = (TextView) itemLayout.findViewById(R.id.id);
			TextView showNameTextView = (TextView) itemLayout
					.findViewById(R.id.show_name);
			TextView scheduleTextView = (TextView) itemLayout
					.findViewById(R.id.schedule);
			final ImageView pauseImageView = (ImageView) itemLayout
					.findViewById(R.id.pause);

			Helper.textAddTypeface(idTextView, this);
			Helper.textAddTypeface(showNameTextView, this);
			Helper.textAddTypeface(scheduleTextView, this);
			// Numbering is 1-based in insertion order, taken from how many rows are already added.
			idTextView.setText(String.valueOf(linearLayout.getChildCount() + 1));
			showNameTextView.setText(entity.getFilename());
			if (entity.getStopLogo() == StopLogo.START)
				pauseImageView.setImageResource(R.drawable.stop);
			else
				pauseImageView.setImageResource(R.drawable.start);
			// A new handler is attached on every rebuild, so updates go to the freshly inflated
			// row views.
			entity.setHandler(new UIHandler(scheduleTextView, itemLayout));
			// Float division: seeklength 512 of length 2048 gives 25%. A length of 0 yields NaN
			// (shown as 0%) or Infinity (Integer.MAX_VALUE%).
			int percent = (int) ((float) entity.getSeeklength() / (float) entity
					.getLength() * 100);
			scheduleTextView.setText(percent + "%");
			final ResourceEntity tempEntity = entity;

			itemLayout.findViewById(R.id.stop).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A running entry is only marked STOP here. A paused one is registered
							// again and the queue restarted, after a confirmation when not on
							// wifi; cancelling leaves it paused.
							if (tempEntity.getStopLogo() == StopLogo.START) {
								pauseImageView.setImageResource(R.drawable.start);
								tempEntity.setStopLogo(StopLogo.STOP);
							} else {
								boolean isWifi = Helper.checkNet();
								if (!isWifi) {
									Helper.current_net = "NET";
									new AudioDialog(thisActivity)
											.setTitle(R.string.warn)
											.setIcon(
													R.drawable.exclamation_mark)
											.setMessage("是否在非wifi环境下载？")
											.setPositiveButton(
													R.string.yes,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															tempEntity
																	.setStopLogo(StopLogo.START);
															pauseImageView
																	.setImageResource(R.drawable.stop);
															loadService
																	.addResource(tempEntity);
															loadService
																	.fristStart();
														}
													})
											.setNegativeButton(R.string.cancel,
													null).show();
								} else {
									tempEntity.setStopLogo(StopLogo.START);
									pauseImageView
											.setImageResource(R.drawable.stop);
									loadService.addResource(tempEntity);
									loadService.fristStart();
								}
							}
						}
					});
			itemLayout.findViewById(R.id.delete).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new AudioDialog(DownActivity.this)
									.setTitle(R.string.warn)
									.setIcon(R.drawable.exclamation_mark)
									.setMessage(
											"是否确认删除《"
													+ tempEntity.getFilename()
													+ "》?")
									.setPositiveButton(R.string.confirm,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Removes the row, drops the id from the service,
													// deletes the file if its path passes
													// isWithinFolder, then deletes the database rows.
													linearLayout
															.removeView(itemLayout);
													loadService.remove(id);
													DBOpenHelper dbOpenHelper = new DBOpenHelper(
															DownActivity.this
																	.getApplicationContext());
													// The file is located through Helper.getSaveMp3Path,
													// whereas the album and bulk deletions prefix
													// Config.getSDPath().
													File f = new File(Helper
															.getSaveMp3Path(tempEntity
																	.getAbsolutePath()));
									                if(isWithinFolder(tempEntity.getAbsolutePath()) && f.exists()){
									                	f.delete();
									                }
													// Matches by filename, so every row sharing this
													// filename is removed, not only this id.
													dbOpenHelper
															.delete("delete from ResourceEntity where filename=?",
																	tempEntity
																			.getFilename());
													dbOpenHelper.close();
													dialog.dismiss();
													updateTextViewCount();
												}
											})
									.setNegativeButton(R.string.cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).show();
						}
					});
			linearLayout.addView(itemLayout);
		}
		updateTextViewCount();
	}

	/**
	 * 初始化已下载的专辑
	 */
	protected void initDownloaded() {
		// Recreates the adapter on each switch to the finished tab.
		isDownloadIng = false;
		downImageShowStyle();
		downingView.setVisibility(View.GONE);
		downoverListView.setVisibility(View.VISIBLE);
		scheduleTextView.setVisibility(View.GONE);
		downOverListAdapter = new DownOverListAdapter(this);
		downoverListView.setAdapter(downOverListAdapter);
	}

	@Override
	protected void onRestart() {
		// The adapter is null when the finished tab has never been opened.
		if (downOverListAdapter != null) {
			downOverListAdapter.notifyDataSetChanged();
		}
		updateTextViewCount();
		super.onRestart();
	}

	/**
	 * Reads both counts from a fresh helper. Each badge is hidden at zero, and its background is
	 * picked by digit count; for example, 12 pending is "12", two digits, giving remind_bg2.
	 */
	protected void updateTextViewCount() {
		DBOpenHelper dbOpenHelper = new DBOpenHelper(this);
		String size = String.valueOf(dbOpenHelper.queryNoDownCount());
		down_no_finsh_count_TextView.setText(size);
		if ("0".equals(size.trim()))
			down_no_finsh_count_TextView.setVisibility(View.GONE);
		else
			down_no_finsh_count_TextView.setVisibility(View.VISIBLE);
		// The pending badge uses remind_bg3 for three or more digits.
		if (size.length() == 1) {
			down_no_finsh_count_TextView
					.setBackgroundResource(R.drawable.remind_bg1);
		} else if (size.length() == 2) {
			down_no_finsh_count_TextView
					.setBackgroundResource(R.drawable.remind_bg2);
		} else {
			down_no_finsh_count_TextView
					.setBackgroundResource(R.drawable.remind_bg3);
		}
		String dsize = String.valueOf(dbOpenHelper.queryDownSpecialCount());
		down_finsh_count_TextView.setText(dsize);
		if ("0".equals(dsize.trim()))
			down_finsh_count_TextView.setVisibility(View.GONE);
		else
			down_finsh_count_TextView.setVisibility(View.VISIBLE);
		// The finished badge sets a background only for one to three digits; four or more keeps
		// whatever was set before.
		if (dsize.length() == 1) {
			down_finsh_count_TextView
					.setBackgroundResource(R.drawable.remind_bg1);

		} else if (dsize.length() == 2) {
			down_finsh_count_TextView
					.setBackgroundResource(R.drawable.remind_bg2);
		} else if (dsize.length() == 3) {
			down_finsh_count_TextView
					.setBackgroundResource(R.drawable.remind_bg3);
		}
		dbOpenHelper.close();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item 3 is shown only on the pending tab; if the menu has no such item, nothing changes.
		MenuItem item = menu.findItem(3);
		if (item == null)
			return super.onPrepareOptionsMenu(menu);
		if (isDownloadIng) {
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 4 deletes everything on the current tab, like the all_delete button.
		if (item.getItemId() == 4) {
			allDelete();
		}
		return super.onOptionsItemSelected(item);
	}

	private void allDelete() {
		AudioDialog builder = new AudioDialog(this);
		builder.setTitle(R.string.warn).setIcon(R.drawable.exclamation_mark);
		builder.setMessage(
				isDownloadIng ? "确认删除所有的下载任务？" : "确认删除所有已下载的选集？")
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DBOpenHelper dbOpenHelper = new DBOpenHelper(
								DownActivity.this.getApplicationContext());
						int ordinal;
						// The in-memory state is cleared before the query, so it is emptied even
						// when the database has no matching rows.
						if (isDownloadIng) {
							ordinal = FinishLogo.未完成.ordinal();
							loadService.clear();
						} else {
							ordinal = FinishLogo.完成.ordinal();
							downOverListAdapter.specials.clear();
							downOverListAdapter.notifyDataSetChanged();
						}
						List<Map<String, Object>> maps = dbOpenHelper.query(
								"SELECT * FROM ResourceEntity where finish=?",
								Integer.toString(ordinal));
						// With nothing stored, it reports an empty list and returns before any
						// file or row deletion.
						if (maps == null || maps.isEmpty()) {
							dbOpenHelper.close();
							showToast("下载列表为空");
							return;
						}
						for (Map<String, Object> map : maps) {
							String filePath = Helper.checkNull(map.get("absolutepath"));
							if (!isWithinFolder(filePath)) {
								continue;
							}
							File file = new File(Config.getSDPath()
									+ filePath);
							// Only existing regular files are deleted; directories at a stored
							// path are left alone.
							if (file.exists() && file.isFile()) {
								file.delete();
							}
						}
						String deleteSql = "DELETE FROM ResourceEntity where finish=?";
						dbOpenHelper.delete(deleteSql, String.valueOf(ordinal));
						dbOpenHelper.close();
						showToast("删除成功");
						// The pending rows are cleared whichever tab was active.
						linearLayout.removeAllViews();
						updateTextViewCount();
					}
				});
		builder.show();
	}

	/**
	 * 下载暂停服务或者停止
	 */
	private void isStartDown(boolean isStart) {
		int count = linearLayout.getChildCount();
		for (int x = 0; x < count; x++) {
			View view = linearLayout.getChildAt(x);
			ImageView imageView = (ImageView) view.findViewById(R.id.pause);
			if (isStart) {
				imageView.setImageResource(R.drawable.start);
			} else {
				imageView.setImageResource(R.drawable.stop);
			}
		}
	}

	@Override
	protected void findView() {
		super.findView();
		clickCacheView(R.id.footer_down, false);
		TextView titleTextView = (TextView) this.findViewById(R.id.titleTextView);
		Helper.textAddTypeface(titleTextView, this);
		linearLayout = (LinearLayout) this.findViewById(R.id.linerLayout);
		backImageView = (ImageView) this.findViewById(R.id.back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		down_finsh_count_TextView = (TextView) this
				.findViewById(R.id.down_finsh_count);
		down_no_finsh_count_TextView = (TextView) this
				.findViewById(R.id.down_no_finsh_count);
		downFinish = (ImageView) this.findViewById(R.id.downFinish);
		downFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initDownloaded();
			}
		});
		noDownFinish = (ImageView) this.findViewById(R.id.noDownFinish);
		noDownFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initDownloadIng(false);
				// Switching to the pending tab rebuilds the rows, then restarts the queue.
				loadService.fristStart();
			}
		});
		downingView = this.findViewById(R.id.downing);
		downoverListView = (ExpandableListView) this.findViewById(R.id.downover);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Puts the group indicator 80 to 20 pixels from the right edge; a width of 720 gives
		// bounds 640 to 700.
		downoverListView.setIndicatorBounds(width - 80, width - 20);
		scheduleTextView = (TextView) this.findViewById(R.id.schedule);
		Helper.textAddTypeface(scheduleTextView, this);
		Helper.textAddTypeface(findViewById(R.id.serial_number),
				this);
		Helper.textAddTypeface(findViewById(R.id.down_name), this);
		Helper.textAddTypeface(findViewById(R.id.operate), this);
		Helper.textAddTypeface(down_finsh_count_TextView, this);
		Helper.textAddTypeface(down_no_finsh_count_TextView, this);
		// Fills both badges as soon as the views exist.
		updateTextViewCount();
	}

	/**
	 * 重新编排一下所以已下载的样式
	 */
	protected boolean downImageShowStyle() {
		if (isDownloadIng) {
			noDownFinish.setImageResource(R.drawable.xzz2);
			downFinish.setImageResource(R.drawable.yxz1);
		} else {
			noDownFinish.setImageResource(R.drawable.xzz1);
			downFinish.setImageResource(R.drawable.yxz2);
		}
		return true;
	}

	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {
		private TextView scheduleTextView;
		private LinearLayout itemLayout;

		public UIHandler(TextView scheduleTextView, LinearLayout itemLayout) {
			this.scheduleTextView = scheduleTextView;
			this.itemLayout = itemLayout;
		}

		@Override
		public void handleMessage(Message sent) {
			// a copy: the looper recycles the sent message before the post runs
			final Message message = Message.obtain(sent);
			// Posting to the row's text view runs the update on that view's message queue.
			scheduleTextView.post(new Runnable() {
				@Override
				public void run() {
					// 设置下载进度
					int percent = (int) (message.getData().getFloat("seek")
							/ message.getData().getFloat("length") * 100);
					scheduleTextView.setText(percent + "%");
					// When seek reaches length, the row is removed and the badges recount.
					if (message.getData().getFloat("seek") >= message.getData().getFloat("length")) {
						linearLayout.removeView(itemLayout);
						updateTextViewCount();
					}
					ImageView view = (ImageView) itemLayout.findViewById(R.id.pause);
					// A STOP logo shows the start icon (paused look); any other logo shows the
					// stop icon.
					if (message.getData().getInt("logo") == StopLogo.STOP.ordinal()) {
						view.setImageResource(R.drawable.start);
					} else {
						view.setImageResource(R.drawable.stop);
					}
				}
			});
		}
	}

}
