/*
 * Shows a page in bodyWebView: the url extra of the starting intent when it has one, otherwise the
 * full address of the index link. setContentView must run before findView so the views exist.
 */
package org.dalravik;

import android.os.Bundle;

import org.utils.Helper;

/**
 * 主界面: the site's page in bodyWebView, between the header and the footer.
 */
public class MainActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		findView();
		addWebView(bodyWebView);
		String url = getIntent().getStringExtra("url");
		if (Helper.isNull(url)) {
			url = Helper.getFullUrl(getLinkString(R.string.index_link));
		}
		bodyWebView.loadUrl(url);
	}
}
