package org.dalravik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private String loaded(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		return shadowOf((WebView) main.findViewById(R.id.bodyWebView)).getLastLoadedUrl();
	}

	@Test
	public void loadsTheGivenUrlElseTheIndexLink() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		assertEquals("http://www.audio-app.example/getindex?client=1", loaded(intent));
		intent.putExtra("url", "http://www.audio-app.example/getsearch?client=1");
		assertEquals("http://www.audio-app.example/getsearch?client=1", loaded(intent));
	}
}
