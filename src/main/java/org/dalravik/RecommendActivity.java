package org.dalravik;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.dralafen.InfoCache;
import org.jalnenex.MusicList;
import org.soldelia.AsyncTaskManager;
import org.soldelia.HttpPostAsyncTask;
import org.utils.Helper;
import org.utils.HttpUtils;

/**
 * Lets the user rate the cached `CACHE_PLAY` album with stars and an optional comment, then posts
 * the rating. Tapping a star child of `starLayout` stores its position in `pf`. `send` refuses to
 * post while `pf` is null; otherwise it posts id, userid, pf and content. On reply it shows the
 * server's `data` message, closes the screen and adds one to the album's `tj` count.
 */
public class RecommendActivity extends PlayerActivity {

	LinearLayout linearLayout =null;
	
	EditText contentEditText = null;
	
	/**
	 * Null until a star is tapped.
	 */
	Integer pf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		flag = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		findView();
	}

	@Override
	protected void findView() {
		super.findView();
		linearLayout = (LinearLayout)findViewById(R.id.starLayout);
		
		contentEditText = (EditText)findViewById(R.id.content);
		Helper.textAddTypeface(contentEditText, this);
		Helper.textAddTypeface(findViewById(R.id.title), this);
		if(contentEditText!=null){
			contentEditText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The hint is held as real text in the field, so the first tap clears it only
					// while the content still equals the hint.
					String text =getString(R.string.hint);
					String text2 = contentEditText.getText().toString();
					if (text.equals(text2)) {
						contentEditText.setText("");
					}
				}
			});
		}
		if(linearLayout!=null){
			// Each `ImageView` child is given its index among all children of the layout, not its
			// index among the stars.
			for(int x = 0; x < linearLayout.getChildCount(); x++){
				View v = linearLayout.getChildAt(x);
				if( v instanceof ImageView){
					v.setOnClickListener(new ClickListener(x));
				}
			}
		}
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = contentEditText.getText().toString();
				String text2 = getString(R.string.hint);
				// Content still equal to the hint is sent as an empty comment.
				if (text2.equals(text)) {
					text = "";
				}
				if (pf == null) {
					showToast("您还未评分，不能提交推荐。");
				} else {
					final MusicList music = (MusicList) InfoCache.getCachemap("CACHE_PLAY");
					if(music!=null){
						String url = Helper.getFullUrl("http://www.audio.example/interface/play_recommend");
						// 发送放在后台,结果在主线程显示
						AsyncTaskManager.addTaskDao(new HttpPostAsyncTask() {
							@Override
							public void onPostExecute(Object json) {
								Map<String,String> map = HttpUtils.parseJson((String) json);
								showToast( map.get("data") );
								finish();
								// Runs after `finish()` has been called, which does not stop this
								// method. `tj` is kept as a string, so "12" becomes "13".
								music.tj = String.valueOf(Helper.parseInteger(music.tj, 0)+1);
							}
						}).execute(url, new BasicNameValuePair[] {
								new BasicNameValuePair("id", String.valueOf(music.id)),
								new BasicNameValuePair("userid",""+userid),
								new BasicNameValuePair("pf", ""+pf),
								new BasicNameValuePair("content",""+text) });
					}else{
						// Shown when nothing is cached under `CACHE_PLAY`; no request is sent.
						showToast("获取举报专辑为空");
					}
				}
			}
		});
	}

	// 点击事件的处理类

	class ClickListener implements View.OnClickListener {

		int index;

		public ClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View arg0) {
			// Child 0 is never recolored. Tapping the child at index 3 fills children 1–3 with
			// `star2_c` and sets `pf` to 3. Tapping child 0 leaves `pf` unchanged.
			for (int x = 1; x <= index; x++) {
				View v = linearLayout.getChildAt(x);
				if(v instanceof ImageView){
					((ImageView) v).setImageResource(R.drawable.star2_c);
					pf = x;
				}
			}
			// The upper bound reaches `getChildCount()`, where `getChildAt` returns null; the
			// `instanceof` check skips that case.
			for (int x = index + 1; x <= linearLayout.getChildCount(); x++) {
				View v = linearLayout.getChildAt(x);
				if(v instanceof ImageView){
					((ImageView) v).setImageResource(R.drawable.star1_c);
				}
			}
		}
	}

}
