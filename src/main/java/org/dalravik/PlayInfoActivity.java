/*
 * Shows the album held in `InfoCache` under `CACHE_PLAY`: its recommend/share/collect counts, its
 * cover and introduction, and up to two related items. `onCreate` sets `flag`, builds the layout,
 * calls `findView` and then `recursion` on the body view. `findView` reads the cached `MusicList`
 * into `musicList`, fills the views and starts `LoadData`. It also wires the collect, accusation,
 * share and recommend actions. `onRestart` rewrites the three counts from the same field when the
 * screen comes back to the front.
 */
package org.dalravik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.soldelia.AsyncTaskDao;
import org.soldelia.AsyncTaskManager;
import org.soldelia.HttpGetAsyncTask;
import org.soldelia.LoadImageAsyncTask;
import org.dralafen.InfoCache;
import org.jalnenex.MusicList;
import org.utils.Helper;
import org.utils.HttpUtils;
import org.utils.Utils;

/**
 * 播放页面，提供专辑简介
 * 
 */
public class PlayInfoActivity extends PlayerActivity {

	protected MusicList musicList;//专辑的信息。
	
	ImageView coverImageView = null;
	TextView introduceTextView = null;
	TextView introduceMoreTextView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before `super.onCreate` so it is already false while `PlayerActivity`'s `onCreate`
		// runs.
		flag = false;
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_player_info);
		findView();
		recursion(findViewById(R.id.body));
	}
	
	@Override
	protected void onRestart() {
		// Re-reads `tj`, `fx` and `sc` from `musicList`. `RecommendActivity` increments `tj` on
		// the `MusicList` it takes from the same `CACHE_PLAY` key.
		super.onRestart();
		// Nothing was cached under the play key: there are no counts to show.
		if (musicList == null)
			return;
		TextView v = (TextView)findViewById(R.id.recommend_count);
		if(v!=null){
			v.setText(musicList.tj);
			Helper.textAddTypeface(v, this);
		}
		v = (TextView)findViewById(R.id.share_count);
		if(v!=null){
			v.setText(musicList.fx);
			Helper.textAddTypeface(v, this);
		}
		v = (TextView)findViewById(R.id.user_collect_count);
		if(v!=null){
			v.setText(musicList.sc);
			Helper.textAddTypeface(v, this);
		}
	}

	@Override
	protected void findView() {
		// Any exception while wiring ends the wiring at that point; the catch at the bottom prints
		// it and shows a 加载出错 toast.
		try {
			super.findView();
			// Read once per `findView`; `onRestart`, the click handlers and `LoadData` all use
			// this field afterwards.
			musicList = (MusicList) InfoCache.getCachemap("CACHE_PLAY");
			TextView v = (TextView)findViewById(R.id.recommend_count);
			if(v!=null){
				v.setText(musicList.tj);
				Helper.textAddTypeface(v, this);
			}
			v = (TextView)findViewById(R.id.share_count);
			if(v!=null){
				v.setText(musicList.fx);
				Helper.textAddTypeface(v, this);
			}
			v = (TextView)findViewById(R.id.user_collect_count);
			if(v!=null){
				v.setText(musicList.sc);
				Helper.textAddTypeface(v, this);
			}
			TextView morev = (TextView)findViewById(R.id.more_button); 
			Helper.textAddTypeface(morev, this);
			if(morev!=null){
				morev.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Toggles on the current label: if it equals `R.string.more`, the full
						// text is shown, the short one hidden and the label becomes `retract`; any
						// other label reverses this. Nothing happens while `introduceTextView` is
						// null, that is, when no album was cached.
						TextView textView = (TextView)view;
						if(introduceTextView!=null){
							if(textView.getText().equals(getString(R.string.more))){
								introduceMoreTextView.setVisibility(View.VISIBLE);
								introduceTextView.setVisibility(View.GONE);
								textView.setText(R.string.retract);
							}else{
								introduceMoreTextView.setVisibility(View.GONE);
								introduceTextView.setVisibility(View.VISIBLE);
								textView.setText(R.string.more);
							}
						}
					}
				});
			}
			
			// The cover and introduction views are only looked up when an album exists, which is
			// what the toggle's null check relies on.
			if (musicList != null) {
				coverImageView = (ImageView)findViewById(R.id.cover);
				introduceTextView = (TextView)findViewById(R.id.introduce);
				introduceMoreTextView = (TextView)findViewById(R.id.introduce_more);
				// The cover address is the `special_image_link` link followed by the album's
				// `cover` value.
				new AsyncTaskManager(new LoadImageAsyncTask(
						thisActivity, coverImageView)).execute(getLinkString(R.string.special_image_link)+ musicList.cover);
				Helper.textAddTypeface(introduceTextView, this);
				Helper.textAddTypeface(introduceMoreTextView, this);
				String introduce = musicList.introduce;
				introduce.length();
				// Both views receive the same text; the more/retract button only switches which
				// one is visible.
				introduceTextView.setText("简介：\n"+introduce);
				introduceMoreTextView.setText("简介：\n"+introduce);
			}
			
			findViewById(R.id.user_collect).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						if(musicList!=null){
							// The collect request carries the album id and user id as query
							// parameters `id` and `userid`.
							int id = musicList.id;
							String url = Helper.getFullUrl(getLinkString(R.string.play_userCollect_link),
									new BasicNameValuePair("id",String.valueOf(id)),
									new BasicNameValuePair("userid",String.valueOf(userid)));
							// 收藏放在后台,完成后在主线程跳转
							AsyncTaskManager.addTaskDao(new HttpGetAsyncTask() {
								@Override
								public void onPostExecute(Object json) {
									// The reply map is only logged; `CollectActivity` is opened
									// whatever the map contains.
									Map<String,String> map = HttpUtils.parseJson((String) json);
									Utils.showMsg("map=" + map);
									// 收藏成功后跳转到我的收藏界面
									startActivity(new Intent(thisActivity,CollectActivity.class));
								}
							}).execute(url);
						}
					} catch (Exception e) {
						// This catch covers building the URL and starting the request, not the
						// later `onPostExecute`.
						showToast("收藏出现错误");
						Utils.showMsg("收藏出现错误:" + e.getMessage());
					}
				}
			});
			
			// Started after `musicList` is assigned, because `LoadData.doInBackground` reads
			// `musicList.id`.
			new AsyncTaskManager(new LoadData()).execute();
			
			findViewById(R.id.accusation).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(thisActivity, AccusationActivity.class);
					startActivity(intent);
				}
			});
			
			findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(thisActivity, ShareActivity.class);
					// The album id is passed to `ShareActivity` as the int extra `id`.
					intent.putExtra("id", musicList.id);
					startActivity(intent);
				}
			});

			View djdztView = findViewById(R.id.djdzt); 
			if(djdztView!=null){
				Helper.textAddTypeface(djdztView, this);
			}

			djdztView =  findViewById(R.id.recommend); 
			if(djdztView!=null){
				djdztView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(thisActivity,RecommendActivity.class);
						startActivity(intent);
						
					}
				});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			showToast("加载出错");
			Utils.showMsg("PlayInfoActivity : " + e.getMessage());
		}
	}

	/**
	 * Fetches the listening list for the album (`sid` = album id), parses it into a list of maps,
	 * then fills at most two item slots on the screen.
	 */
	class LoadData implements AsyncTaskDao {
		
		
		@Override
		public Object doInBackground(Object... params) {
			String url = Helper.getFullUrl(getLinkString(R.string.play_listening_link),
					new BasicNameValuePair("sid",String.valueOf(musicList.id)));
			String json = HttpUtils.httpGet(url);
			return HttpUtils.parseJsonList(json);
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void onPostExecute(Object result) {
			List<Map<String,String>> datas = (List)result;
			int count = datas.size();
			// With 0 results, slot one is left as laid out and slot two is hidden. With 1 result,
			// slot one is filled and slot two hidden. With 2 or more, both are filled and any
			// further entries are ignored.
			if(count>0){
				showView(datas.get(0),R.id.image,R.id.name,R.id.dy,R.id.ling);
			}
			if(count>1){
				showView(datas.get(1),R.id.image1,R.id.name1,R.id.dy1,R.id.ling1);
			}else{
				findViewById(R.id.ling1).setVisibility(View.GONE);
			}
			
		}
		
		/**
		 * A null map leaves the slot untouched. Otherwise it loads the cover from
		 * `special_image_link`+`cover`, shows the name and 订阅：+`dy`, and makes the slot open
		 * `special_item_link` with the item's `id`.
		 */
		public void showView(final Map<String, String> map,int image,int name,int dy,int linear){
			if(map!=null){
				ImageView iamgeView = (ImageView)findViewById(image);
				AsyncTaskManager async = new AsyncTaskManager(new LoadImageAsyncTask(thisActivity, iamgeView));
				async.execute(thisActivity.getLinkString(R.string.special_image_link)+map.get("cover"));
				TextView v_name = (TextView)findViewById(name);
				v_name.setText(Helper.checkNull(map.get("name")));
				
				TextView v_dy = (TextView)findViewById(dy);
				v_dy.setText("订阅："+Helper.checkNull(map.get("dy")));
				Helper.textAddTypeface(v_dy,thisActivity);
				View linearLayout = findViewById(linear);
				if(linearLayout!=null){
					linearLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							startActivity(getLinkString(R.string.special_item_link), new BasicNameValuePair("id",map.get("id")));
						}
					});
				}
			}
		}
		
	}
	
	
	
	
	
}
