/*
 * Crops bitmaps to rounded shapes. Both public methods choose a source rectangle and a radius and
 * hand them to clip. clip paints an opaque rounded rectangle on a transparent canvas, then draws
 * the bitmap over it with SRC_IN, so only pixels inside the shape remain. The result is a new
 * ARGB_8888 bitmap, and the input is not drawn on.
 */
package org.jalrorex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 圆形与圆角图片: the round user photo and the rounded covers.
 */
public class CircleImageView {

	/**
	 * 圆形图片: the largest centred circle of the bitmap.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Centres the square crop. A 300×200 bitmap gives size 200, left 50 and top 0, and the
		// radius of 100 makes a full circle.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Rect src = new Rect(left, top, left + size, top + size);
		return clip(bitmap, src, size / 2f);
	}

	/**
	 * 圆角图片: the whole bitmap with corners of the given radius.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return clip(bitmap, src, pixels);
	}

	private static Bitmap clip(Bitmap bitmap, Rect src, float radius) {
		// The output is exactly the size of the source rectangle, so the draw below copies it 1:1
		// without scaling.
		Bitmap output = Bitmap.createBitmap(src.width(), src.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect dst = new Rect(0, 0, src.width(), src.height());
		// Starts fully transparent, so the corners outside the mask stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		// SRC_IN reads only the mask's alpha, so this colour never shows in the result.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(new RectF(dst), radius, radius, paint);
		// The order matters: the mask must already be on the canvas before the bitmap is drawn
		// with SRC_IN.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
