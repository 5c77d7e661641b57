/*
 * Shows a swipeable series of full-screen help images in a ViewPager. Launched with source
 * "myzone", it decodes nineteen JPEG assets, adds one indicator dot per page and shows a continue
 * button that closes the screen; otherwise it shows four drawable images without dots. In both
 * cases the last page is wired to exitHelper, which reads the launching intent's "key" extra to
 * decide whether to close or to open the main screen. MyPagerAdapter serves the prebuilt views
 * from listViews.
 */
package org.dalravik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.animation.AnimationUtils;
import org.utils.BitmapCacheManager;
import org.utils.Config;
import org.utils.Helper;

/**
 * 启动帮助页
 *
 */
public class StartHelperActivity extends BaseActivity {
	private List<View> listViews;
	private  ViewPager mPager;
	/**
	 * Drawables for the default four-page guide; their order is the page order.
	 */
	int[] helpes={R.drawable.start_index_img1,R.drawable.start_index_img2,R.drawable.start_index_img3,R.drawable.start_index_img4};
	/**
	 * One indicator per asset page, filled only in the "myzone" branch and left null otherwise.
	 */
	ImageView[] imageViews=null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		listViews = new ArrayList<View>(); 
		setContentView(R.layout.activity_helper);
		mPager = (ViewPager) findViewById(R.id.vPager);
		String source=getIntent().getStringExtra("source");
		if("myzone".equals(source)){
			ViewGroup viewGroup=(ViewGroup)findViewById(R.id.viewGroup);
			viewGroup.setVisibility(View.VISIBLE);
			View view=findViewById(R.id.click_continue);
			view.setVisibility(View.VISIBLE);
			AnimationUtils.addTouchLight(view);
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					thisActivity.finish();
				}
			});
			try{
				String[] names = {"h02.jpg","h03.jpg","h04.jpg","h05.jpg",
						"h06.jpg","h07.jpg","h08.jpg","h09.jpg","h10.jpg","h11.jpg",
						"h12.jpg","h13.jpg","h14.jpg","h15.jpg","h16.jpg","h17.jpg","h18.jpg","h19.jpg","h20.jpg"};
	            // Each stream is closed right after its page is decoded; an exception stops the
	            // loop, keeps the pages already built and skips registering the page-change
	            // listener.
	            InputStream is=null;
	            imageViews = new ImageView[names.length];
	            for(int x=0;x<names.length;x++){
	            	String name=names[x];
	            	is=getAssets().open("helpImg/"+name);
					listViews.add(createLayout(is));
					is.close();
					ImageView imageView = new ImageView(this);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(12,12));
					imageViews[x]=imageView;
					// The first dot starts focused to match page 0, which initViewPager selects.
					if(x==0) {
						imageView.setBackgroundResource(R.drawable.page_indicator_focused);						
					} else {
						imageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
					LinearLayout vP = new LinearLayout(this);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					vP.addView(imageView);
					vP.setPadding(2, 0, 2, 0);
					viewGroup.addView(vP);
				}
				// Keeps the dots in step with swipes; setImageBackground relies on imageViews,
				// which is only filled on this branch.
				mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
					@Override
					public void onPageSelected(int position) {
						super.onPageSelected(position);
						setImageBackground(position);
					}
				});
			}catch(Exception e){
			}
		}else{
			for(int x=0;x<helpes.length;x++){
				View view = createLayout(helpes[x]);
				listViews.add(view);
			}
		}
		// The last page doubles as the exit control, so reaching the end and tapping it leaves the
		// guide.
		initViewPager(listViews.get(listViews.size()-1));
	}

	/**
	 * Marks only the dot at selectItems as focused; e.g. position 2 of 19 focuses dot 2 and
	 * unfocuses the other 18.
	 */
	protected void setImageBackground(int selectItems) {
        for(int i=0; i<imageViews.length; i++) {
        	if(i==selectItems) {
        		imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);						
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initViewPager(View view) {
		try{
			if(view!=null){
				view.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						exitHelper();
					}
				});
			}
			mPager.setAdapter(new MyPagerAdapter(listViews));
			mPager.setCurrentItem(0);
			view.setOnTouchListener(new View.OnTouchListener() {  //触发
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 每次触摸只在按下时离开一次,触摸不再另算点击
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						StartHelperActivity.this.exitHelper();
					}
					return true;
				} 
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the "exit" and "index" key values act, and any other value or a missing extra leaves
	 * this screen open. "exit" closes this screen; "index", which StartActivity sets on a first
	 * launch or a new version, opens MainActivity.
	 */
	void exitHelper(){
		Intent valueIntent=getIntent();
        if ("exit".equals(valueIntent.getStringExtra("key"))) {
        	thisActivity.finish();
			left();
			return;
		}
		
		if ("index".equals(valueIntent.getStringExtra("key"))) {
			startActivity(MainActivity.class,null);
			left();
			return;
		}
	}
	
	// 页卡内容  
    protected View createLayout(int resId) {  
    	// Each page inflates its own start_helper layout, so the pager gets distinct views, and
    	// the bitmap from Helper.loadView is registered under activityName with
    	// BitmapCacheManager.
    	View convertView = LayoutInflater.from(this).inflate(R.layout.start_helper, null);
    	ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
		BitmapCacheManager.addBitMap(activityName, Helper.loadView(resId, this, imageView));
        return convertView;  
    }  
    
    // 页卡内容  
    protected View createLayout(InputStream is) {  
    	View convertView = LayoutInflater.from(this).inflate(R.layout.start_helper, null);
    	ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
    	// Decodes at reduced size: with a sample size of 2, a 1000x800 image becomes 500x400, a
    	// quarter of the pixels. The bitmap is then registered with BitmapCacheManager under
    	// activityName.
    	BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds = false;  
		options.inSampleSize = Config.MIN_IN_SAMPLE_SIZE;  //设置缩放比例
		Bitmap btp=BitmapFactory.decodeStream(is, null, options);
    	imageView.setImageBitmap(btp);
    	BitmapCacheManager.addBitMap(activityName, btp);
        return convertView;  
    }  
	
    /**
     * Serves a fixed list of views built beforehand; pages are never rebuilt, only attached to and
     * detached from the pager.
     */
    public static class MyPagerAdapter extends PagerAdapter {  
        public List<View> mListViews;  
  
        public MyPagerAdapter(List<View> mListViews) {  
            this.mListViews = mListViews;  
        }  
  
        /**
         * Detaching keeps the view in mListViews, so instantiateItem can attach it again when the
         * user swipes back.
         */
        @Override  
        public void destroyItem(View arg0, int arg1, Object arg2) {  
            ((ViewPager) arg0).removeView(mListViews.get(arg1));  
        }  
  
        @Override  
        public void finishUpdate(View arg0) {  
        }  
  
        @Override  
        public int getCount() {  
            return mListViews.size();  
        }  
  
        @Override  
        public Object instantiateItem(View arg0, int arg1) {  
            ((ViewPager) arg0).addView(mListViews.get(arg1), 0);  
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity.
            return mListViews.get(arg1);  
        }  
  
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {  
            return arg0 == arg1;  
        }  
  
        @Override  
        public void restoreState(Parcelable arg0, ClassLoader arg1) {  
        }  
  
        @Override  
        public Parcelable saveState() {  
            // Returning null saves no pager state, so the current page is not restored.
            return null;  
        }  
  
        @Override  
        public void startUpdate(View arg0) {  
        }  
    } 
}
