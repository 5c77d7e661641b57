/*
 * Shares the current audiobook by email. onCreate reads the book's name and id from the intent.
 * findView then fills a fixed invitation text with the name and wires cancel and send. Send checks
 * the address and bumps the cached share count when the cached album matches. It then posts the
 * id, user id, type and address on a background task, whose result toasts the server's "data" text
 * and closes the screen.
 */
package org.dalravik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.dralafen.InfoCache;
import org.jalnenex.MusicList;
import org.soldelia.AsyncTaskManager;
import org.soldelia.HttpPostAsyncTask;
import org.utils.Helper;
import org.utils.HttpUtils;

public class EmailActivity extends PlayerActivity {

	private String name;

	private String id;

	EditText editText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		flag = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);

		// 获取intent信息
		Intent intent = this.getIntent();
		// When the name extra is absent, the invitation text shows "null" in its place, since the
		// string is built by concatenation.
		name = intent.getStringExtra("name");
		id = intent.getStringExtra("id");
		findView();
	}

	@Override
	protected void findView() {
		super.findView();

		editText = (EditText) findViewById(R.id.email);

		TextView textView = (TextView) findViewById(R.id.content);
		textView.setSingleLine(false);
		if (textView != null) {
			textView.setText("    Hi,my dear friend." +
					"我在声音小屋网上发现了一个好听的有声书《" + name + "》，感觉不错，与你分享一下，在声音小屋" +
					"不仅可以尽情享受听书乐趣，还可以录制或者上传音频赚钱哦，你也来试试吧:)");
		}
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String email = editText.getText().toString();
				// Allows surrounding whitespace, a dotted or hyphenated local part, and a domain
				// ending in a dot and letters. For example, " a.b@c-d.com " passes, while "a@b"
				// fails for lack of a dot.
				Pattern pattern = Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
				Matcher matcher = pattern.matcher(email);
				if (!matcher.find()) {
					showToast("请输入正确的邮箱");
				} else {
					String sendemailUrl = "http://www.audio.example/interface/play_fx";
					//同步转发数量
					musicList = (MusicList) InfoCache.getCachemap("CACHE_PLAY");
					if (musicList != null) {
						// Compared against the parsed intent id, so only the same album's count
						// changes.
						if (musicList.id == Helper.parseInteger(id, 0)) {
							musicList.fx = String.valueOf(Helper.parseInteger(musicList.fx, 0) + 1);
						}
					}
					// 发送放在后台,结果在主线程显示
					AsyncTaskManager.addTaskDao(new HttpPostAsyncTask() {
						@Override
						public void onPostExecute(Object jsonString) {
							Map<String, String> map = HttpUtils.parseJson((String) jsonString);
							String message = map.get("data");
							showToast(message);
							finish();
						}
					}).execute(Helper.getFullUrl(sendemailUrl), new BasicNameValuePair[] {
							new BasicNameValuePair("id", id), new BasicNameValuePair("userid", String.valueOf(userid)),
							new BasicNameValuePair("type", String.valueOf(2)), new BasicNameValuePair("email", email) });
				}

			}
		});
	}
}
