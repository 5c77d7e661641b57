/*
 * Groups bitmaps by key in a shared static map so that recycle can release every bitmap added
 * under one key in a single call.
 */
package org.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 内存缓存管理类
 *
 */
public final class BitmapCacheManager {
	private static Map<String, List<Bitmap>> bitMap = new HashMap<String, List<Bitmap>>();
	
	/**
	 * 将bitmap记录到缓存中
	 * @param key : 查询key
	 * @param bm : 目标值
	 */
	public static void addBitMap(String key, Bitmap bm) {
		List<Bitmap> bms = bitMap.get(key);
		if (null == bms) {
			bms = new Vector<Bitmap>();
			bitMap.put(key, bms);
		}

		bms.add(bm);
	}

	/**
	 * 轻粒度的回收bitmap
	 * @param key
	 */
	public static void recycle(String key) {
		List<Bitmap> bms = bitMap.get(key);
		if (null != bms) {
			for (Bitmap bm : bms) {// 释放在内存中的引用
				bm.recycle();
			}
			// The emptied list stays in the map, so later adds under the same key reuse it and a
			// second recycle finds nothing.
			bms.clear();// 清空该key下记录的所有引用
		}
	}
}
