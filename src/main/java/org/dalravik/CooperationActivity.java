/*
 * Settings-style screen with a version check, a help page, three follow links and a back button.
 * onCreate inflates the layout, looks up the optional views and runs findView. It then attaches
 * listeners, skipping any view the layout lacks. The version check runs an HttpGetAsyncTask and,
 * on the UI thread, compares Config.VERSION with the server's reply, then offers a download dialog
 * or a toast.
 */
package org.dalravik;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Map;

import org.animation.AnimationUtils;
import org.jalrorex.AudioDialog;
import org.soldelia.AsyncTaskManager;
import org.soldelia.HttpGetAsyncTask;
import org.utils.Config;
import org.utils.Helper;
import org.utils.HttpUtils;

public class CooperationActivity extends BaseActivity {

	View checkupdateTextView = null;
	View helpTextView = null;
	
	View sina = null;
	View qqweibo = null;
	View weixin  = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_cooperation);
		sina = findViewById(R.id.follow_sina_weibo);
		qqweibo = findViewById(R.id.follow_tx_weibo);
		weixin  = findViewById(R.id.follow_wx);
		checkupdateTextView = findViewById(R.id.checkupdate);
		helpTextView = findViewById(R.id.help);
	
	
		findView();

		if (checkupdateTextView != null) {
			checkupdateTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The link comes from a string resource and is completed by Helper.getFullUrl
					// before the request.
					String link = Helper.getFullUrl(getLinkString(R.string.check_version_link));
					// 联网检查放在后台,结果在主线程显示
					AsyncTaskManager.addTaskDao(new HttpGetAsyncTask() {
						@Override
						public void onPostExecute(Object result) {
							Map<String, String> map = HttpUtils.parseJson((String) result);
							// The reply is parsed into a string map, and Helper.dx decides from
							// the local and remote versions whether the update path is taken.
							if (Helper.dx(Config.VERSION, map.get("version"))) {
								final String url = map.get("url");
								String version = Helper.checkNull(map.get("version"));
								// Without a url in the reply, neither a dialog nor a toast is
								// shown, even when an update was detected.
								if (url != null) {
									AudioDialog customDialog = new AudioDialog(thisActivity);
									customDialog.setMessage("检测到有新版本_V" + version + "，建议更新？");
									customDialog.setIcon(R.drawable.info);
									customDialog.setTitle("提示");
									// Not cancelable, so the user has to pick one of the two
									// buttons.
									customDialog.setCancelable(false);
									customDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogInterface, int i) {
											// "exit" is passed along with the download url, the
											// same key value the help page receives.
											Helper.downLoadNewVersionApk(thisActivity, url, "exit");
										}
									});
									customDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogInterface, int i) {
											// Declining only resets the flag; the activity stays
											// open.
											flag = false;
										}
									});
									customDialog.show();
								}
							} else {
								showToast("当前已是最新版本");
							}
						}
					}).execute(link);
				}
			});
		}

		if (helpTextView != null) {
			helpTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(thisActivity, StartHelperActivity.class);
					// Passes "exit" as the key extra to StartHelperActivity.
					intent.putExtra("key", "exit");
					startActivity(intent);
				}
			});
		}

		if (sina != null) {		
			sina.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					openUrl("http://weibo.com/audio_example");
				}
			});
		}
		
		if(weixin != null){		
			weixin.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					openUrl("http://www.audio.example/main/weixin.jsp");
		    
				}
			});
		}
		
		if(qqweibo != null){		
			qqweibo.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					openUrl("http://t.qq.com/audio_example");
			
				}
			});
		}
		
		
		View back = findViewById(R.id.back);
		AnimationUtils.addChildTouchLight(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
