/*
 * Gathers static helpers for a media app, covering URL building and encoding, lenient parsing,
 * time and size formatting, version comparison, bitmap loading, preferences, assets and network
 * state. One broadcast receiver, registered through addNetReceiver and released through
 * removeNetReceiver, writes the connectivity type name into NET_STAUTS. checkNet and
 * isHaveInternet read that value and nothing else. The APK download shares the static flag between
 * its cancel button and its worker thread, which checks it after each chunk. Other methods keep no
 * state between calls.
 */
package org.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.dalravik.MainActivity;
import org.dralafen.InfoCache;
import org.json.JSONObject;
import org.ixvito.DownLoadService;

/**
 * 辅助类
 */
public final class Helper {
	
	/**
	 * Compared with "WIFI" by the receiver to decide whether to stop or restart the download
	 * service; nothing in this class assigns it.
	 */
	public static String current_net ="";
	/**
	 * Runs on each connectivity broadcast and records the active network's type name, or "" when
	 * no network is available. When current_net is "WIFI", it stops DownLoadService if the new
	 * type differs and calls fristStart if it matches. Either call happens only when the service
	 * already has a context.
	 */
	private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { 
				ConnectivityManager cwjManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
				NetworkInfo activeNetInfo = cwjManager.getActiveNetworkInfo();
				if(activeNetInfo != null && activeNetInfo.isAvailable()) { 
					String name = activeNetInfo.getTypeName(); 
					NET_STAUTS = name;
 				 	if(current_net.equals("WIFI")){  //服务开启下
 				 		if(!current_net.equals(NET_STAUTS)){
 				 			if(DownLoadService.getInstance().getContext() != null) //下载开启，停止
 				 				DownLoadService.getInstance().stop();
 				 		}else{
 				 			if(DownLoadService.getInstance().getContext() != null)//启动
 				 				DownLoadService.getInstance().fristStart();

 				 		}
 				 			
 				 	}	
				}else { 
					NET_STAUTS = "";    
				} 
			} 
		}
	};
	/**
	 * Connectivity type name as last reported by the receiver. It stays "" until addNetReceiver is
	 * registered and a broadcast has arrived.
	 */
	protected static String  NET_STAUTS = "";
	
	
	/**
	 * 编码中文名称
	 */
	public static String encodeGB(String url) {
		// Segment 0 is kept as it is and every later segment is GB2312-encoded and joined back on.
		// For example, "a/b c" gives "a/b+c", and then "a/b%20c". String.split drops trailing
		// empty strings, so a trailing "/" is lost.
		String[] strUrl = url.split("/");
		for (int i = 1; i < strUrl.length; i ++ ) {
			try {
				strUrl[i] = URLEncoder.encode(strUrl[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			strUrl[0] += "/" + strUrl[i];
		}
		// URLEncoder turns spaces into "+", and this line rewrites them to "%20". A literal "+" in
		// the input was already encoded as "%2B", so it is left alone.
		strUrl[0] = strUrl[0].replaceAll("\\+", "%20");
		return strUrl[0];
	}
	
	/** 转整数 */
	public static int toInt(Object obj) {
		int value = 0;
		if (obj==null) return value;
		// Number values are truncated, so 12.5 gives 12. Strings must parse as whole integers, so
		// "12.5" or "abc" falls through to 0.
		if(obj instanceof Number){
			Number n=(Number)obj;
			return n.intValue();
		}
		try{
			value = Integer.parseInt(obj.toString().trim());
		}catch(Exception e){
		}
		return value;
	}
	/** 是否为空 */
	public static boolean isNull(Object obj) {
		boolean isNull = true;
		if(obj==null) return isNull;
		// Empty arrays, collections and maps count as null. Strings go to the String overload, so
		// "  " counts as null. Any other non-null object never does.
		if (obj.getClass().isArray()){
			isNull = Array.getLength(obj) == 0;
		}else if (obj instanceof Collection<?>){
			isNull = ((Collection<?>)obj).isEmpty();
		}else if (obj instanceof Map<?, ?>){
			isNull = ((Map<?, ?>)obj).isEmpty();
		} 
		else if(obj instanceof String){
			return isNull(obj.toString());
		}else{
			isNull = false;
		}
		return isNull;
	}
	
	/**
	 * 获取服务器连接的字串(不完全连接)
	 * 
	 * @param context	环境上下文
	 * @param stringId	连接字串ID
	 * @return	连接字串
	 */
	public static String getLinkString(Context context,int stringId) {
		String linkString = context.getString(stringId);
		return "http://www.audio-app.example/" + linkString;
	}
	
	/**
	 * 判断字串是否为空
	 */
	public static boolean isNull(String string) {
		boolean isNull = true;
		if (string != null && string.trim().length() != 0) {
			isNull = false;
		}
		return isNull;
	}
	
	/**
	 * 按屏幕大小缩放加载图片到view
	 * 
	 * @param viewId	图片资源ID
	 * @param activity	当前activity
	 */
	public static Bitmap loadView(int viewId,Activity activity,ImageView imageView){
		Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		float dw = display.getWidth();
		float dh = display.getHeight();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inJustDecodeBounds = true;	//只读取尺寸大小，不加载到内存
		BitmapFactory.decodeResource(activity.getResources(), viewId, opts);
		float sh = opts.outHeight;		//取得原图高度
		float sw = opts.outWidth;		//取得原图宽度
		// Takes the larger of the width and height ratios so the decoded image fits the screen on
		// both axes. For example, a 1440x1920 image on a 720x1280 screen gives max(2, 1.5) = 2.
		// The ratio is kept at 1 or more so the image is never upscaled.
		float bt = Math.max(sw / dw, sh / dh);	//取得图片缩放比例
		if (bt < 1.0f) {
			bt = 1.0f;
		}
		opts.inJustDecodeBounds = false;	//加载到内存
		// BitmapFactory rounds inSampleSize down to a power of two, so a ratio of 2.3 becomes 3
		// here and is then decoded at 2.
		opts.inSampleSize = (int) Math.ceil(bt);	//设置缩放比例,且为整数
		if (opts.inSampleSize < Config.MIN_IN_SAMPLE_SIZE) {
			opts.inSampleSize = Config.MIN_IN_SAMPLE_SIZE;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), viewId,opts);
		imageView.setImageBitmap(bitmap);
		return bitmap;
	}
	
	/**
	 * 获取AndroidMainifest.xml中配置的MetaData的值
	 */
	public static String getMetaData(Context context,String strMetaDataName) {
		String result = "";
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Any failure gives "", including a missing metaData bundle, which is caught as an
			// exception.
			Object value = ai.metaData.get(strMetaDataName);
			if (value != null) {
				result = value.toString();
			}
		} catch(Exception e) {}
		return result;
	}
	
	/**
	 * 是否为正整数
	 */
	public static boolean isInteger(String str) {
		if (str == null)
			return false;
		// Only digits are accepted, so "007" is true, while "-1", "1.5" and "" are false.
		Pattern pattern = Pattern.compile("[0-9]+");
		return pattern.matcher(str).matches();
	}
	
	/**
	 * 得到正整数,过滤负数和小数.
	 */
	public static Integer parseInteger(Object object, Integer defaultVal) {
		return object != null ? (isInteger(object.toString()) ? Integer
				.valueOf(object.toString()) : defaultVal) : defaultVal;
	}
	
	/**
	 * 如果为空则返回空串,否则去空格
	 */
	public static String checkNull(Object object) {
		return null == object ? "" : object.toString().trim();
	}

	/**
	 * 处理请求URL返回访问URL
	 * 
	 * @param url 请求url
	 * @param params 参数
	 */
	public static String getFullUrl(String url, BasicNameValuePair... params) {
		// Parameters are appended unencoded. appendSymbol picks "?" the first time and "&" after
		// that, and Config.COMM_PARAM always goes last. For example, ("list", name=a) gives
		// "list?name=a&" followed by COMM_PARAM.
		StringBuffer link = new StringBuffer(url);
		for (BasicNameValuePair p : params) {
			appendSymbol(link);
			link.append(p.getName()).append("=").append(p.getValue());
		}
		appendSymbol(link);
		link.append(Config.COMM_PARAM);
		return link.toString();
	}
	
	static void appendSymbol(StringBuffer params) {
		if (params.indexOf("?") == -1) {
			params.append("?");
		} else {
			params.append("&");
		}
	}
	
	@SuppressWarnings("unchecked")
	public static void textAddTypeface(View view, Context context){
		if(view != null){
			// The typeface is cached in InfoCache under "Typeface", so the asset font file is read
			// only once. A view that is not a TextView still triggers the load but is not changed.
			Typeface typeface = (Typeface)InfoCache.getCachemap("Typeface");
			if(typeface == null){
				typeface  = Typeface.createFromAsset(context.getAssets(), "fonts/TRENDS.TTF");//设置字体
				InfoCache.putCachemap("Typeface", typeface);
			}
			if(view instanceof TextView){
				((TextView)view).setTypeface(typeface);
			}
		}
	}
	public static String toTime(int time) {

		// Minutes are not wrapped into hours. For example, 125000 ms gives "02:05" and 3600000 ms
		// gives "60:00".
		int minute = time / 60000;
		int second = time / 1000 % 60;

		return format(minute,2)+":"+format(second,2);
	}
	
	   public static String getIntervalUpdateTime(long intervalTime) {
	        StringBuilder sb = new StringBuilder();
	        /**
	         * 转换为秒
	         */
	        long totalSeconds = intervalTime / 1000;
	        /**
	         * 详细计算日、时、分、秒
	         */
	        int day = 0;
	        int hour = 0;
	        int min = 0;
	        int sec = 0;
	        // Splits whole seconds into days, hours, minutes and seconds by repeated subtraction.
	        // For example, 90061000 ms is 90061 s, which gives 1 day, 1 hour, 1 minute and 1
	        // second, printed "1 01:01:01". The day prefix is printed only when day > 0, so 59000
	        // ms gives "00:00:59".
	        if (totalSeconds >= 24 * 60 * 60) {
	            
	            day= (int) (totalSeconds/ (24 * 60 * 60));
	            totalSeconds = totalSeconds - day* 24L * 60 * 60;
	        }
	        if (totalSeconds >= 60 * 60) {
	            
	            hour = (int) (totalSeconds / (60 * 60));
	            totalSeconds = totalSeconds - hour * 60 * 60;
	        }
	        if (totalSeconds >= 60) {
	            min = (int) (totalSeconds/ (60));
	            totalSeconds = totalSeconds - min * 60;
	            
	        }
	        if (totalSeconds > 0) {
	            sec = (int) totalSeconds;
	            
	        }
	        sb.setLength(0);
	        if (day >0) {
	        	sb.append(day);
	        	sb.append(" ");
			}
	            sb.append(format(hour,2));
	            sb.append(":");
	            sb.append(format(min,2));
	            sb.append(":");
	            sb.append(format(sec,2));
	        return sb.toString();
	    }

	//左补零至指定长度
	public static String  format(Object obj,int count){
		 // Left-pads with zeros up to count and never truncates. For example, format(5,2) gives
		 // "05", "123" stays as it is, and null gives "00".
		 String version =  Helper.checkNull(obj);
		
		 while(version.length() < count){
			 version = "0" + version ;
		 }
		return version;
	}
	
	/**
	 * Returns true only when newversion is higher. Segments are compared as numbers, so "1.2"
	 * against "1.10" is true. "1.0" against "1" is equal and gives false, and a non-numeric
	 * segment counts as 0.
	 */
	public static  boolean dx(String selfversion,String newversion){
		boolean flag = false;
		
		String[] versions = selfversion.split("\\.");
		String[] versions2 = Helper.checkNull(newversion).split("\\.");
		// 逐段比较,段数不同时缺的段按0算
		for (int x = 0; x < Math.max(versions.length, versions2.length); x++) {
			int vv = x < versions.length ? Helper.toInt(versions[x]) : 0;
			int vv2 = x < versions2.length ? Helper.toInt(versions2[x]) : 0;
			if(vv != vv2){
				flag = vv < vv2;
				break;
			}
		}
		return flag;
	}
	
	public static String getAnthologySize(Integer size){
		// Converts bytes to MiB with at most two decimals and trailing zeros dropped. For example,
		// 1572864 gives "1.5" and null gives "0". The decimal separator follows the default
		// locale.
		float size_m = (size == null ? 0 : size)/1024f/1024f;
		DecimalFormat df  = new DecimalFormat("#.##");//保留两位小数
		return df.format(size_m);
	}
	
	/**
	 * 打开网页
	 */
	public static boolean openUrl(String url,Context context) {
		// Returns false when startActivity throws, for example when no activity can handle the
		// URI.
		boolean isSuccess = true;
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}
	
	public static void addOnTouch(View view){
		// Padding is captured once, when the listener is attached. Any padding set on the view
		// later is overwritten when a touch ends.
		TouchListener touchListener=new TouchListener(view.getPaddingLeft(),view.getPaddingTop()
				,view.getPaddingRight(),view.getPaddingBottom());
		view.setOnTouchListener(touchListener);
	}

	
	static class TouchListener implements View.OnTouchListener{
		int left,top,right,bottom;
		
		public TouchListener(int left, int top, int right, int bottom) {
			super();
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			Utils.showMsg("left="+left+"-->top="+top+"-->right="+right+"-->bottom="+bottom);
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On press each padding side shrinks by 3 px, and on release or cancel the captured
			// values are restored.
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				v.setPadding(left-3,top-3 , right-3, bottom-3);
			}else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setPadding(left,top , right, bottom);
			}
			// A clickable view goes on to its own press and click handling, and receives the rest
			// of the gesture that way.
			return !v.isClickable();
		}
	}
	
	public static boolean isNetworkAvailable(Context context) 
	{ 
		boolean netstatus = false;
		ConnectivityManager cwjManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		if (cwjManager != null){
			NetworkInfo[] info = cwjManager.getAllNetworkInfo(); 
			if (info != null){ 
				for (int i = 0; i < info.length; i++){ 
					// True as soon as any network reports CONNECTED, whether or not it is the
					// active one.
					if (info[i].getState() == NetworkInfo.State.CONNECTED){ 
						netstatus = true; 
						break; 
					} 
				} 
			} 
		} 
		return netstatus; 
	}
	
	
	public static boolean checkNet(){
		// Reads only the receiver-maintained NET_STAUTS, so it is false until a WIFI connectivity
		// broadcast has been received.
		return (("WIFI").equals(NET_STAUTS) ? true : false);
	}
	
	public static boolean isHaveInternet(){
		return (("").equals(NET_STAUTS) ? false: true);
	}
	
	/**
	 * Slides the view right by the parent's inner width minus the view's width, which moves a view
	 * starting at the left padding to the right edge. Widths are 0 before layout, so the view must
	 * already be laid out. The anticipate interpolator first pulls the view slightly backward.
	 */
	public static void addAnimation(View view,Context cxt){
		 View mViewLayout = ((View)view.getParent());  
		 int left =  mViewLayout.getPaddingLeft();
		 int right = mViewLayout.getPaddingRight();
			
		    Animation newAnim =new TranslateAnimation(0, mViewLayout.getWidth()-view.getWidth()-
		    		left-right,  0, 0);
		    
		    //AnticipateInterpolator --》回弹效果
		    newAnim.setInterpolator(AnimationUtils.loadInterpolator(cxt,android.R.anim.anticipate_interpolator ));

		    view.startAnimation(newAnim);   
	}
	
	//保存
	public static void saveValue(String key,String value,Context cxt){
		 // Both saveValue and getValue use the private preferences file "SP". commit writes
		 // synchronously, and getValue returns "" for a missing key.
		 SharedPreferences sp = cxt.getSharedPreferences("SP", Activity.MODE_PRIVATE); 
		 SharedPreferences.Editor editor = sp.edit();
		 editor.putString(key, value);
		 editor.commit();
	}
	
	//取
	public static String getValue(String key,Context cxt){
		SharedPreferences sp = cxt.getSharedPreferences("SP", Activity.MODE_PRIVATE); 
		return  sp.getString(key, "");		
	}
	
	/**
	 * The same static receiver is registered each time. removeNetReceiver must be given the same
	 * context, and unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	public static void addNetReceiver(Context cxt){
		 IntentFilter mFilter = new IntentFilter();  
	        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
	        cxt.registerReceiver(mReceiver, mFilter);
	}
	
	public static void removeNetReceiver(Context cxt){
		 cxt.unregisterReceiver(mReceiver); 
	}
	
	public static String getMp3Path(JSONObject music){
		String name = "";
		try {
			// Returns the JSON "name" field, or "" when it is missing.
			name = music.getString("name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}
	
	public static String getSaveMp3Path(String musicName){
		String path ="";
		try {
			// No separator is inserted between the SD path and the name.
			path = Config.getSDPath()+ musicName;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	public static AssetFileDescriptor getFileDescriptor(Context cxt,String filePath){
		AssetFileDescriptor afd =null;
		try {
			AssetManager am = cxt.getAssets();
			// Returns null when openFd fails, for example when the asset is missing or stored
			// compressed.
			afd = am.openFd(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return afd;
	}
	/// 获取屏幕的宽度  
	@SuppressWarnings("deprecation")
	public static int getDisplayWidth(Context cxt) {  
	   WindowManager wm = (WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE);  
	   return wm.getDefaultDisplay().getWidth();  
	}  
	
	/// 获取屏幕的高度  
	@SuppressWarnings("deprecation")
	public static int getDisplayHeight(Context cxt) {  
	   WindowManager wm = (WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE);  
	   return wm.getDefaultDisplay().getHeight();  
	}  
	
	/**
	 * Shared between the cancel button and the download thread. It is set on cancel, and the loop
	 * resets it after deleting the partial file.
	 */
	static boolean flag =false;
	/**
	 * Shows a non-cancelable progress dialog and downloads on a new thread. The file is saved as
	 * "iding.apk" under Config.getSDPath() and then handed to the package installer through an
	 * ACTION_VIEW intent. Unless type is "exit", MainActivity is opened afterwards. A cancel opens
	 * MainActivity from the button itself.
	 */
	public static void  downLoadNewVersionApk(final Activity activity,final String urlString,final String type){
		 try {
			 	final ProgressDialog  m_pDialog = new ProgressDialog(activity);
			 	m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			 	m_pDialog.setTitle("下载");
			 	m_pDialog.setMessage("正在下载新版本,请稍候...");
			 	m_pDialog.setIndeterminate(false); 
			 	m_pDialog.setCancelable(false);
			 	m_pDialog.setButton("取消下载", new DialogInterface.OnClickListener() {
					 @Override
					 	public void onClick(DialogInterface dialog, int which) {
						 	flag = true;
						 	m_pDialog.dismiss();
						    if( !"exit".equals(type)){
								Intent intent = new Intent(activity,MainActivity.class);
								activity.startActivity(intent);
							}
						}
					});
			 	
			 	m_pDialog.show();  
			 	new Thread(){
					 	@Override 
					 	public void run() {
						 OutputStream os = null; 
						 InputStream is = null;
						 try { 
					       URL url = new URL(urlString);  
					       HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();  
				              
				           File file = new File(Config.getSDPath()+"iding.apk");  
				           int docLength = urlConn.getContentLength();  
				           os = new FileOutputStream(file);  
				           is = urlConn.getInputStream();   
				           byte[] buffer = new byte[1024*1024*20];                        
				           int ch = 0;  
				           int compLength = 0;  
				           while ((ch = is.read(buffer)) > 0) {  
				            os.write(buffer,0,ch);
				            compLength += ch;   
				            // Progress is the bytes read so far divided by the Content-Length
				            // header, scaled to 0–100.
				            float progress = ((float)compLength/(float)docLength);  
				            m_pDialog.setProgress((int)(progress*100));
				             // Cancellation is checked only after each completed read, so one more
				             // chunk may be written before the partial file is deleted.
				             if(flag){
				            	flag = false;
				            	if(file.exists()){
				            		file.delete();
				            	}
				            	return;
				            }
				           } 
				           os.close();  
				           is.close(); 
				           Intent intent = new Intent();     
		                   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                   intent.setAction(Intent.ACTION_VIEW);     
		                   intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");     
		                   activity.startActivity(intent);
				           m_pDialog.dismiss();
				           if( !"exit".equals(type)){
								Intent intent2 = new Intent(activity,MainActivity.class);
								activity.startActivity(intent2);
							}
				           
				         } catch (Exception e) {  
				            e.printStackTrace(); 
				            Utils.showMsg("error: 下载程序出现错误："+e.getMessage());
				         }finally{
				        	 try {
				        		 if(os != null){
				        			 os.close();
				        		 }
				        		 if(is != null){
				        			 is.close();
				        		 }
				        	} catch (Exception e) { }
				         }
					 	}
				}.start();
		 } catch (Exception e) {
	           e.printStackTrace();  
	           Utils.showMsg("error: 下载程序出现错误："+e.getMessage());
		}
		 
	}
	
	public static void drawableToBitmap(ImageView IageView,int drableId,Context ctx){
		InputStream is = null;
		BitmapFactory.Options options =  null;
		try {
		    // Decodes the raw resource at full size with no sampling.
		    is= ctx.getResources().openRawResource(drableId);
			options = new BitmapFactory.Options();
	    
			options.inJustDecodeBounds= false;
	    	final Bitmap  bmp =BitmapFactory.decodeStream(is, null, options);
	    	is.close();
	    	// The view shows this bitmap, so it stays unrecycled.
	    	IageView.setImageBitmap(bmp);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showMsg("读取图片出现错误"+e.getMessage());
		}
	}

	 
	/**
	 * Creates the directory if needed and reads the first digit run of each file name, counting
	 * names without digits as 0. It returns the fixed prefix plus max+1, so files numbered 1 and 3
	 * give 4, and an empty directory gives 1.
	 */
	public static String getMaxFile(String Path){
		File f = new File(Path);
	    f.mkdirs();
		String str[] = f.list();
		if (str == null) str = new String[0];
		Vector<Integer> sv = new Vector<Integer>();
		for(String bb : str){
			sv.add(getInteger(bb));
		}
		  String temp ="";
		if(sv.isEmpty()){
			temp = Path +"/"+"未命名"+1 +".mp3";
		}else{
			int max = Helper.toInt(Collections.max(sv))+1;
			temp = Path +"/"+"未命名"+max +".mp3";
		}
		return temp;
	}
	
	public static int getInteger(String str){
		  int integerStr ; 
		  // Only the first digit run is used, so "a12b34" gives 12 and "abc" gives 0.
		  Pattern pattern = Pattern.compile("\\d+");  
		  Matcher matcher = pattern.matcher(str);  
		  if(matcher.find()){   
		   String findGroup = matcher.group();  
		  integerStr = Integer.parseInt(findGroup);  
		  }else{  
		  integerStr =0;  
		  }  
		return integerStr;
	}
	

	
	
	public static String  readFile(Context cxt,String fileName){
		 String  result = "";  
		 InputStream in = null;
		 try   
		 {  
			 in = cxt.getResources().getAssets().open(fileName);
		     // The buffer is sized from available() and filled by a single read. The bytes are
		     // decoded as UTF-8, and "" is returned if the asset cannot be opened.
		     int length = in.available();  
		     byte [] buffer = new byte[length];   
		     in.read(buffer);     
		     result =  EncodingUtils.getString(buffer, "UTF-8");  
		  }   
		 catch (Exception e)   
		  {  
			 Utils.showMsg("读取文件出错:"+e.getMessage());
		  }  
		 finally
		  {
			 try { if (in != null) in.close(); } catch (Exception e) {}
		  }
		return result;
	}
	
	public static boolean toBoolean(Object obj) {
		boolean b = false;
		if (obj==null) return b;
		if(obj instanceof Boolean){
			Boolean bo=(Boolean)obj;
			return bo.booleanValue();
		}
		try{
			// Boolean values are returned as they are. Other values use parseBoolean, so "TRUE" is
			// true and "yes" or "1" is false.
			b = Boolean.parseBoolean(obj.toString());
		}catch(Exception e){
		}
		return b;
	}
}
