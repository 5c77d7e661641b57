/*
 * A single test walks the app's launch flow. launch() starts SiteServer, resolves the launcher
 * intent and hands each started intent to show(). show() drives the activity through setup,
 * renders its decor view into a bitmap and writes it as a PNG. The shared counter shown names the
 * files and caps the walk. Native graphics mode makes the canvas draw real pixels, so the PNGs
 * hold the screen as rendered.
 */
package org.dalravik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import site.SiteServer;

/**
 * Starts the app in its host as a launcher would: the stand-in site server, then the activity of
 * the manifest's launcher intent. Each screen that opens is printed and saved as a PNG under
 * target/screens/. README: mvn -q test -Dtest=LaunchApp -Dtest.quiet=false
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
	/**
	 * Screens shown so far. show() raises it before naming a file, so files sort in opening order,
	 * and the walk stops once it reaches six.
	 */
	int shown = 0;

	@Test
	public void launch() throws Exception {
		SiteServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = show(intent);
		// the splash fades in, checks the version in the background and opens the next screen
		Intent next = null;
		// Up to 100 rounds, each sleeping 50 ms of real time and then advancing the main looper 50
		// ms. Together that gives the splash about five seconds on both clocks: background threads
		// get real time, and whatever they post back is run. If nothing has started by then, next
		// stays null and the walk ends after the first screen.
		for (int x = 0; x < 100 && next == null; x++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = shadowOf(screen).getNextStartedActivity();
		}
		// Follows each screen to the activity it started during setup. Counting the splash, at
		// most six screens are shown.
		while (next != null && shown < 6) {
			screen = show(next);
			next = shadowOf(screen).getNextStartedActivity();
			// The help screen starts nothing by itself, so only it is driven by hand.
			if (next == null && screen instanceof StartHelperActivity) {
				// page through the help and tap its last page
				ViewPager pager = (ViewPager) screen.findViewById(R.id.vPager);
				// Index of the last page; with three pages it is 2.
				int last = pager.getAdapter().getCount() - 1;
				pager.setCurrentItem(last);
				// Lets the main looper run what the page change queued before the last page's view
				// is clicked.
				shadowOf(Looper.getMainLooper()).idle();
				((StartHelperActivity.MyPagerAdapter) pager.getAdapter()).mListViews.get(last).performClick();
				// Whatever the click started feeds the next round of the loop.
				next = shadowOf(screen).getNextStartedActivity();
			}
		}
	}

	Activity show(Intent intent) throws Exception {
		// asSubclass throws ClassCastException if the named class is not an Activity.
		// Class.forName fails if the intent's component names a class that is not on the class
		// path.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Half a second of looper time, so posted work and animations land before the snapshot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View root = activity.getWindow().getDecorView();
		// The bitmap is sized from the decor view laid out by setup(); a zero width or height
		// would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Pre-increment, so the second screen becomes, for example, 2-MainActivity.png.
		File file = new File("target/screens", (++shown) + "-" + cls.getSimpleName() + ".png");
		// Creates target/screens on first use and does nothing when it already exists.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// getExtras() prints as null when the intent carries none.
		System.out.println("screen " + shown + ": " + cls.getSimpleName() + " " + intent.getExtras() + " -> " + file);
		return activity;
	}
}
