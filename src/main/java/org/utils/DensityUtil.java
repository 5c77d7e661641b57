/*
 * Converts between dp and px using the display density, read once from the application context at
 * construction.
 */
package org.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.Serializable;

public class DensityUtil implements Serializable {
	private static final long serialVersionUID = -6850085758540468565L;

	public DensityUtil(Context context) {
		dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		scale = dm.density;
	}

	/** 根据手机的分辨率从 dp 的单位 转成为 px */
	public int dip2px(float dipValue) {
		// Adding 0.5 before the int cast rounds positive values to nearest, e.g. 3 dp at density
		// 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dipValue * scale + 0.5f);
	}

	/** 根据手机的分辨率从 px(像素) 的单位 转成为 dp 这个单位了 */
	public int px2dip(float pxValue) {
		return (int) (pxValue / scale + 0.5f);
	}

	private float scale = 0;
	private DisplayMetrics dm;

}
