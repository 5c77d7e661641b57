/*
 * Logging helpers and a check of the success flag in parsed replies.
 */
package org.utils;

import android.util.Log;

import java.util.Map;

public class Utils {
	
	private static final String TAG = "audiolog";

	public static void showMsg(Object obj){
		print(obj == null ? "该消息为空" : obj.toString());
	}
	
	protected static void print(final String text){
		Log.i(TAG, text);
	}
	
	public static boolean isSuccess(Map<String, String> mapData) {
		// Only the exact string true counts.
		return "true".equals(mapData.get("success"));
	}
}
