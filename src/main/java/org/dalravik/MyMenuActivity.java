/*
 * Shows the signed-in user's "my zone" menu, or sends the user to login when `userid` converts to
 * 0. On the logged-in path, `onCreate` sets the layout and looks up the grade and photo views. It
 * then starts a task whose `doInBackground` posts the user id to the user-info link and parses the
 * JSON reply into a map. That map goes to `onPostExecute`, which colors the grade text and loads
 * the photo. `findView` runs last and wires every menu row, the photo and the return button, so
 * the views must be looked up before it.
 */
package org.dalravik;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import org.animation.AnimationUtils;
import org.apache.http.message.BasicNameValuePair;
import org.soldelia.AsyncTaskDao;
import org.soldelia.AsyncTaskManager;
import org.soldelia.LoadImageAsyncTask;
import org.dralafen.InfoCache;
import org.jalrorex.AudioDialog;
import org.utils.Helper;
import org.utils.HttpUtils;

public class MyMenuActivity extends BaseActivity{
	
	
	TextView gradeTextView = null;
	
	ImageView userPhotoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A user id that converts to 0 counts as not logged in: no layout is set and `findView` is
		// never called, so none of the menu wiring happens on this path.
		if(Helper.toInt(userid)==0){
			// Stores this class under `CALL_BACK_PAGE` just before the login page is requested
			// with `callback=1`.
			InfoCache.putCachemap("CALL_BACK_PAGE", MyMenuActivity.class);
			startActivity( "http://www.audio.example/"+getString(R.string.login_link), 
					new BasicNameValuePair("callback","1"));
		}else{
			// 设置显示哪个视图
			setContentView(R.layout.activity_menu);
			
			// Both fields are filled before the task starts and before `findView`, because
			// `onPostExecute` writes to them and `findView` attaches listeners to `userPhotoView`.
			gradeTextView = (TextView)findViewById(R.id.gradeTextView);
			userPhotoView = (ImageView)findViewById(R.id.user_photo);
			
			AsyncTaskManager.addTaskDao(new AsyncTaskDao() {
				
				@SuppressWarnings({ "rawtypes", "unchecked"})
				@Override
				public void onPostExecute(Object result) {
					// A null map skips everything below, so the grade stays unset and no photo is
					// requested.
					Map<String, String> map = (Map)result;
					if(map!=null){
						//普通白色
						String grade =Helper.checkNull( map.get("grade") );
						gradeTextView.setText(grade);
						// A grade containing 白色 keeps the default text color. Otherwise the first
						// match in the order green, blue, purple, gold sets the color. For
						// example, a grade containing both 绿色 and 蓝色 turns green (81,137,0), and a
						// grade matching none of them keeps the default.
						if(grade.indexOf("白色") == -1){
							//绿色
							if(grade.indexOf("绿色") != -1){
								gradeTextView.setTextColor(Color.rgb(81, 137, 0));
							}else if(grade.indexOf("蓝色") != -1){
								//蓝色
								gradeTextView.setTextColor(Color.rgb(71, 188, 255));
							}else if(grade.indexOf("紫色") != -1){
								//紫色
								gradeTextView.setTextColor(Color.rgb(142, 98, 255));
							}else if(grade.indexOf("金色") != -1){
								//金色
								gradeTextView.setTextColor(Color.rgb(238, 213, 62));
							}
						}
						AsyncTaskManager async = new AsyncTaskManager(
								new LoadImageAsyncTask(thisActivity, userPhotoView, true));
						// The photo address is the site root followed by the map's `photo` value.
						async.execute("http://www.audio.example/" + map.get("photo"));
					}
				}
				
				@Override
				public Object doInBackground(Object... params) {
					// The user id is the only parameter posted; whatever `parseJson` returns for
					// the reply becomes `onPostExecute`'s `result`.
					BasicNameValuePair pair =new BasicNameValuePair("userid", Integer.toString(userid));
					String json = HttpUtils.httpPost(
							"http://www.audio.example/"+getString(R.string.get_user_info),pair);
					return HttpUtils.parseJson(json);
				}
			}).execute();
			findView();
		}
	}
	
	@Override
	protected void findView() {
		super.findView();
		
		// 我的收藏
		View view = findViewById(R.id.myzone_collect);
		// Each row here follows the same pattern: a touch highlight, plus a `ViewOnClick` built
		// from that row's link resource with `true`.
		AnimationUtils.addTouchLight(view);
		view.setOnClickListener(new ViewOnClick(getString(R.string.myzone_collect_link),true));
		
		// 我的讨论
		view = findViewById(R.id.myzone_discuss);
		AnimationUtils.addTouchLight(view);
		view.setOnClickListener(new ViewOnClick(getString(R.string.myzone_discuss_link),true));
		
		// 我的关注
		view = findViewById(R.id.myzone_follow);
		AnimationUtils.addTouchLight(view);
		view.setOnClickListener(new ViewOnClick(getString(R.string.myzone_follow_link),true));
		
		//提醒消息
		view = findViewById(R.id.myzone_message);
		AnimationUtils.addTouchLight(view);
		view.setOnClickListener(new ViewOnClick(getString(R.string.myzone_message_link),true));
		
		// 我的账户
		view = findViewById(R.id.myzone_myaccount);
		AnimationUtils.addTouchLight(view);
		view.setOnClickListener(new ViewOnClick(getString(R.string.myzone_myaccount_link),true));
		
		// 我的专题
		view = findViewById(R.id.myzone_myspecial);
		AnimationUtils.addTouchLight(view);
		view.setOnClickListener(new ViewOnClick(getString(R.string.myzone_special_link),true));
		// 我的订阅
		view = findViewById(R.id.myzone_subscribe);
		AnimationUtils.addTouchLight(view);
		view.setOnClickListener(new ViewOnClick(getString(R.string.myzone_subscribe_link),true));
		// 我的事号
		view = findViewById(R.id.myzone_thing);
		AnimationUtils.addTouchLight(view);
		view.setOnClickListener(new ViewOnClick(getString(R.string.myzone_thing_link),true));
		// 设置
		view = findViewById(R.id.myzone_setting);
		AnimationUtils.addTouchLight(view);
		view.setOnClickListener(new ViewOnClick(getString(R.string.myzone_setting_link),true));
		// 推荐他人
		view = findViewById(R.id.myzone_invite);
		AnimationUtils.addTouchLight(view);
		view.setOnClickListener(new ViewOnClick(getString(R.string.myzone_invite_link),true));
		// 关于我们
		view = findViewById(R.id.myzone_about);
		AnimationUtils.addTouchLight(view);
		// "About" opens `CooperationActivity` directly rather than going through a link.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(thisActivity, CooperationActivity.class);
				startActivity(intent);
			}
		});
		
		view = findViewById(R.id.myzone_helper);
		AnimationUtils.addTouchLight(view);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The helper screen is started with the extras key=exit and source=myzone.
				intent.putExtra("key", "exit");
				intent.setClass(thisActivity, StartHelperActivity.class);
				intent.putExtra("source", "myzone");
				startActivity(intent);
			}
		});
		
		//退出
		view = findViewById(R.id.myzone_exit);
		AnimationUtils.addTouchLight(view);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks for confirmation before quitting; only the 是 button has a listener, and 否
				// is given none.
				AudioDialog adlg = new AudioDialog(thisActivity);
				adlg.setTitle("提示");
				adlg.setMessage("是否退出程序！");
				adlg.setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The inherited `exit()` runs first, then `System.exit(0)` ends the whole
						// process.
						exit();
						System.exit(0);
					}
				});
				adlg.setNegativeButton("否", null).show();
			}
		});
		
		view = findViewById(R.id.myzone_app);
		// This row gets a highlight with `false` and no click listener.
		AnimationUtils.addTouchLight(view,false);
		
		AnimationUtils.addTouchLight(userPhotoView);
		// Tapping the photo opens the `daren_single_link` link with the user id appended to it.
		userPhotoView.setOnClickListener(new ViewOnClick(getString(R.string.daren_single_link)+Helper.checkNull(userid),true));
		
		view = findViewById(R.id.return_right);
		AnimationUtils.addTouchLight(view);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				thisActivity.finish();
				// Called right after `finish()` so the closing screen uses the in-from-right /
				// out-to-left slide.
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
	}
}
