/*
 * Holds process-wide static state: a string-keyed object map that any caller writes with
 * putCachemap and reads back with getCachemap, plus device details. The phone model is taken from
 * Build.MODEL when the class loads. The line number, subscriber ID and device ID stay null until
 * init is called with a TelephonyManager.
 */
package org.dralafen;

import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存工具类
 */
public class InfoCache implements Serializable {

	private static final long serialVersionUID = 2433741906294327415L;
	/*缓存页面的时候查看的要播放的资源，*/
	public static final String CACHE_PLAY = "CACHE_PLAY";
	/*缓存当前播放器的资源名称*/
	public static final String CACHE_PLAY_NAME = "CACHE_PLAY_NAME";
	
	public static final String CACHE_PLAY_RESOURCE_INDEX = "CACHE_PLAY_RESOURCE_INDEX";
	
	/*音乐播放器*/
	public static final String MEDIA_PLAYER = "MEDIAPLAYER";
	
	/*缓存当前活动任务的返回页面*/
	public static final String CALL_BACK_PAGE = "CALL_BACK_PAGE";
	
	/*缓存按钮ID*/
	public static final String VIEW_ID = "VIEW_ID";
	
	/*映射缓存实体*/
	private static final Map<String,Object> cacheMap  = new HashMap<String,Object>();
	
	/*手机型号*/
	private static String model = Build.MODEL;
	
	private static String imei;
	
	private static String imsi;
	
	private static String numer;
	
	/**
	 * Returns null for a key never stored as well as for a key stored with a null value.
	 */
	public static Object getCachemap(String key){
		return cacheMap.get(key);
	}
	
	public static void putCachemap(String key,Object value){
		cacheMap.put(key, value);
	}
	
	/**
	 * Each read is wrapped on its own, so an exception from one, such as a denied permission,
	 * leaves only that field unset and the later reads still run.
	 */
	public static void init(TelephonyManager manager){
		try {
			numer = manager.getLine1Number();
		} catch (Exception e) {}
		try {
			imsi = manager.getSubscriberId();
		} catch (Exception e) {}
		try {
			imei = manager.getDeviceId();
		} catch (Exception e) {}
	}

	public static String getModel() {
		return model;
	}

	public static String getImei() {
		return imei;
	}

	public static String getImsi() {
		return imsi;
	}

	public static String getNumer() {
		return numer;
	}

}
