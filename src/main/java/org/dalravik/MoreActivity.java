/*
 * Shows a bundled HTML page in a WebView, with two buttons that behave alike: when the "key" extra
 * is "exit" the screen only finishes, otherwise MainActivity is started first and then the screen
 * finishes.
 */
package org.dalravik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import org.utils.Helper;

public class MoreActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		findViewById(R.id.a).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ("exit".equals(getIntent().getStringExtra("key"))) {
					thisActivity.finish();
				} else {
					startActivity(new Intent(thisActivity, MainActivity.class));
					thisActivity.finish();
				}
			}
		});
		Helper.textAddTypeface(findViewById(R.id.title), this);
		WebView webView = findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/html/more.html");
		findViewById(R.id.return_c).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ("exit".equals(getIntent().getStringExtra("key"))) {
					thisActivity.finish();
				} else {
					startActivity(new Intent(thisActivity, MainActivity.class));
					thisActivity.finish();
				}
			}
		});
	}
}
