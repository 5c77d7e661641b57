/*
 * Supplies fixed colour ints for UI backgrounds; Color.rgb gives fully opaque values, while
 * getNotColor returns transparent.
 */
package org.utils;

import android.graphics.Color;

public class ColorUtils {
	public static int getMessageBgColor() {// 返回对话字体背景颜色
		return Color.rgb(226, 228, 223);
	}

	public static int getPlayingColor() {// 播放中歌曲颜色
		return Color.rgb(247, 255, 231);
	}

	public static int getNotColor() {// 没有颜色
		return Color.TRANSPARENT;
	}

	public static int getFileManagerBGColor() {
		// 文件管理中背景的颜色
		return Color.rgb(235, 236, 238);
	}
}
