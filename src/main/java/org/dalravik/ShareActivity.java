/*
 * Fetches details for one item, whose id comes from the launching intent, on a background thread,
 * then offers sharing by mail screen, web share pages or WeChat SDK requests. GetDataThread
 * downloads JSON and two images, packs them into a Bundle and posts it to handler. handler swaps
 * that Bundle into the bundle field every click listener reads, so clicks made before the message
 * arrives see the empty initial Bundle. Each non-mail share bumps the cached play list's share
 * counter when the ids match, then posts to play_fx with a type code.
 */
package org.dalravik;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.Map;

import org.animation.AnimationUtils;
import org.apache.http.message.BasicNameValuePair;
import org.dralafen.InfoCache;
import org.jalnenex.MusicList;
import org.jalrinor.AudioException;
import org.utils.Helper;
import org.utils.HttpUtils;

@SuppressLint("HandlerLeak")
public class ShareActivity extends PlayerActivity {

	View shareTencent = null, shareWechat = null, shareSina = null,
			sharePyq = null, shareMail = null;
	/**
	 * Static base address shared by the share links and by GetDataThread's query URL.
	 */
	static String headUrl = "http://www.audiobook.example/";
	String sendemailUrl = headUrl + "interface/play_fx";

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so anything the parent reads during creation already
		// sees false.
		flag = false;
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_share);
		// A missing extra gives id 0, which is still sent to the query.
		int id = getIntent().getIntExtra("id", 0);
		// handler closes this dialog on both success and failure.
		this.showDialog("消息", "正在加载数据...");
		findView();
		new GetDataThread(id).start();
	}

	/**
	 * Searches only the direct children of root and returns the first ImageView; a non-ViewGroup
	 * root, or one with no ImageView child, gives null.
	 */
	View findImageView(View root) {
		if (root instanceof ViewGroup) {
			ViewGroup FatherRootViewGroup = (ViewGroup) root;
			int ChildViewCount = FatherRootViewGroup.getChildCount();
			for (int x = 0; x < ChildViewCount; x++) {
				View vChild = FatherRootViewGroup.getChildAt(x);
				if (vChild instanceof ImageView)
					return vChild;
			}
		}
		return null;
	}

	@Override
	protected void findView() {
		super.findView();
		shareTencent = findViewById(R.id.share_tencent);
		shareWechat = findViewById(R.id.share_wechat);
		shareSina = findViewById(R.id.share_sina);
		shareMail = findViewById(R.id.share_mail);
		sharePyq = findViewById(R.id.share_pyq);
		AnimationUtils.addTouchLight(shareTencent);
		AnimationUtils.addTouchLight(shareWechat);
		AnimationUtils.addTouchLight(shareSina);
		AnimationUtils.addTouchLight(shareMail);
		AnimationUtils.addTouchLight(sharePyq);
		Helper.textAddTypeface(this.findViewById(R.id.title), this);
		Helper.textAddTypeface(findViewById(R.id.a1), thisActivity);
		if (shareMail != null) {
			shareMail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ShareActivity.this,
							EmailActivity.class);
					intent.putExtra("id", bundle.getString("id"));
					intent.putExtra("name", bundle.getString("name"));
					startActivity(intent);
				}
			});
		}
		if (shareSina != null) {
			shareSina.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// "%26" is an encoded ampersand, so formid and map stay inside the shared url
					// value, while each plain "&" starts one of the share page's own parameters;
					// only the name is passed through Uri.encode.
					String url = 
							"http://service.weibo.com/share/share.php?url="
							+ headUrl
							+ "?f="
							+ bundle.getString("id")
							+ "%26formid="
							+ userid
							+ "%26map=sina"
							+ "&title=我在听书坊发现好的听书《"
							+ Uri.encode(bundle.getString("name"))
							+ "》你也来听听吧 :)"
							+ "&appkey=YOUR_WEIBO_APP_KEY"
							+ "&pic="
							+ getLinkString(R.string.twodimensioncode_link)
							+ bundle.getString("uuid") + ".png"
							+ "&sudaref=www.audiobook-share.example";
					openUrl(url);
					// fx is kept as a string: "7" becomes "8", and a value that does not parse
					// counts from 0 and becomes "1"; the match compares the cached id with the
					// bundle id parsed with default 0.
					MusicList musicList = (MusicList) InfoCache.getCachemap("CACHE_PLAY");
					if(musicList != null && musicList.id == Helper.parseInteger(bundle.getString("id"), 0))
						musicList.fx = String.valueOf(Helper.parseInteger(musicList.fx, 0) + 1);
					// Type code 0 marks this share page in the play_fx report; the other buttons
					// send 1, 3 and 4.
					try {
						HttpUtils.httpPost(Helper.getFullUrl(sendemailUrl),
							new BasicNameValuePair("id", bundle.getString("id")),
							new BasicNameValuePair("userid",
									String.valueOf(userid)),
							new BasicNameValuePair("type", String.valueOf(0)));
					} catch (AudioException e) {
						// The share page has already opened and the counter has already risen, so
						// only the report is lost here.
						showToast("网络连接异常");
					}
				}
			});
		}
		if (shareTencent != null) {
			shareTencent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = 
							"http://share.v.t.qq.com/index.php?c=share&a=index&url="
							+ headUrl
							+ "?f="
							+ bundle.getString("id")
							+ "%26formid="
							+ userid
							+ "%26map=tqq"
							+ "&title=我在听书坊发现好的听书《"
							+ Uri.encode(bundle.getString("name"))
							+ "》你也来听听吧 :)"
							+"&pic="
							+ getLinkString(R.string.twodimensioncode_link)
							+ bundle.getString("uuid") + ".png";
					// Same flow as the other share page, reported with type 1.
					openUrl(url);
					MusicList musicList = (MusicList) InfoCache.getCachemap("CACHE_PLAY");
					if(musicList != null && musicList.id == Helper.parseInteger(bundle.getString("id"), 0))
						musicList.fx = String.valueOf(Helper.parseInteger(musicList.fx, 0) + 1);
					try {
						HttpUtils.httpPost(Helper.getFullUrl(sendemailUrl),
								new BasicNameValuePair("id", bundle
										.getString("id")),
								new BasicNameValuePair("userid",
										String.valueOf(userid)),
								new BasicNameValuePair("type", String.valueOf(1)));
					} catch (AudioException e) {
						showToast("网络连接异常");
					}
				}
			});
		}
		if (shareWechat != null) {
			shareWechat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// WXSceneSession targets a chat; the timeline button sends WXSceneTimeline,
					// and they report as types 3 and 4.
					weixinShare(SendMessageToWX.Req.WXSceneSession);
					MusicList musicList = (MusicList) InfoCache.getCachemap("CACHE_PLAY");
					if(musicList != null && musicList.id == Helper.parseInteger(bundle.getString("id"), 0))
						musicList.fx = String.valueOf(Helper.parseInteger(musicList.fx, 0) + 1);
					try {
						HttpUtils.httpPost(Helper.getFullUrl(sendemailUrl),
							new BasicNameValuePair("id", bundle.getString("id")),
							new BasicNameValuePair("userid",
									String.valueOf(userid)),
							new BasicNameValuePair("type", String.valueOf(3)));
					} catch (AudioException e) {
						showToast("网络连接异常");
					}
				}
			});
		}
		if (sharePyq != null) {
			sharePyq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					weixinShare(SendMessageToWX.Req.WXSceneTimeline);
					MusicList musicList = (MusicList) InfoCache.getCachemap("CACHE_PLAY");
					if(musicList != null && musicList.id == Helper.parseInteger(bundle.getString("id"), 0))
						musicList.fx = String.valueOf(Helper.parseInteger(musicList.fx, 0) + 1);
					try {
						HttpUtils.httpPost(Helper.getFullUrl(sendemailUrl),
							new BasicNameValuePair("id", bundle.getString("id")),
							new BasicNameValuePair("userid",
									String.valueOf(userid)),
							new BasicNameValuePair("type", String.valueOf(4)));
					} catch (AudioException e) {
						showToast("网络连接异常");
					}
				}
			});
		}
		View leftView = findViewById(R.id.return_left);
		if (leftView != null) {
			leftView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ShareActivity.this.finish();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Builds a text-only message whose body and description both hold the item name and id, then
	 * sends it through iwxapi to the scene given in type.
	 */
	private void weixinShare(int type) {
		String text = "我刚听到有声书《" + bundle.getString("name")
				+ "》，很精彩推荐大家听听，点击www.audiobook-share.example/?f="
				+ bundle.getString("id") + "&map=wx，更多免费有声资源请访问www.audiobook-share.example";
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		msg.title = "听书坊分享";
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = type;
		// 调用api接口发送数据到微信
		iwxapi.sendReq(req);
	}

	/**
	 * Gives type followed by the current milliseconds, or only the milliseconds when type is null,
	 * so requests sent in different milliseconds get different ids.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	class GetDataThread extends Thread {

		/**
		 * Leaves id at 0, which queries for id 0.
		 */
		public GetDataThread() {
		}

		public GetDataThread(int id) {
			this.id = id;
		}

		int id;

		@Override
		public void run() {
			try {
				String url = ShareActivity.headUrl
						+ "interface/play_querySpecialInfo?id=" + id;
				// Any exception in the fetch, parse or either download ends in the catch below,
				// which posts an empty Message that handler treats as failure.
				String json = HttpUtils.httpGet(Helper.getFullUrl(url));
				Map<String, String> map = HttpUtils.parseJson(json);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("name", map.get("name"));
				bundle.putString("id", map.get("id"));
				bundle.putString("uuid", map.get("uuid"));
				bundle.putString("introduce", map.get("introduce"));
				byte[] data = HttpUtils
						.readNetFile(getLinkString(R.string.special_image_link)
								+ map.get("cover"));
				// The cover bytes go under the key "conver" and the code image under "two";
				// readers must use these keys as spelled.
				bundle.putByteArray("conver", data);
				data = HttpUtils.readNetFile(getLinkString(R.string.twodimensioncode_link)
						+ map.get("uuid") + ".png");
				bundle.putByteArray("two", data);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendMessage(new Message());
			}
		}
	}

	/**
	 * Starts empty rather than null, so listeners can call getString before the data arrives and
	 * get null back.
	 */
	private Bundle bundle = new Bundle();
	
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message.getData lazily creates an empty Bundle, so after a failure bundle becomes
			// empty and later share clicks read null for name, id and uuid.
			bundle = msg.getData();
			if (bundle == null || bundle.isEmpty()) {
				closeDialog();
				showToast("网络连接异常");
			} else {
				super.handleMessage(msg);
				closeDialog();
			}
		}
	};

}
