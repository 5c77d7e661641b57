/*
 * Image view that shows the load_failure_image drawable until another image is set, and draws its
 * content inside a rounded rectangle. Both shorter constructors delegate to the three-argument
 * one, so every way of creating it sets the placeholder.
 */
package org.jalrorex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.dalravik.R;

/**
 * 自定义 带加载失败 成自定义效果
 */
public class IDingImageView extends ImageView {

	public IDingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setImageResource(R.drawable.load_failure_image);
	}

	public IDingImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IDingImageView(Context context) {
		this(context, null);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		Path path = new Path();
		int w = getWidth();
		int h = getHeight();
		// 添加一个圆角矩形到路径中
		path.addRoundRect(new RectF(0, 0, w, h), 12, 12, Path.Direction.CW);
		// 按照path多边形裁剪此画布
		canvas.clipPath(path);
		// Called after clipPath, so the image itself is cut at the 12-pixel corners.
		super.onDraw(canvas);
	}
}
