/*
 * Shows a four-page swipe guide through HelperActivity.MyPagerAdapter; tapping the last page opens
 * MoreActivity, passes the incoming "key" extra along and finishes. The first setContentView is
 * replaced by activity_helper before initViewPager looks up vPager.
 */
package org.dalravik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class IndexHelper extends Activity {
    private List<View> listViews;

    private ViewPager mPager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_helper);

        listViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        listViews.add(mInflater.inflate(R.layout.index_help1, null));
        listViews.add(mInflater.inflate(R.layout.index_help2, null));
        listViews.add(mInflater.inflate(R.layout.index_help3, null));
        View view = mInflater.inflate(R.layout.index_help4, null);
        listViews.add(view);
        view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = getIntent();
				Intent nIntent = new Intent(IndexHelper.this, MoreActivity.class);
				// Forwarding "key" lets MoreActivity choose between just finishing and going to
				// MainActivity.
				nIntent.putExtra("key", intent.getStringExtra("key"));
				startActivity(nIntent);
				finish();
			}
		});
        setContentView(R.layout.activity_helper);
        initViewPager();
    }

    private void initViewPager() {
        mPager = findViewById(R.id.vPager);
        mPager.setAdapter(new HelperActivity.MyPagerAdapter(listViews));
        mPager.setCurrentItem(0);
    }
}
