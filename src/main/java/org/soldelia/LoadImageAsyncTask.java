/*
 * Loads an image into an ImageView as an AsyncTaskDao, from a disk cache when possible and
 * otherwise from the network, then rounds it on the UI thread.
 */
package org.soldelia;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.jalrorex.CircleImageView;
import org.utils.Config;
import org.utils.FileUtils;
import org.utils.Helper;
import org.utils.HttpUtils;
import org.utils.Md5;

public class LoadImageAsyncTask implements AsyncTaskDao {

	protected ImageView imageView;

	protected Context context;
	
	protected boolean isCircle = false;

	public LoadImageAsyncTask(Context context, ImageView imageView) {
		this.imageView = imageView;
		this.context = context;
	}
	
	
	public LoadImageAsyncTask(Context context, ImageView imageView,boolean isCircle) {
		this.context = context;
		this.imageView = imageView;
		this.isCircle = isCircle;
	}

	@Override
	public Object doInBackground(Object... objects) {

		String link = Helper.checkNull(objects[0]);
		// The cache file is named by the MD5 of the link, so each distinct url maps to one file.
		String fileName = Config.getSDPath() + "imageCache/" + Md5.getMD5Md5Instant().getMd5(link);
		// Without storage there is no cache: the image comes from the network each time.
		boolean cached = Config.getSDPath() != null;
		byte[] data = cached ? FileUtils.readFile(fileName) : null;
		if (data == null) {
			data = HttpUtils.readNetFile(link);
			// Only successful downloads are written, so a failed fetch is retried next time.
			if (data != null && cached) {
				FileUtils.wirteFile(data, fileName);
			}
		}
		return HttpUtils.bytesToBitmap(data);
	}

	@Override
	public void onPostExecute(Object object) {
		Bitmap bitmap = (Bitmap) object;
	
		// A failed load leaves the view's current image in place.
		if (bitmap != null) {
			if(isCircle){
				bitmap = CircleImageView.toRoundBitmap(bitmap);
			}else{
				// Without isCircle, the corners are rounded with radius 15.
				bitmap = CircleImageView.toRoundCorner(bitmap,15);
			}
			imageView.setImageBitmap(bitmap);
		}
	}
}
