/*
 * Fixes the rules of Helper and HttpUtils that the screens rely on: two version pairs, a press
 * effect on a padded TextView, the corners of a decoded network image, and a resource image set on
 * an ImageView. The image test runs with native graphics, so pixel alpha values are real.
 */
package org.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.dalravik.HostRunner;
import org.dalravik.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The image, touch and version rules that the screens rest on. */
@RunWith(HostRunner.class)
public class HelperTest {

	@Test
	public void versionsCompareByTheirParts() {
		// The pairs differ in their number of parts: three parts against two, then six against
		// two, where the extra parts are zero up to a final 1.
		assertFalse(Helper.dx("1.0", "0.9.9"));
		assertTrue(Helper.dx("1.0", "1.0.0.0.0.1"));
	}

	@Test
	public void thePressEffectLetsATapThroughAndComesBackOnCancel() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		TextView button = new TextView(screen);
		screen.setContentView(button);
		// Padding of 10 is what the view must still have after DOWN then CANCEL.
		button.setPadding(10, 10, 10, 10);
		boolean[] clicked = { false };
		button.setOnClickListener(v -> clicked[0] = true);
		Helper.addOnTouch(button);
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertEquals(10, button.getPaddingLeft());
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// A tap's click is run from the main looper after UP, so the looper is idled before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(clicked[0]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aNetworkImageComesWithRoundedCorners() throws Exception {
		Bitmap cover = HttpUtils.bytesToBitmap(Files.readAllBytes(new File("stubs/data/cover/a101.png").toPath()));
		// Pixel (0, 0) lies in a rounded-off corner and must be fully transparent. The centre
		// stays opaque at 255.
		assertEquals(0, Color.alpha(cover.getPixel(0, 0)));
		assertEquals(255, Color.alpha(cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2)));
	}

	@Test
	public void aResourceImageStaysUsableOnItsView() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		Helper.drawableToBitmap(view, R.drawable.logo, RuntimeEnvironment.getApplication());
		// Fails if the bitmap left on the view has been recycled.
		assertFalse(((BitmapDrawable) view.getDrawable()).getBitmap().isRecycled());
	}
}
