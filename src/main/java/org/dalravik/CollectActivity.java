/*
 * Shows the collection list for the album cached under "CACHE_PLAY". onCreate bumps the album's
 * local collect count, shows a loading dialog, then fetches the list on a plain thread into the
 * jsonString field. It then hands the show runnable to the UI thread, which builds one inflated
 * row per array entry, starts a cover download for each and closes the dialog. Tapping a row opens
 * MainActivity on that item's page. findView wires the back and collection-page buttons and shows
 * the album name.
 */
package org.dalravik;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;
import org.dralafen.InfoCache;
import org.jalnenex.MusicList;
import org.json.JSONArray;
import org.json.JSONObject;
import org.soldelia.AsyncTaskManager;
import org.soldelia.LoadImageAsyncTask;
import org.utils.Helper;
import org.utils.HttpUtils;

public class CollectActivity extends PlayerActivity {

	TextView specialNameTextView = null;

	LinearLayout linearLayout;

	MusicList musicList;

	String jsonString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		flag = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);

		// Read before findView, which shows the album's name, or a toast when it is null.
		musicList = (MusicList) InfoCache.getCachemap("CACHE_PLAY");
		findView();
		if (musicList != null) {
			// Only the cached object changes. Helper.parseInteger gets 0 as its fallback, so a
			// count of "12" becomes "13".
			musicList.sc = String.valueOf(Helper.parseInteger(musicList.sc, 0) + 1);
		}

		showDialog("消息", "正在加载数据...");

		// Runs on the UI thread after the fetch, since rows and views may only be touched there.
		final Runnable show = new Runnable() {
			@Override
			public void run() {
				try {
					// If the fetch failed, jsonString is still null and this parse fails into the
					// catch, which shows the error toast.
					JSONArray jsonArray = new JSONArray(jsonString);
					int count = jsonArray.length();
					LayoutInflater layoutInflater = LayoutInflater.from(CollectActivity.this);
					for (int x = 0; x < count; x++) {
						// Final so each row's click listener keeps its own entry and reads its id
						// only when tapped.
						final JSONObject jsonObject = jsonArray.getJSONObject(x);
						View view = layoutInflater.inflate(R.layout.collect_item, null);
						TextView a1TextView = (TextView) view.findViewById(R.id.special_name);
						TextView a2TextView = (TextView) view.findViewById(R.id.broadcastpeople); // 播音员
						TextView a3TextView = (TextView) view.findViewById(R.id.count);
						a1TextView.setText(jsonObject.getString("name"));
						a2TextView.setText(jsonObject.getString("broadcastpeople"));
						a3TextView.setText(jsonObject.getString("count"));
						Helper.textAddTypeface(a1TextView, CollectActivity.this);
						Helper.textAddTypeface(a2TextView, CollectActivity.this);
						Helper.textAddTypeface(a3TextView, CollectActivity.this);
						Helper.textAddTypeface(a2TextView, CollectActivity.this);
						Helper.textAddTypeface(view.findViewById(R.id.a1), CollectActivity.this);
						Helper.textAddTypeface(view.findViewById(R.id.a2), CollectActivity.this);
						Helper.textAddTypeface(view.findViewById(R.id.a3), CollectActivity.this);
						ImageView special = (ImageView) view.findViewById(R.id.special);
						// Each cover loads on its own task; the row is added at once and the image
						// fills in later.
						new AsyncTaskManager(new LoadImageAsyncTask(CollectActivity.this, special))
								.execute(getLinkString(R.string.special_image_link) + jsonObject.getString("cover"));
					
						linearLayout.addView(view);
						
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									String id = jsonObject.getString("id");
									Intent intent = new Intent(CollectActivity.this, MainActivity.class);
									intent.putExtra("url", getLinkString(R.string.special_item_link) + "?id=" + id);
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
					

				} catch (Exception e) {
					e.printStackTrace();
					showToast("加载数据出错");
				}
				// Outside the try, so the dialog closes whether or not the list was built.
				closeDialog();
			}
		};
		// 获取放在后台,列表在主线程生成
		new Thread() {
			@Override
			public void run() {
				try {
					String urlString = "http://www.audio.example/interface/play_userCollectData";
					urlString = Helper.getFullUrl(urlString, new BasicNameValuePair("sid", String.valueOf(musicList.id)));
					jsonString = HttpUtils.httpGet(urlString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted even after a failed fetch, so show always runs and closes the dialog.
				runOnUiThread(show);
			}
		}.start();

	}

	@Override
	protected void findView() {
		super.findView();
		View returnView = findViewById(R.id.return_c);
		View into_cView = findViewById(R.id.into_c);

		// These null checks let layouts without these buttons still work.
		if (returnView != null) {
			returnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		Helper.textAddTypeface(findViewById(R.id.text), this);
		
		if (into_cView != null) {
			into_cView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(getLinkString(R.string.myzone_collect_link));
				}
			});
		}
		specialNameTextView = (TextView) findViewById(R.id.special_name);
		Helper.textAddTypeface(specialNameTextView, this);
		Helper.textAddTypeface(findViewById(R.id.a1), this);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		if (musicList == null) {
			showToast("获取专辑信息为空");
		} else {
			specialNameTextView.setText(musicList.sname);
		}
	}

}
