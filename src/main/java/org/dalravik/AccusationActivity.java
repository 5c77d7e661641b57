/*
 * Collects a report about the album cached under "CACHE_PLAY" and posts it to the server. onCreate
 * inflates the layout and then runs findView. findView binds the views, fills the type spinner
 * from the accusation_type array and wires the two buttons. The send button shows a progress
 * dialog and starts an HttpPostAsyncTask with the form values. The task's result step shows the
 * server's "data" text, closes the dialog and finishes the activity.
 */
package org.dalravik;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.dralafen.InfoCache;
import org.jalnenex.MusicList;
import org.soldelia.AsyncTaskManager;
import org.soldelia.HttpPostAsyncTask;
import org.utils.Helper;
import org.utils.HttpUtils;

public class AccusationActivity extends PlayerActivity {

	ImageView cancelImageView = null;

	ImageView sendImageView = null;

	Spinner spinner = null;

	EditText titleText = null;

	EditText contentText = null;

	CheckBox checkBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already false while the parent's onCreate runs.
		flag = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accusation);
		// Must follow setContentView, because findViewById returns null until the layout is
		// inflated.
		findView();
	}

	@Override
	protected void findView() {
		super.findView();

		Helper.textAddTypeface(findViewById(R.id.type), this);
		Helper.textAddTypeface(findViewById(R.id.bt), this);
		Helper.textAddTypeface(findViewById(R.id.nr), this);
		cancelImageView = (ImageView) findViewById(R.id.cancel);
		sendImageView = (ImageView) findViewById(R.id.send);
		titleText = (EditText) findViewById(R.id.titleText);
		contentText = (EditText) findViewById(R.id.contentText);
		spinner = (Spinner) findViewById(R.id.spinner);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.accusation_type, android.R.layout.simple_spinner_item);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter添加到spinner中
		spinner.setAdapter(adapter);

		TextView textView = (TextView) findViewById(R.id.titleTextView);
		Helper.textAddTypeface(textView, this);
		textView.setText("举报");
		cancelImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AccusationActivity.this.finish();
			}
		});

		sendImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog("消息", "正在发送数据...");
				// Read at click time, so the report targets whichever album is cached when the
				// button is pressed.
				MusicList musicList = (MusicList) InfoCache.getCachemap("CACHE_PLAY");
				String link = "http://www.audio.example/interface/message_prosecute";
				link = Helper.getFullUrl(link);
				// 发送放在后台,结果在主线程显示
				AsyncTaskManager.addTaskDao(new HttpPostAsyncTask() {
					@Override
					public void onPostExecute(Object jsonString) {
						Map<String, String> info = HttpUtils.parseJson((String) jsonString);
						showToast(info.get("data"));
						closeDialog();
						finish();
					}
				}).execute(link, new BasicNameValuePair[] {
						new BasicNameValuePair("title", titleText.getText().toString()),
						new BasicNameValuePair("content", contentText.getText().toString()),
						new BasicNameValuePair("type", String.valueOf(spinner.getSelectedItemId())),
						new BasicNameValuePair("userid", String.valueOf(userid)), 
						new BasicNameValuePair("sid", String.valueOf(musicList.id)),
						new BasicNameValuePair("isAnonymous",checkBox.isChecked() ? "1" : "0") });
			}
		});

	}

}
