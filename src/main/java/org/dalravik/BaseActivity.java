/*
 * Shared base for the app's screens: it wires header and footer image buttons, hosts a WebView
 * that loads site pages, and exposes a JavaScript bridge named "obj" through which pages start
 * downloads, playback, sharing and login. Static fields carry state across every subclass
 * instance: the logged-in userid, the list of open activities that exit() closes, and the last
 * failed URL that reload uses. Subclasses call onCreate first, then findView() after setting a
 * layout with the referenced ids, then addWebView() once bodyWebView is assigned, since addWebView
 * configures bodyWebView directly and the page callbacks use head_logo_view. A phone-state
 * listener pauses MusicService during a call and resumes it when the line goes idle.
 */
package org.dalravik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.animation.AnimationUtils;
import org.apache.http.message.BasicNameValuePair;
import org.dralafen.InfoCache;
import org.jalrorex.AudioDialog;
import org.peldetra.MyDialog;
import org.jalnenex.ImageViewUtil;
import org.ixvito.MusicService;
import org.ixvito.SendInfoDao;
import org.utils.BitmapCacheManager;
import org.utils.Config;
import org.utils.Helper;
import org.utils.HttpUtils;
import org.utils.Utils;

/**
 * 功能：基础活动
 */
public class BaseActivity extends Activity {

	/**
	 * Shared by all activities; null and 0 both mean logged out. loginSuc sets it, the bridge's
	 * exit() clears it to null and the logout link in ViewOnClick sets it to 0.
	 */
	public static Integer userid;
	protected static String activityName = "Activity";
	/**
	 * Every BaseActivity adds itself in onCreate and removes itself in onDestroy; the outer exit()
	 * finishes everything still listed.
	 */
	protected static List<Activity> activitys = new ArrayList<Activity>();
	/**
	 * Page that failed or was requested while offline; the bridge's reload() loads it again,
	 * falling back to the index link while it is null.
	 */
	protected static String current_url = null;
	protected static final String AUDIO_PATH = "http://www.audio-site.example/upload/audio/";
	/**
	 * Last finished page that is not a login page, written in onPageFinished.
	 */
	static String currentUrl = null;
	/**
	 * Static, so only the first page load in the process shows the sync message; every later load
	 * shows the ordinary loading message.
	 */
	static boolean flag = false;
	protected WebView bodyWebView;

	/**
	 * Compared against incoming URLs so that loading the error page never overwrites current_url
	 * or triggers another redirect to itself.
	 */
	protected final String ERROR_PAGE = "file:///android_asset/html/no_intent.html";

	protected IWXAPI iwxapi;

	TelephonyManager manager;
	/**
	 * Registered with the TelephonyManager in onCreate and unregistered with LISTEN_NONE in
	 * onDestroy.
	 */
	MyPhoneStateListener phoneStateListener = new MyPhoneStateListener();
	// 当前activity
	protected BaseActivity thisActivity = null;
	protected ImageView head_myzone_view = null, head_logo_view = null,
			head_record_view = null, head_bf_view = null, foot_sd_view = null;

	/**
	 * At most one progress dialog per activity; showDialog closes the previous one before creating
	 * a new one.
	 */
	private MyDialog dialog;

	/**
	 * Walks the view tree depth-first and passes every TextView to Helper.textAddTypeface; a null
	 * or non-ViewGroup root does nothing.
	 */
	protected void recursion(View view) {
		if (view != null && view instanceof ViewGroup) {
			ViewGroup viewCollection = (ViewGroup) view;
			int count = viewCollection.getChildCount();
			for (int x = 0; x < count; x++) {
				View childView = viewCollection.getChildAt(x);
				recursion(childView);
				if (childView instanceof TextView) {
					Helper.textAddTypeface(childView, this);
				}
			}
		}
	}

	// 配置头
	protected void findView() {
		// The layout must already be set; each lookup below returns null when its id is absent,
		// and listeners are attached only to views that exist.
		View view = findViewById(R.id.root);
		recursion(view);
		// head
		head_record_view = (ImageView) findViewById(R.id.head_record);
		if (head_record_view != null) {
			AnimationUtils.addTouchLight(head_record_view);
			head_record_view.setOnClickListener(new ViewOnClickGoAcitvity(
					RecordActivity.class, null));
		}
		head_logo_view = (ImageView) findViewById(R.id.head_logo);
		head_myzone_view = (ImageView) findViewById(R.id.head_myzone);

		if (head_myzone_view != null) {
			AnimationUtils.addTouchLight(head_myzone_view);
			head_myzone_view.setOnClickListener(new ViewOnClickGoAcitvity(
					MyMenuActivity.class, null));
		}

		head_bf_view = (ImageView) findViewById(R.id.head_bf);
		foot_sd_view = (ImageView) findViewById(R.id.foot_sd);

		// Decides the navigation mode: when null, link clicks start MainActivity with the URL;
		// when set, links load in this WebView.
		bodyWebView = (WebView) findViewById(R.id.bodyWebView);
		if (head_logo_view != null) {
			AnimationUtils.addTouchLight(head_logo_view);
			head_logo_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (bodyWebView == null) {
						// No WebView here, so startActivity(String, ...) opens MainActivity with
						// the index URL.
						startActivity(getLinkString(R.string.index_link));
					} else {
						// 添加当前点击的样式
						clickCurrent(head_logo_view);
						bodyWebView.loadUrl(Helper
								.getFullUrl(getLinkString(R.string.index_link)));
					}

				}
			});
		}
		// 底部添加
		footerAddClick();
	}

	/**
	 * 底部添加
	 */
	private void footerAddClick() {

		// Cleared first so that only the entries added below, which wrap this activity's footer
		// views, are iterated and highlighted.
		ImageViewUtil.getMap().clear();

		// index
		ImageView footer_index = (ImageView) findViewById(R.id.footer_index);
		// The arguments are the view, the normal image, the highlighted image, 0, the highlighted
		// background, and then either a link or an activity class. The first three items navigate
		// by link; down and play open activities.
		ImageViewUtil.addImage(footer_index, R.drawable.footer_index,
				R.drawable.footer_index_click_after, 0,
				R.drawable.foot_bg_click, getLinkString(R.string.index_link),
				null);
		// search
		ImageView footer_search = (ImageView) findViewById(R.id.footer_search);
		ImageViewUtil.addImage(footer_search, R.drawable.footer_search,
				R.drawable.footer_search_click_after, 0,
				R.drawable.foot_bg_click, getLinkString(R.string.search_link),
				null);
		// bookshelf
		ImageView footer_bookshelf = (ImageView) findViewById(R.id.footer_bookshelf);
		ImageViewUtil.addImage(footer_bookshelf, R.drawable.footer_bookshelf,
				R.drawable.footer_bookshelf_click_after, 0,
				R.drawable.foot_bg_click,
				getLinkString(R.string.bookshelf_link), null);
		// down
		ImageView footer_down = (ImageView) findViewById(R.id.footer_down);
		ImageViewUtil.addImage(footer_down, R.drawable.footer_down,
				R.drawable.footer_down_click_after, 0,
				R.drawable.foot_bg_click, null, DownActivity.class);

		// play
		ImageView footer_play = (ImageView) findViewById(R.id.footer_play);
		// The highlighted image is 0, so clickCacheView never swaps this item's image; playing()
		// shows its state instead.
		ImageViewUtil.addImage(footer_play, R.drawable.footer_play, 0, 0,
				R.drawable.foot_bg_click, null, PlayerActivity.class);

		// Each entry gets a touch highlight and a click that highlights it and navigates (isgo
		// true).
		for (final ImageViewUtil.ImageReousce reousce : ImageViewUtil.getMap()
				.values()) {

			AnimationUtils.addTouchLight(reousce.getImageView());

			reousce.getImageView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickCacheView(reousce, true);
				}
			});
		}

		// A screen opened from a footer item receives that item's view id as the cacheId extra, so
		// the item is highlighted again without navigating; 0 means nothing to highlight.
		int id = Helper.toInt(getIntent().getStringExtra("cacheId"));

		if (id != 0) {
			clickCacheView(id, false);
		}
	}

	/**
	 * 选择下高亮
	 * 
	 * @param resId
	 * @param isgo
	 */
	public void clickCacheView(int resId, boolean isgo) {
		// Map keys are view ids as decimal strings; an unknown id yields null, which still resets
		// every item and the play icon but highlights nothing.
		clickCacheView(
				ImageViewUtil.getMap().get(
						Integer.toString(resId)), isgo);
	}

	/**
	 * Resets every footer item to its normal image and background, refreshes the play icon, then
	 * highlights the chosen item when it has a highlighted image. With isgo true, a link entry
	 * loads with a cacheId parameter and a class entry opens its activity, but only when a user is
	 * logged in.
	 */
	public void clickCacheView(
			ImageViewUtil.ImageReousce reousce, boolean isgo) {
		// 点击之后
		for (ImageViewUtil.ImageReousce tempReousce : ImageViewUtil.getMap()
				.values()) {
			ImageView imageView = tempReousce.getImageView();
			imageView.setImageResource(tempReousce.getClickBefore());
			imageView.setBackgroundResource(tempReousce.getClickBeforeBg());
		}
		// 播放
		playing();
		if (reousce != null) {

			ImageView imageView = reousce.getImageView();
			if (reousce.getClickAfter() != 0) {
				imageView.setBackgroundResource(reousce
						.getClickAfterBg());
				imageView
						.setImageResource(reousce.getClickAfter());
			}
			if (isgo) {
				// 是否为链接
				if (!Helper.isNull(reousce.getUrl())) {
					startActivity(reousce.getUrl(),
							new BasicNameValuePair("cacheId",
									Integer.toString(reousce
											.getId())));
				}
				// 否则跳转到对应的活动
				else if (!Helper.isNull(reousce.getCls())) {
					// 判断是否已登陆
					if (!islogin()) {
						// Remembered so that loginSuc, called with callback "1", can start this
						// activity once login succeeds.
						InfoCache.putCachemap("CALL_BACK_PAGE",
								reousce.getCls());
						startActivity(getLinkString(R.string.user_login_link),
								new BasicNameValuePair("callback", "1"));
					} else {
						// Opening the player with nothing stored under CACHE_PLAY redirects to the
						// bookshelf item by recursing with isgo true; the bookshelf entry is a
						// link, so the recursion stops there.
						if (PlayerActivity.class.equals(reousce
								.getCls())
								&& InfoCache.getCachemap("CACHE_PLAY") == null) {
							String id = Integer.toString(R.id.footer_bookshelf);

							showToast("播放列表为空，请进入书架选择专辑");
							clickCacheView(
									ImageViewUtil.getMap().get(id), true);
						} else {
							// The cacheId extra lets the started activity re-highlight this footer
							// item in its own footerAddClick.
							Bundle bundle = new Bundle();
							bundle.putString("cacheId", Integer
									.toString(reousce.getId()));
							startActivity(reousce.getCls(), bundle);
						}
					}
				}
			}
		}
	}

	// 切换
	public void startActivity(Class<?> cls, Bundle bundle) {
		// The extra "e" is added only together with a non-null bundle; the class is resolved
		// against thisActivity, so onCreate must have run.
		Intent intent = new Intent();
		if (bundle != null) {
			intent.putExtra("e", true).putExtras(bundle);
		}
		intent.setClass(thisActivity, cls);
		startActivity(intent);
	}

	public boolean islogin() {
		return Helper.toInt(userid) != 0;
	}

	/**
	 * 检查当前是否登陆,调用js来判断是否返回用户id
	 * 
	 * @param webView
	 */
	public void checkLogin(WebView webView) {
		// The page's checkLogin function is asked to report the user, with Config.CLIENT_TYPE,
		// only while no user is known; its answer can arrive through the bridge's loginSuc. On
		// every call, injected script then prefixes links that have target _blank with newtab:,
		// once each, so shouldOverrideUrlLoading opens them externally.
		if (userid == null || userid == 0) {
			webView.loadUrl("javascript:checkLogin(" + Config.CLIENT_TYPE
					+ ");");
		}
		// A标签
		webView.loadUrl("javascript:var links = document.getElementsByTagName( \"a\" );if(links.length > 0){for(var x=0;x<links.length;x++){var link = links[x] ; var target = link.getAttribute('target') ; if( target == \"_blank\" && link.href.indexOf('newtab') == -1){link.href = \"newtab:\" + link.href ;}}}");
	}

	/**
	 * Registered as "obj" in addWebView; page script calls these methods with string arguments.
	 * Bridge calls arrive off the UI thread, which is why reload posts its work to bodyWebView.
	 */
	class JavaScriptInterFace {
		public JavaScriptInterFace() {
		}

		// 日志触发
		public void print(String msg) {
			Utils.showMsg("网页消息:" + msg);
		}

		// 跳转到我的子目录
		public void goMyZone() {
			Intent intent = new Intent(BaseActivity.this, MyMenuActivity.class);
			startActivity(intent);
		}

		public void reload() {

			if (bodyWebView != null) {
				bodyWebView.post(new Runnable() {

					@Override
					public void run() {
						// Reloads the page that last failed, or the index page when none failed.
						if (current_url != null) {
							bodyWebView.loadUrl(current_url);
						} else {
							bodyWebView.loadUrl(Helper
									.getFullUrl(getLinkString(R.string.index_link)));
						}
					}
				});
			}
		}

		// 跳转下载
		public void godown() {
			Intent intent = new Intent(BaseActivity.this, DownActivity.class);
			// The method extra set to 1 distinguishes this entry from the album and episode
			// downloads below, which pass sid, id and pz instead.
			intent.putExtra("method", 1);
			startActivity(intent);
		}

		/**
		 * 点击分享
		 * 
		 * @param id
		 */
		public void fx(String id) {
			Intent intent = new Intent(thisActivity, ShareActivity.class);
			intent.putExtra("id", Helper.parseInteger(id, 0));
			startActivity(intent);
		}

		/**
		 * JS调用下载专辑
		 * 
		 * @param id
		 */
		public void downSpecial(String id) {
			// Same as downSpecialHeight with pz fixed to "s".
			downSpecialHeight(id, "s");
		}

		/**
		 * 下载专辑
		 * 
		 * @param id
		 * @param pz
		 */
		public void downSpecialHeight(String id, String pz) {
			// Failures are reported through SendInfoDao together with the id instead of reaching
			// the page.
			try {
				Intent intent = new Intent(BaseActivity.this,
						DownActivity.class);
				intent.putExtra("sid", Helper.parseInteger(id, 0));
				intent.putExtra("pz", Helper.checkNull(pz));
				startActivity(intent);
			} catch (Exception e) {
				SendInfoDao.sendMessage(e, "下载专辑" + id);
			}
		}

		/**
		 * JS调用下载mp3
		 * 
		 * @param sid
		 */
		public void downMp3(String id, String sid) {
			try {
				downMp3Height(id, sid, "s");
			} catch (Exception e) {
				SendInfoDao.sendMessage(e, "下载选集" + id);
			}
		}

		/**
		 * JS调用下载mp3
		 * 
		 * @param sid
		 */
		public void downMp3Height(String id, String sid, String pz) {
			try {
				Intent intent = new Intent(thisActivity, DownActivity.class);
				intent.putExtra("id", Helper.parseInteger(id, 0));
				intent.putExtra("sid", Helper.parseInteger(sid, 0));
				intent.putExtra("pz", Helper.checkNull(pz));
				startActivity(intent);
			} catch (Exception e) {
				SendInfoDao.sendMessage(e, "下载选集" + id);
			}
		}

		/**
		 * 登入成功,获取userId并记录登录
		 * 
		 * @param uid
		 */
		public void loginSuc(String uid, String callback) {
			// userid is assigned before the check, so a uid that parses to null or 0 leaves the
			// user logged out. On success the visit is recorded with the device's ANDROID_ID. With
			// callback "1", the activity stored under CALL_BACK_PAGE starts with VIEW_ID as vid;
			// when nothing is stored, this screen finishes and the login link opens again.
			try {
				// 获取用户ID
				userid = Helper.parseInteger(uid, null);
				if (userid != null && userid != 0) {
					String androidId = Settings.Secure.getString(
							getContentResolver(),
							Settings.Secure.ANDROID_ID);
					// 保存登陆信息
					HttpUtils.saveClientVisit(userid, androidId, "dl");

					if ("1".equals(callback)) {
						Class<?> activityClass = (Class<?>) InfoCache
								.getCachemap("CALL_BACK_PAGE");
						if (activityClass != null) {
							Intent intent = new Intent(BaseActivity.this,
									activityClass);
							Integer vid = (Integer) InfoCache
									.getCachemap("VIEW_ID");
							if (vid != null) {
								intent.putExtra("vid", vid.intValue());
							}
							startActivity(intent);
						} else {
							finish();
							startActivity(getLinkString(R.string.user_login_link));
						}
					}

				}
			} catch (Exception e) {
				SendInfoDao.sendMessage(e, "用户登录");
			}
		}

		/**
		 * JS调用播放
		 * 
		 * @param sid
		 */
		public void play(String sid, String mid, String sname, String addType) {
			Intent intent = new Intent(thisActivity, PlayerActivity.class);

			// sid and mid go to PlayerActivity as ints; sname and addType pass through unchanged.
			int lSid = Helper.parseInteger(sid, 0);

			intent.putExtra("sid", lSid);
			intent.putExtra("mid", Helper.parseInteger(mid, 0).intValue());
			intent.putExtra("sname", sname);
			intent.putExtra("addtype", addType);
			startActivity(intent);
		}

		// 退出
		public void exit() {
			// Only forgets the user id; unlike the outer exit(), no activity is closed.
			userid = null;
		}
	}

	/**
	 * The bridge and both clients go on the webView parameter, but the JavaScript settings and the
	 * download listener go on bodyWebView, so callers pass bodyWebView. Downloads are handed to
	 * openUrl instead of being saved here.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void addWebView(WebView webView) {
		webView.addJavascriptInterface(new JavaScriptInterFace(), "obj");
		bodyWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		bodyWebView.getSettings().setJavaScriptEnabled(true);
		bodyWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				openUrl(url);
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled;
				// Links marked newtab: by checkLogin lose the prefix and open externally.
				// String.valueOf turns a null current URL into "null", whose parsed host is null,
				// so any URL that has a host counts as off-site.
				if (url.startsWith("newtab")) {
					url = url.replace("newtab:", "");
					openUrl(url);
					handled = true;
				} else if (!TextUtils.equals(Uri.parse(url).getHost(),
						Uri.parse(String.valueOf(view.getUrl())).getHost())) {
					// 站外页面用浏览器打开,不带obj接口
					openUrl(url);
					handled = true;
				} else {
					handled = super.shouldOverrideUrlLoading(view, url);
				}
				return handled;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// 获取百度
				if (url.indexOf("baidu.com") != -1) {
					closeDialog();
					checkLogin(webView);
				}
				// 51la
				if (url.indexOf(".users.51.la") != -1) {
					closeDialog();
					checkLogin(webView);
				}
				super.onLoadResource(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Remembers the failing URL for the bridge's reload(), except when the error page
				// itself failed.
				closeDialog();
				if (!ERROR_PAGE.equals(failingUrl)) {
					current_url = failingUrl;
				}
				webView.loadUrl(ERROR_PAGE); // 错误，显示错误提示页面
			};

			// 页面开始加载的时候执行
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The dialog is shown before the offline check, which may close it again at once.
				if (!flag) {
					showDialog("消息", "正在同步数据请稍候...");
					flag = true;
				} else {
					showDialog("消息", "正在努力加载中...");
				}
				boolean connected = Helper.isHaveInternet();// 判断网络是否连接
				if (!connected) { // 没连接

					closeDialog();
					// Loading the error page runs this callback again with ERROR_PAGE, which this
					// check skips, so the redirect happens only once.
					if (!ERROR_PAGE.equals(url)) {
						current_url = url;
						webView.loadUrl(ERROR_PAGE); // 错误，显示错误提示页面
					}
				}
				// The logo image marks whether the page is the index page, detected by "getindex"
				// in the URL.
				if (url.indexOf("getindex") == -1) {
					// logo
					head_logo_view.setImageResource(R.drawable.logo);
				} else {
					// 首页
					head_logo_view.setImageResource(R.drawable.logo_add_line);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				closeDialog();

				// 播放
				url.indexOf("getplay");

				// 非登录页时记录当前地址
				if (url.indexOf(getString(R.string.user_login_link)) == -1) {
					// Login pages are skipped, so currentUrl keeps the last page opened before
					// login.
					currentUrl = url;
				}

				// 检查当前是否登陆
				checkLogin(webView);
				super.onPageFinished(view, url);
			}
		});
		// Page alert() calls become a non-cancelable dialog; result.confirm() on its button lets
		// the page script continue, and returning true tells the WebView the alert was handled.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaseActivity.this.thisActivity).setTitle("温馨提示")
						.setMessage(message)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}
		});
		// Started with isgetvid "1", the view id stored under VIEW_ID is looked up in this layout
		// and passed to clickCurrent.
		String isgetvid = getIntent().getStringExtra("isgetvid");
		if ("1".equals(isgetvid)) {
			Integer vid = (Integer) InfoCache.getCachemap("VIEW_ID");
			if (vid != null) {
				ImageView imageView = (ImageView) findViewById(vid);
				clickCurrent(imageView);
			}
		}
	}

	/**
	 * Either way the header logo is set back to R.drawable.logo; nothing happens when view or the
	 * logo is null.
	 */
	protected void clickCurrent(ImageView view) {
		if (view != null && head_logo_view != null) {
			if (head_logo_view == view) {
				head_logo_view.setImageResource(R.drawable.logo);
			} else {
				head_logo_view.setImageResource(R.drawable.logo);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static, so it holds the class name of the most recently created activity; onDestroy
		// passes it to BitmapCacheManager.recycle.
		activityName = getClass().getName();
		activitys.add(this);
		// 添加网路监听
		Helper.addNetReceiver(this);
		// Intents, dialogs and links below are built from thisActivity, so it is set here before
		// any of them are used.
		thisActivity = this;
		// 如果有电话进来将声音停止

		manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		InfoCache.init(manager);
		// Stays registered until onDestroy, so every open screen hears call-state changes.
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// 获取Api接口
		iwxapi = WXAPIFactory.createWXAPI(thisActivity,
				"YOUR_WEIXIN_APP_ID", true);
		iwxapi.registerApp("YOUR_WEIXIN_APP_ID");
	}

	/**
	 * 电话状态判断
	 * 
	 */
	class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// 当电话处于闲置(挂机)状态
			switch (state) {
			// Playback resumes only when the "call" marker was set by a pause below; the marker is
			// cleared first, so a later idle event doesn't restart playback.
			case TelephonyManager.CALL_STATE_IDLE:

				// 如果来电前音乐在播放
				if (InfoCache.getCachemap("call") != null) {
					InfoCache.putCachemap("call", null);
					startServiceSendMsg(MusicService.PLAYING);
				}

				break;
			// 当电话处于接听状态
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 如果之前是播放状态
				if (MusicService.playing) {
					// Any non-null value marks playback as interrupted by a call; the string
					// itself is never read.
					InfoCache.putCachemap("call", "null");
					startServiceSendMsg(MusicService.PAUSE);
				}
				break;
			// 当电话处于响铃状态
			case TelephonyManager.CALL_STATE_RINGING:
				// 如果之前是播放状态
				if (MusicService.playing) {
					InfoCache.putCachemap("call", "null");
					startServiceSendMsg(MusicService.PAUSE);
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { // 创建系统菜单
		// The ids Menu.FIRST and Menu.FIRST + 1 are what onOptionsItemSelected matches to choose
		// between exit and about.
		menu.add(Menu.NONE, Menu.FIRST, 2, R.string.exit);
		menu.add(Menu.NONE, Menu.FIRST + 1, 2, R.string.about);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // 选择系统菜单
		if (item.getItemId() == android.view.Menu.FIRST) {
			new AudioDialog(this)
					.setIcon(R.drawable.exit)
					.setTitle(R.string.exit)
					.setMessage(R.string.whetherexit)
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									exit();
									System.exit(0);
								}
							}).show();
		} else if (item.getItemId() == Menu.FIRST + 1) {
			Intent intent = new Intent(BaseActivity.this,
					CooperationActivity.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestart() {
		// 恢复活动,footer颜色

		footerAddClick();
		// Resource ids are never 0, so this matches no footer entry and only resets every item to
		// its normal look and refreshes the play icon.
		clickCacheView(0, false);
		playing();

		super.onRestart();
		// onCreate already added this instance; the check avoids a duplicate entry when it is
		// still listed.
		if (!activitys.contains(this))
			activitys.add(this);
	}

	/**
	 * 显示播放状态
	 */
	private void playing() {
		// The play icon follows MusicService.playing; a layout without the footer is left alone.
		ImageView footer_play = (ImageView) this.findViewById(R.id.footer_play);
		if (footer_play != null) {
			if (MusicService.playing) {
				footer_play.setImageResource(R.drawable.footer_play_ing);
			} else {
				footer_play.setImageResource(R.drawable.footer_play);
			}
		}
	}

	// 获取当前活动
	public Activity getCurrentActivity() {
		Activity currentActivity;
		ThreadLocal<Activity> tl = new ThreadLocal<Activity>();
		if (tl.get() != null) {
			currentActivity = tl.get();
		} else {
			currentActivity = this;
		}
		return currentActivity;
	}

	// 显示生成toust
	public void showToast(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// 右边进来
	public void left() {
		// overridePendingTransition affects only a startActivity or finish that has just been
		// called.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	// 向右边出去
	public void right() {
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
	}

	/**
	 * 跳转url页面
	 * 
	 * @param url
	 */
	public void startActivity(String url,
			BasicNameValuePair... basicNameValuePairs) {
		// Without a WebView, MainActivity receives the full URL under "url" and every pair again
		// as a plain extra; for example, ("cacheId", "123") reaches both the query string and the
		// cacheId extra that footerAddClick reads. With a WebView the URL loads in place.
		if (bodyWebView == null) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("url", Helper.getFullUrl(url, basicNameValuePairs));
			for (BasicNameValuePair basicNameValuePair : basicNameValuePairs) {
				intent.putExtra(basicNameValuePair.getName(),
						basicNameValuePair.getValue());
			}
			startActivity(intent);
		} else {
			bodyWebView
					.loadUrl(Helper.getFullUrl(url, basicNameValuePairs));

		}

	}

	/**
	 * 点击跳转到指定活动
	 */
	protected class ViewOnClickGoAcitvity implements View.OnClickListener {

		/**
		 * Activity to start on click; param holds optional extras.
		 */
		protected Class<?> cls;

		protected Bundle param;

		public ViewOnClickGoAcitvity(Class<?> cls, Bundle param) {
			this.cls = cls;
			this.param = param;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			if (param != null) {
				// The extra "null" is set to true only when extras are supplied.
				intent.putExtra("null", true).putExtras(param);
			}
			intent.setClass(thisActivity, cls);
			startActivity(intent);

			// Only the menu screen uses the slide transition from right().
			if (MyMenuActivity.class.equals(cls)) {
				right();
			}
		}
	}

	/**
	 * 文字添加点击
	 */
	protected class ViewOnClick implements View.OnClickListener {

		protected String url;

		boolean isAppend = true;

		public ViewOnClick(String url, boolean isAppend) {
			this.url = url;
			this.isAppend = isAppend;
		}

		@Override
		public void onClick(View view) {
			String exitUrl = thisActivity.getString(R.string.myzone_exit_link);
			// Clicking the logout link sets userid to 0, the logged-out value, before the page
			// loads.
			if (exitUrl.equals(url)) {
				// 退出
				userid = 0;
			}
			startActivity("http://www.audio-site.example/" + url);
		}
	}

	protected void exit() {
		// Finishes every registered activity, stops the music service and returns to the home
		// screen before ending the process.
		for (Activity activity : activitys) {
			activity.finish();
		}
		// 清除声音数据
		Intent intent = new Intent(this, MusicService.class);
		stopService(intent);
		// 退回到桌面
		Intent exitIntent = new Intent(Intent.ACTION_MAIN);
		exitIntent.addCategory(Intent.CATEGORY_HOME);
		exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(exitIntent);
		// 结束进程
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	// 显示进度
	protected void showDialog(String title, String msg) {
		// Any open dialog is closed first, so at most one is shown at a time.
		if (dialog != null) {
			closeDialog();
			dialog = null;
		}
		dialog = new MyDialog(this, R.style.myDialogTheme);
		dialog.setTitle(title).setContent(msg).show();
	}

	protected void closeDialog() {
		// Cancels and dismisses but keeps the reference; showDialog replaces it on its next call.
		if (dialog != null) {
			dialog.cancel();
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes onCreate's registrations: the activity list entry, the phone listener and the
		// network receiver.
		super.onDestroy();
		activitys.remove(this);
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		Helper.removeNetReceiver(this);
		// 回收资源
		BitmapCacheManager.recycle(activityName);
	}

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW, such as a browser, outside this WebView
	 * and its bridge.
	 */
	protected void openUrl(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * MusicService receives the command in the "state" extra, for example MusicService.PAUSE from
	 * the phone listener.
	 */
	protected void startServiceSendMsg(int state) {
		Intent intent = new Intent(thisActivity, MusicService.class);
		intent.putExtra("state", state);
		startService(intent);
	}

	/**
	 * 音乐上传若登录则进入 否则进入用户登录页面
	 * 
	 * @param v
	 */
	protected void upload(View v) {
		// Same logged-in test as islogin; logged-out users get the login page, inside the WebView
		// when there is one.
		if (userid != null && userid != 0) {
			startActivity(new Intent(thisActivity, RecordActivity.class));
		} else {
			startActivity(getLinkString(R.string.user_login_link));
		}
	}

	/**
	 * Resolves through thisActivity, so it is valid only after onCreate.
	 */
	public String getLinkString(int resId) {
		return Helper.getLinkString(thisActivity, resId);
	}

	protected static final int ZERO = 0;
}
