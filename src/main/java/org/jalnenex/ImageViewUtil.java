/*
 * Records click-state settings for each ImageView in a static map keyed by the view's ID as a
 * decimal string. addImage builds an ImageReousce from its arguments and stores it. getMap returns
 * the live map itself, so callers read and may change the shared entries directly.
 */
package org.jalnenex;

import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 泛型传递复杂的参数‘多个参数’
 */
public class ImageViewUtil {

	private static Map<String, ImageReousce> map = new HashMap<String, ImageReousce>();

	/**
	 * UI 操作工具类
	 * @param imageView
	 * @param clickBefore
	 * @param clickAfter
	 * @param clickBeforeBg
	 * @param clickAfterBg
	 * @param url
	 * @param cls
	 */
	public static void addImage(ImageView imageView, int clickBefore,
			int clickAfter, int clickBeforeBg, int clickAfterBg,
			String url, Class<?> cls) {
		// A null view is ignored. Otherwise a later call for a view with the same ID replaces the
		// earlier entry: two views that both have ID 7 share the key "7", and only the last one
		// added is kept.
		if (imageView != null) {
			String key = Integer.toString(imageView.getId());
			ImageReousce reousce = new ImageReousce();
			reousce.setId(imageView.getId());
			reousce.setImageView(imageView);
			reousce.setClickAfter(clickAfter);
			reousce.setClickBefore(clickBefore);
			reousce.setClickAfterBg(clickAfterBg);
			reousce.setClickBeforeBg(clickBeforeBg);
			reousce.setUrl(url);
			reousce.setCls(cls);
			map.put(key, reousce);
		}
	}

	public static Map<String, ImageReousce> getMap() {
		return map;
	}

	/**
	 * Plain holder that addImage fills from its arguments. It holds a strong reference to the
	 * ImageView, which stays reachable for as long as its entry remains in the static map.
	 */
	public static class ImageReousce {

		protected int id;
		protected ImageView imageView;
		protected int clickAfter;
		protected int clickBefore;
		protected int clickBeforeBg;
		protected int clickAfterBg;
		protected String url;
		protected Class<?> cls;


		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public Class<?> getCls() {
			return cls;
		}

		public void setCls(Class<?> cls) {
			this.cls = cls;
		}

		public int getId() {
			return id;
		}

		public int getClickBeforeBg() {
			return clickBeforeBg;
		}

		public void setClickBeforeBg(int clickBeforeBg) {
			this.clickBeforeBg = clickBeforeBg;
		}

		public int getClickAfterBg() {
			return clickAfterBg;
		}

		public void setClickAfterBg(int clickAfterBg) {
			this.clickAfterBg = clickAfterBg;
		}

		public void setId(int id) {
			this.id = id;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}

		public int getClickBefore() {
			return clickBefore;
		}

		public void setClickBefore(int clickBefore) {
			this.clickBefore = clickBefore;
		}

		public int getClickAfter() {
			return clickAfter;
		}

		public void setClickAfter(int clickAfter) {
			this.clickAfter = clickAfter;
		}
	}
}
