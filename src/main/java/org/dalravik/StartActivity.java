/*
 * Runs the splash screen: it registers the network receiver, builds the client name that HTTP
 * requests carry, reports the visit and fades the layout in over one second. When the fade ends,
 * redirectTo fetches the version-check reply on a background thread and posts the result back
 * through the shared handler. The posted check then either offers an update dialog or opens the
 * guide or the main screen. The json and flag fields carry state between the worker thread, the
 * posted check and any repeat calls to redirectTo.
 */
package org.dalravik;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.Map;

import org.jalrorex.AudioDialog;
import org.utils.Config;
import org.utils.Helper;
import org.utils.HttpUtils;
import org.utils.Utils;

/**
 * 启动界面
 * 
 */
public class StartActivity extends Activity {
	Activity thisActivity;
	String json="";
	/**
	 * Set once an update has been offered or skipped; later calls to redirectTo then skip both the
	 * network fetch and the update check and go straight to navigation.
	 */
	boolean flag=false;
	Handler handler=new Handler(); 
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Helper.addNetReceiver(this);
		super.onCreate(savedInstanceState);
		thisActivity=this;
		View view = View.inflate(this,R.layout.activity_start, null); 
		setContentView(view); 
		
		String channel=Helper.getMetaData(this,"CHANNEL");
		// A missing CHANNEL meta-data value falls back to "_001", so HttpUtils.androidName becomes
		// "android_001".
		if("".equals(channel)){
			channel="_001";
		}
		HttpUtils.androidName="android"+channel;
		Utils.showMsg("androidName="+HttpUtils.androidName);
		
		String androidId=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		HttpUtils.saveClientVisit(0,androidId,"sc");
		
		AlphaAnimation aa = new AlphaAnimation(0.3f,1.0f); 
		aa.setDuration(1000); 
		view.startAnimation(aa); 
		// Navigation waits for the one-second fade to end, and by then the version read at the end
		// of onCreate is already in Config.VERSION.
		aa.setAnimationListener(new Animation.AnimationListener(){ 

			@Override 
			public void onAnimationEnd(Animation arg0) { 
				redirectTo(); 
			} 

			@Override 
			public void onAnimationRepeat(Animation animation) { 

			} 

			@Override 
			public void onAnimationStart(Animation animation) { 

			} 

		});
		// If the package lookup fails, Config.VERSION keeps its previous value.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getClass().getPackage().getName(), 0);
			Config.VERSION=pi.versionName;
		} catch (Exception e) {
		}
	}

	/**
	 * 检查新版本，然后跳转到引导页或主页
	 */
	public void redirectTo(){
		final Runnable check=new Runnable(){
			public void run(){
				try{
					if(!flag){
						Map<String,String> map=HttpUtils.parseJson(json);
						if(Helper.dx(Config.VERSION, map.get("version"))){
							flag=true;
							final String url=map.get("url");
							final String version=Helper.checkNull(map.get("version"));
							// With no download address there is nothing to offer, so the repeat
							// call, with flag now set, goes straight to navigation.
							if(url==null){
								redirectTo();
								return;
							}
							AudioDialog dialog=new AudioDialog(thisActivity);
							dialog.setMessage("检测到有新版本V"+version+"，建议更新？");
							dialog.setIcon(R.drawable.info);
							dialog.setTitle("提示");
							dialog.setCancelable(false);
							dialog.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Confirming starts the download and leaves this screen open;
									// only cancel moves on.
									Helper.downLoadNewVersionApk(StartActivity.this,url,"start");
								}
							});
							dialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									flag=true;
									redirectTo();
								}
							});
							dialog.show();
							return;
						}
					}
				}catch(Exception e){
					// An empty or unreadable reply only logs a message here and then falls through
					// to navigation.
					Utils.showMsg("启动访问网络出现错误:"+e.getMessage());
				}
				
				// A stored version that differs from the running one, including none on first
				// launch, shows the guide once and records the new version; e.g. stored "1.0" with
				// running "1.1" opens StartHelperActivity with key "index", and the next launch
				// goes to MainActivity.
				String issuc=Helper.getValue("version", StartActivity.this.thisActivity);
				if(!Config.VERSION.equals(issuc)){
					Helper.saveValue("version", Config.VERSION,thisActivity);
					Intent intent=new Intent(thisActivity,StartHelperActivity.class);
					intent.putExtra("key", "index");
					startActivity(intent);
				}else{
					Intent intent=new Intent(thisActivity,MainActivity.class);
					startActivity(intent);
				}
				finish();
			}
		};
		// 联网检查放在后台线程,结果交回主线程
		new Thread(){
			public void run(){
				if(!flag){
					json=HttpUtils.httpGet(Helper.getFullUrl(Helper.
							getLinkString(StartActivity.this, R.string.check_version_link)));
				}
				handler.post(check);
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the addNetReceiver call at the start of onCreate.
		Helper.removeNetReceiver(this);
		super.onDestroy();
	}
}
