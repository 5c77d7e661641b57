/*
 * Dialog that shows a help picture from the app's assets. onCreate inflates the start_helper
 * layout and reads helpImg/index1.jpg into bytes with FileUtils.readFile. It turns those bytes
 * into a Bitmap with HttpUtils.bytesToBitmap and sets it on the layout's image view.
 */
package org.peldetra;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.InputStream;

import org.dalravik.R;
import org.utils.FileUtils;
import org.utils.HttpUtils;

public class HelperDialog extends Dialog {

	public HelperDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_helper);
		ImageView img = (ImageView)findViewById(R.id.imageView);
		
		// Any failure here is only printed, which leaves the dialog shown without the picture.
		try {
			InputStream in = getContext().getResources().getAssets().open("helpImg/index1.jpg");
			byte[] data = FileUtils.readFile(in);
			Bitmap image = HttpUtils.bytesToBitmap(data);
			img.setImageBitmap(image);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
