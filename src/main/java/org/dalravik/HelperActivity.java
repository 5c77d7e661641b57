/*
 * Shows a five-page swipe guide: the first four pages each display one drawable, and the last
 * holds a button that leaves the guide. onCreate inflates all pages into listViews before calling
 * setContentView, then initViewPager wires the last page's button and hands the list to
 * MyPagerAdapter, which adds and removes these same View objects as pages scroll. The "key" intent
 * extra decides where the button goes: "exit" just finishes, and anything else asks whether to
 * watch IndexHelper or go to MainActivity.
 */
package org.dalravik;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.jalrorex.AudioDialog;
import org.utils.Helper;

public class HelperActivity extends BaseActivity {
    private List<View> listViews;

    private ViewPager mPager;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        View viewone = mInflater.inflate(R.layout.lay1, null);
        ImageView lImageView1 = viewone.findViewById(R.id.c1);
        Helper.loadView(R.drawable.c1, this, lImageView1);

        View viewtwo = mInflater.inflate(R.layout.lay2, null);
        ImageView lImageView2 = viewtwo.findViewById(R.id.c2);
        Helper.loadView(R.drawable.c2, this, lImageView2);

        View viewthree = mInflater.inflate(R.layout.lay3, null);
        ImageView lImageView3 = viewthree.findViewById(R.id.c3);
        Helper.loadView(R.drawable.c3, this, lImageView3);

        View viewfour = mInflater.inflate(R.layout.lay4, null);
        ImageView lImageView4 = viewfour.findViewById(R.id.c4);
        Helper.loadView(R.drawable.c4, this, lImageView4);

        listViews.add(viewone);
        listViews.add(viewtwo);
        listViews.add(viewthree);
        listViews.add(viewfour);
        View view = mInflater.inflate(R.layout.lay5, null);
        listViews.add(view);
        setContentView(R.layout.activity_helper);
        // initViewPager must run after setContentView because it looks up vPager in that layout.
        initViewPager(view);
    }

    private void initViewPager(View view) {
    	// Any exception during setup is printed and swallowed, so the pager may be left without an
    	// adapter.
    	try {
	    	mPager = findViewById(R.id.vPager);
	        if (view != null) {
	        	ImageView imageView = view.findViewById(R.id.a);
	        	if (imageView != null) {
		        	 imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if ("exit".equals(getIntent().getStringExtra("key"))) {
								thisActivity.finish();
							} else {
								AudioDialog dialog = new AudioDialog(thisActivity);
								dialog.setTitle("提示");
								dialog.setMessage("第一次使用爱叮堡，推荐观看操作帮助！");
								// Watching finishes this screen and opens IndexHelper; declining
								// opens MainActivity without finishing this one.
								dialog.setPositiveButton("进入观看", new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										thisActivity.finish();
										Intent intent = new Intent(thisActivity, IndexHelper.class);
										startActivity(intent);
									}
								});
								dialog.setNegativeButton("不用了", new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										startActivity(new Intent(HelperActivity.this, MainActivity.class));
									}
								});
								dialog.show();
							}
						}
					});
	        	}
	        }
	        mPager.setAdapter(new MyPagerAdapter(listViews));
	        mPager.setCurrentItem(0);
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    }


    /**
     * Serves a fixed list of pre-built views, each page view being its own key object, matched by
     * identity in isViewFromObject. IndexHelper reuses it.
     */
    public static class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is kept; restoreState ignores whatever it is given.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
