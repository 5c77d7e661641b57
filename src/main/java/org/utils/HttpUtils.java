/*
 * Wraps Apache HttpClient GET and POST calls with UTF-8 form parameters, turns JSON replies into
 * flat string maps, and downloads images into round-cornered bitmaps. Each request uses a fresh
 * client with a 2000 ms socket timeout. Failures are mostly logged through Utils.showMsg and
 * turned into null, empty or fallback values rather than thrown, except in httpPost, which wraps
 * them in AudioException. Two fire-and-forget reporters build query URLs with Helper.getFullUrl
 * and send them through httpGet; the visit reporter also stores a returned entityid in InfoCache
 * for the next report.
 */
package org.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.dalravik.BaseActivity;
import org.dralafen.InfoCache;
import org.jalrinor.AudioException;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtils {
	
	/**
	 * Sent as the ditch parameter by saveClientVisit, and stays null until other code assigns it.
	 */
	public static String androidName;
	
	/**
	 * Returns the response body, or null if building, sending or reading fails; errors are logged,
	 * not thrown.
	 */
	public static String httpGet(String url, BasicNameValuePair... array_BasicNameValuePairs) {
		String result = null;
		try {
			List<BasicNameValuePair> params = new Vector<BasicNameValuePair>();
			if (array_BasicNameValuePairs != null && array_BasicNameValuePairs.length > 0) Collections.addAll(params, array_BasicNameValuePairs);
			String param = URLEncodedUtils.format(params, "UTF-8");
			// Uses & when the url already has a query, e.g. a?x=1 plus y=2 gives a?x=1&y=2;
			// otherwise ? is used, and it is appended even when no params are given.
			String operator = url.indexOf("?") == -1 ? "?" : "&";
			HttpGet httpGet = new HttpGet(url + operator + param);
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 2000);//请求超时
			HttpResponse httpResp = httpclient.execute(httpGet);
			HttpEntity entity = httpResp.getEntity();
			result = EntityUtils.toString(entity, HTTP.UTF_8);
			Utils.showMsg("json:"+result);
		} catch (Exception ex) {
			ex.printStackTrace();
			Utils.showMsg("error："+ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Sends params as a UTF-8 form body; any failure is rethrown wrapped in AudioException, so
	 * callers must catch it instead of testing for null.
	 */
	public static String httpPost(String url, BasicNameValuePair... array_BasicNameValuePairs) throws AudioException {
			try {
			List<BasicNameValuePair> params = new Vector<BasicNameValuePair>();
			if (array_BasicNameValuePairs != null && array_BasicNameValuePairs.length > 0) Collections.addAll(params, array_BasicNameValuePairs);
			HttpPost postMethod = new HttpPost(url);
			postMethod.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 2000);//请求超时
			HttpResponse httpResp = httpclient.execute(postMethod);
			HttpEntity entity = httpResp.getEntity();
			return EntityUtils.toString(entity, HTTP.UTF_8);
		} catch (Exception ex) {
			throw new AudioException(ex);
		}
	}
	
	/**
	 * Flattens one JSON object into key to string pairs, with every value converted by getString.
	 */
	public static Map<String, String> parseJson(String result) {
		Map<String, String> map = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			map = new HashMap<String, String>();
			Iterator<String> keys = jsonObject.keys();
			String key = null;
			while (keys.hasNext()) {
				key = keys.next();
				map.put(key, jsonObject.getString(key));
			}
		 } catch (Exception ex) {
			 Utils.showMsg("解析字符串出现错误:"+ex.getMessage());
			 // map is still null only when the text itself failed to parse, e.g. a null body from
			 // a failed httpGet; a failure mid-loop keeps the keys read so far and adds the data
			 // entry.
			 if (map == null) map = new HashMap<String, String>();
			 map.put("data", "解析字符串出现错误");
		 }
		 return map;
	}
	
	/**
	 * Returns one map per array element; on a parse error it returns the maps built before the
	 * failure, possibly an empty list, never null.
	 */
	public static List<Map<String, String>> parseJsonList(String result) {
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0,len = jsonArray.length(); i < len; i ++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Iterator<String> keys = jsonObject.keys();
				String key = null;
				while (keys.hasNext()) {
					key = keys.next();
					map.put(key, jsonObject.getString(key));
				}
				list.add(map);
			}
		 } catch (Exception ex) {
			 Utils.showMsg("解析字符串出现错误:"+ex.getMessage());
		 }
		 return list;
	}
	
	/**
	 * Reads the whole resource into memory in 10 KB chunks; returns null if opening or reading
	 * fails.
	 */
	public static byte[] readNetFile(String path) {
		InputStream is = null;
		byte[] buffer = null;
		ByteArrayOutputStream baop = null;
		try {
			baop=new ByteArrayOutputStream();
			is = new URL(path).openStream();
            byte[] b = new byte[10 * 1024];
            int len = -1;
            while ((len = is.read(b)) > 0) {
            	baop.write(b, 0, len);
            }
            buffer = baop.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// baop is created before the stream opens, so it is non-null whenever is could
				// have been opened.
				if(baop!=null){
		            baop.close();
		            if (is != null) is.close();
	            }
            } catch (IOException e) {}
		}
		return buffer;
	}
	
	/**
	 * Sets the image even when the bitmap is null, which clears the view; the result tells whether
	 * an image was loaded.
	 */
	public static boolean toBitmap(String path, ImageView imageView) {
		try {
			Bitmap bitmap = toBitmap(path);
			imageView.setImageBitmap(bitmap);
			return bitmap != null;
		} catch (Exception ex) {
			Utils.showMsg("获取网络图片失败:"+ex.getMessage());
		}
		return false;
	}
	
	public static Bitmap toBitmap(String path) {
		return bytesToBitmap(readNetFile(path));
	}
	
	/**
	 * Returns a copy clipped to rounded corners of radius 15 pixels; undecodable data makes
	 * decodeByteArray return null, getWidth then throws, and the catch returns null.
	 */
	public static Bitmap bytesToBitmap(byte[] bytes) {
		if(bytes==null) return null;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		    Canvas canvas = new Canvas(output);
		    final Paint paint = new Paint();
		    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		    final RectF rectF = new RectF(rect);
		    final float roundPx = 15;
		    paint.setAntiAlias(true);
		    canvas.drawARGB(0, 0, 0, 0);
		    paint.setColor(0xff424242);
		    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		    // SRC_IN keeps source pixels only where the rounded rectangle was painted, so the
		    // corners keep the transparency from the drawARGB clear.
		    paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		    canvas.drawBitmap(bitmap, rect, rect, paint);
		    bitmap = output;
		} catch (Exception e) {
			return null;
		}
	    return bitmap;
	}
	
	/**添加音频播放历史*/
	public static boolean addHistory(int playSecond, final int aid, boolean... thread) {
		// The optional thread flag moves the request to a background thread instead of blocking;
		// the result is always true, whatever the request does.
		try {
			boolean isThread = false;
			if(thread.length>0) isThread = thread[0];
			if(!isThread) addHistory(Integer.toString(aid), playSecond);
			else new Thread(){
				public void run() {
					addHistory(Integer.toString(aid), playSecond);
				}
			}.start();
		} catch (Exception e) {}
		return true;
	}
	
	/**
	 * Reports playSecond for aid, sent as both currentId and resouceid, along with
	 * BaseActivity.userid; the reply is ignored.
	 */
	private static void addHistory(String aid, int playSecond) {
		String url = "http://www.audio-service.example/interface/play_setPlayLength";
		url = Helper.getFullUrl(url, new BasicNameValuePair("currentId",aid                            ),
									 new BasicNameValuePair("resouceid",aid                            ),
									 new BasicNameValuePair("pmins",String.valueOf(playSecond)         ),
									 new BasicNameValuePair("userid",String.valueOf(BaseActivity.userid)));
		httpGet(url);
	}
	
	/**保存客户访问记录*/
	public static void saveClientVisit(final Integer userid, final String clientid, final String type) {
		Utils.showMsg("androidName="+androidName);
		// Runs on its own thread, so the call returns before the visit is sent and InfoCache may
		// change later.
		new Thread() {
			public void run() {
				try {
					String url = "http://www.audio-service.example/interface/message_clientVisit";
					url = Helper.getFullUrl(url, new BasicNameValuePair("userid"  ,String.valueOf(userid)                         ),
					                             new BasicNameValuePair("clientid",clientid                                       ),
					                             new BasicNameValuePair("fwtype"  ,type                                           ),
					                             new BasicNameValuePair("entityid",String.valueOf(InfoCache.getCachemap("entityid"))),
												 new BasicNameValuePair("ditch"   ,androidName                                    ));
					String json = httpGet(url);
					Map<String,String> map = parseJson(json);
					// A failed visit keeps the id from before.
					if (map.containsKey("entityid"))
						InfoCache.putCachemap("entityid", map.get("entityid"));
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showMsg("保存记录出现错误"+e.getMessage());
				}
			}
		}.start();
	}
	
	/**
	 * Yields an empty string when the key is missing or the lookup throws.
	 */
	public static String getJsonString(JSONObject json, String key) {
	    String string = "";
		try {
			string = Helper.checkNull(json.get(key));
		} catch (Exception ex) {
			
		}
	    return string;
	}
}
