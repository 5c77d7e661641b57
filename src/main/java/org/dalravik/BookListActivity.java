/*
 * Shows the signed-in user's play lists as a two-level expandable list loaded from the server, and
 * lets the user add, rename and delete lists through HTTP calls. onCreate sends a signed-out user
 * to the login page. Otherwise findView installs an empty adapter and the listeners, and a delayed
 * runnable calls UiHandler.handleMessage directly, which downloads the JSON, builds a new adapter
 * and swaps it in. The add dialog, the context menu and onContextItemSelected all read the
 * expandableListAdapter field, so they always act on whichever adapter was installed last. Rows
 * whose groupDefault matches one of the defaults cannot be edited or deleted.
 */
package org.dalravik;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.rallazo.ExpandableListAdapter;
import org.apache.http.message.BasicNameValuePair;
import org.dralafen.InfoCache;
import org.jalrorex.AudioDialog;
import org.json.JSONArray;
import org.json.JSONObject;
import org.utils.Helper;
import org.utils.HttpUtils;
import org.utils.Utils;

public class BookListActivity extends BaseActivity {
	private ExpandableListView expandableListView;
	private ExpandableListAdapter expandableListAdapter;
	/**
	 * groupDefault values that mark built-in lists; a row whose groupDefault appears here gets
	 * deleteflag and updateflag set to false.
	 */
	String[] defaults = { "默认书单列表", "临时书单列表", "私人书单列表" };

	/**
	 * Fills the context menu only for rows whose deleteflag is set; returning early leaves the
	 * menu empty, so built-in lists show nothing on long press.
	 */
	class CreateContextMenuListener implements View.OnCreateContextMenuListener {
		Context context;

		public CreateContextMenuListener(Context context) {
			this.context = context;
		}

		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			int groupPosition = ExpandableListView
					.getPackedPositionGroup(info.packedPosition);
			int childPosition = ExpandableListView
					.getPackedPositionChild(info.packedPosition);
			// getPackedPositionChild returns -1 when the long-pressed row is a group header, so
			// the group itself is looked up instead of a child.
			if (childPosition == -1) {
				ExpandableListAdapter.DataView dataView = expandableListAdapter.getGroup(groupPosition);
				if (!dataView.deleteflag) {
					return;
				}
			} else {
				ExpandableListAdapter.DataView dataView = expandableListAdapter.getChild(groupPosition, childPosition);
				if (!dataView.deleteflag) {
					return;
				}
			}
			menu.setHeaderTitle("菜单");
			menu.setHeaderIcon(R.drawable.info);
			// Item ids 0 and 1 are what onContextItemSelected branches on: 1 deletes, any other id
			// edits.
			menu.add(0, 0, 0, "修改");
			menu.add(0, 1, 0, "删除");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_book_list);
		// A null or zero user id means nobody is signed in; the login page opens and setup stops,
		// so findView and loading never run.
		if (userid == null || userid == 0) {
			startActivity("http://www.audio-app.example/my/userslogin");
			return;
		}
		findView();

		// handleMessage is called directly from the posted runnable rather than through
		// sendMessage, so loading runs on the main thread 200 ms after onCreate returns, once the
		// dialog above has been requested; closeDialog runs afterwards even on failure because
		// handleMessage catches its own exceptions.
		handler = new UiHandler(this);
		showDialog("消息", "正在努力加载数据...");
		(new Handler()).postDelayed(new Runnable() {

			public void run() {
				Message msg = new Message();
				// A null userid is stored as 0.
				msg.getData().putInt("userid", userid == null ? 0 : userid);
				handler.handleMessage(msg);
				closeDialog();
			}
		}, 200);
	}

	private Handler handler = null;

	class UiHandler extends Handler {
		protected Context context;

		public UiHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				Integer userid = msg.getData().getInt("userid");
				String url = Helper.getFullUrl("http://www.audio-app.example/interface/play_queryPlayGroup",
						new BasicNameValuePair("userid", Integer
								.toString(userid)));
				Utils.showMsg("url=" + url);
				String json = HttpUtils.httpGet(url);
				Utils.showMsg("json=" + json);

				JSONArray jsonArray = new JSONArray(json);
				int length = jsonArray.length();
				// An empty array keeps the empty adapter from findView and only shows a toast.
				if (length == 0) {
					showToast("播放列表为空");
					return;
				}
				List<ExpandableListAdapter.DataView> datas = new Vector<ExpandableListAdapter.DataView>();
				// The adapter wraps the same datas list that the loop fills below, so every row is
				// present by the time setAdapter runs.
				expandableListAdapter = new ExpandableListAdapter(datas,
						context);
				for (int x = 0; x < length; x++) {
					ExpandableListAdapter.DataView dataView = expandableListAdapter.new DataView();
					JSONObject jsonObject = jsonArray.getJSONObject(x);
					dataView.id = jsonObject.getString("id");
					dataView.count = jsonObject.getString("count");
					dataView.name = jsonObject.getString("name");
					dataView.groupDefault = jsonObject.getString("groupDefault");
					// Both flags follow one rule: user-created lists are editable and deletable,
					// built-in ones are neither.
					dataView.deleteflag = !Arrays.asList(defaults).contains(dataView.groupDefault);
					dataView.updateflag = !Arrays.asList(defaults).contains(dataView.groupDefault);
					datas.add(dataView);
					JSONArray groups = jsonObject.getJSONArray("groups");
					int size = groups.length();
					for (int i = 0; i < size; i++) {
						ExpandableListAdapter.DataView groupDataView = expandableListAdapter.new DataView();
						// jsonObject is reused for the child; the parent's "groups" array was
						// already read, so the parent object is no longer needed.
						jsonObject = groups.getJSONObject(i);
						groupDataView.id = jsonObject.getString("id");
						groupDataView.count = jsonObject.getString("count");
						groupDataView.name = jsonObject.getString("name");
						groupDataView.groupDefault = jsonObject.getString("groupDefault");
						groupDataView.deleteflag = !Arrays.asList(defaults).contains(groupDataView.groupDefault);
						groupDataView.updateflag = !Arrays.asList(defaults).contains(groupDataView.groupDefault);
						dataView.groups.add(groupDataView);
					}
				}
				expandableListView.setAdapter(expandableListAdapter);
				expandableListView.setOnCreateContextMenuListener(new CreateContextMenuListener(BookListActivity.this));
			} catch (Exception e) {
				Utils.showMsg("获取书单列表失败:"+e.getMessage());
				showToast("获取书单列表失败");
			}
		}
	};

	@Override
	protected void findView() {
		super.findView();
		// Clicking the footer view does nothing on this screen.
		if (foot_sd_view != null) {
			foot_sd_view.setOnClickListener(null);
		}
		if (head_bf_view != null) {
			head_bf_view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A signed-out user goes to login with a callback flag, and CALL_BACK_PAGE
					// records this class in InfoCache. Without a cached CACHE_PLAY this screen
					// starts a new copy of itself and finishes the current one; otherwise the
					// player opens on top.
					if (userid == null || userid == 0) {
						InfoCache.putCachemap("CALL_BACK_PAGE",
								BookListActivity.class);
						startActivity("http://www.audio-app.example/my/userslogin",
								new BasicNameValuePair("callback", "1"));
					} else {
						Intent intent = new Intent();
						boolean flag = false;
						if (InfoCache.getCachemap("CACHE_PLAY") == null) {
							intent.setClass(BookListActivity.this,
									BookListActivity.class);
							flag = true;
						} else {
							intent.setClass(BookListActivity.this,
									PlayerActivity.class);
						}
						startActivity(intent);
						if (flag) {
							finish();
						}
					}
				}
			});
		}

		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		Helper.textAddTypeface(titleTextView, this);
		findViewById(R.id.return_c).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		expandableListView = (ExpandableListView) findViewById(R.id.listView);
		// 没有书单或加载失败时,添加的书单也有列表可放
		expandableListAdapter = new ExpandableListAdapter(new Vector<ExpandableListAdapter.DataView>(), this);
		expandableListView.setAdapter(expandableListAdapter);
		expandableListView.setOnCreateContextMenuListener(new CreateContextMenuListener(this));
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// Places the expand indicator 20 to 80 pixels from the right edge; a 720-pixel-wide
		// display gives bounds 640 to 700.
		expandableListView.setIndicatorBounds(width - 80, width - 20);
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Intent intent = new Intent(BookListActivity.this,
								PlayerActivity.class);
						// id is the child's row id from getChildId, its id string parsed with
						// Helper.parseInteger, cast to int.
						intent.putExtra("sid", (int) id);
						intent
								.putExtra("sname", expandableListAdapter.getChild(groupPosition, childPosition).name);
						startActivity(intent);
						return true;
					}
				});
		
		findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final EditText inputServer = new EditText(BookListActivity.this);
				AudioDialog builder = new AudioDialog(BookListActivity.this);
				builder.setTitle("添加书单列表").setIcon(
						android.R.drawable.ic_dialog_info).setView(
						inputServer).setNegativeButton(R.string.cancel, null);
				// On success the server's "id" becomes the new row's id, and the list is added as
				// a top-level group with no children and both flags true, so it can be edited or
				// deleted at once. On failure the server's "data" message is shown.
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String name = inputServer.getText().toString();
								Map<String, String> map = HttpUtils.parseJson(HttpUtils
										.httpGet(Helper
												.getFullUrl(
														"http://www.audio-app.example/interface/play_addPlayGroup",
														new BasicNameValuePair(
																"userid",
																Integer
																		.toString(userid)),
														new BasicNameValuePair(
																"name", name))));
								if (Utils.isSuccess(map)) {
									ExpandableListAdapter.DataView dataView = expandableListAdapter.new DataView();
									dataView.deleteflag = true;
									dataView.name = name;
									dataView.id = map.get("id");
									dataView.updateflag = true;
									expandableListAdapter.add(dataView);
									showToast("添加成功");
								} else {
									showToast(map.get("data"));
								}
							}
						});
				builder.show();
			}
		});
		clickCurrent(foot_sd_view);
	}
	
	/**
	 * Delete removes the row only after the server reports success; remove takes the same packed
	 * positions, so childPosition -1 drops a whole group together with its children.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
				.getMenuInfo();
		int groupPosition = ExpandableListView
				.getPackedPositionGroup(info.packedPosition);
		int childPosition = ExpandableListView
				.getPackedPositionChild(info.packedPosition);
		ExpandableListAdapter.DataView dataView = null;
		if (childPosition == -1) {
			dataView = expandableListAdapter.getGroup(groupPosition);
		} else {
			dataView = expandableListAdapter.getChild(groupPosition, childPosition);
		}
		if (item.getItemId() == 1) {
			Map<String, String> map = HttpUtils.parseJson(HttpUtils.httpGet(Helper
					.getFullUrl("http://www.audio-app.example/interface/play_deletePlayGroup",
							new BasicNameValuePair("id", dataView.id))));
			if (Utils.isSuccess(map)) {
				expandableListAdapter.remove(groupPosition, childPosition);
				showToast("删除成功");
			} else {
				showToast(map.get("data"));
			}
		} else {
			final EditText inputServer = new EditText(this);
			inputServer.setText(dataView.name);
			// The row is captured for the listener and renamed in place, so notifyDataSetChanged
			// is enough to redraw it.
			final ExpandableListAdapter.DataView finalDataView = dataView;
			AudioDialog builder = new AudioDialog(this);
			builder.setTitle("修改").setIcon(
					android.R.drawable.ic_dialog_info).setView(
					inputServer).setNegativeButton(R.string.cancel, null);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String name = inputServer.getText().toString();
							Map<String, String> map = HttpUtils.parseJson(HttpUtils
									.httpGet(Helper
											.getFullUrl(
													"http://www.audio-app.example/interface/play_updatePlayGroup",
													new BasicNameValuePair(
															"id",
															finalDataView.id),
													new BasicNameValuePair(
															"name", name))));
							if (Utils.isSuccess(map)) {
								finalDataView.name = name;
								expandableListAdapter.notifyDataSetChanged();
								showToast("修改成功");
							} else {
								showToast(map.get("data"));
							}
						}
					});
			builder.show();
		}
		// Returns the superclass result rather than true, even though the item was handled above.
		return super.onContextItemSelected(item);
	}

}
