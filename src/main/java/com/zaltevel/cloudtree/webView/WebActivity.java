/*
 * Shows one web page in a WebView with a titled top bar. onCreate reads the intent extras into
 * fields, builds the views, then loads the url. getIntentData must run before findView, because
 * findView puts the title field on the top bar and the chrome client checks that same field. A
 * progress dialog opens when a page starts and closes when it finishes or the activity is
 * destroyed. The back key and the top-left button both go through goBack.
 */
package com.zaltevel.cloudtree.webView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.cloudtree.MainFragmentActivity;
import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.TopBar;

/**
 * 网页界面
 * Loads CTCOUNSELOR_URL in a WebView under WEB_TITLE, or under the title of its URL_TYPE. IS_BACK
 * false (push) goes back through UserApi.backActivity; IS_MAIN_BACK true (splash and advert pages,
 * which finish themselves) goes back to the main screen.
 */
public class WebActivity extends Activity {

	/** 心理测试 */
	public static final int TYPE_PSYCHOLOGY = 1;
	/** 活动 */
	public static final int TYPE_EVENT = 2;
	/** 周刊 */
	public static final int TYPE_WEEKLY = 3;
	/** 我的活动 */
	public static final int TYPE_MY_EVENT = 4;
	/** 积分规则 */
	public static final int TYPE_RULE = 5;

	private WebView webView;
	private TextView menu_top_title;
	private String url, title;
	private int urlType;
	private boolean is_back, is_main_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// Fills url, title and the back flags that findView and goBack read, so it has to come
		// first.
		getIntentData();
		findView();
		webView.loadUrl(url);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		url = intent.getStringExtra(CST.CTCOUNSELOR_URL);
		title = intent.getStringExtra(CST.WEB_TITLE);
		urlType = intent.getIntExtra(CST.URL_TYPE, 0);
		// A PSYCHOLOGY_TEST of 1 overrides URL_TYPE: for example, URL_TYPE 3 with PSYCHOLOGY_TEST
		// 1 gives TYPE_PSYCHOLOGY, and the title "心理测试" if no WEB_TITLE was given.
		if (intent.getIntExtra(CST.PSYCHOLOGY_TEST, 0) == 1) {
			urlType = TYPE_PSYCHOLOGY;
		}
		// If the extras are absent, is_back is true and is_main_back is false.
		is_back = intent.getBooleanExtra(CST.IS_BACK, true);
		is_main_back = intent.getBooleanExtra(CST.IS_MAIN_BACK, false);
		if (TextUtils.isEmpty(title)) {
			switch (urlType) {
			case TYPE_PSYCHOLOGY:
				title = "心理测试";
				break;
			case TYPE_EVENT:
				title = "活动";
				break;
			case TYPE_WEEKLY:
				title = "云树周刊";
				break;
			case TYPE_MY_EVENT:
				title = "我的活动";
				break;
			case TYPE_RULE:
				title = "积分规则";
				break;
			// A type of 0 (the default) or an unknown type leaves title empty or null, which lets
			// onReceivedTitle show the page's own title later.
			default:
				break;
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void findView() {
		// TopBar gets an empty string rather than null when no title was found.
		TopBar.setTitle(this, title == null ? "" : title);
		menu_top_title = (TextView) findViewById(R.id.menu_top_title);
		ImageView back = (ImageView) findViewById(R.id.menu_top_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open in this WebView rather than in a browser.
				view.loadUrl(url);
				// Returning true tells the WebView that this load was handled here.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// One dialog at a time, also when a page redirects before it finishes.
				if (!isFinishing() && (WebProcessDialog.d == null || !WebProcessDialog.d.isShowing())) {
					WebProcessDialog.show(WebActivity.this);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs for each finished page, so the dialog opened in onPageStarted is closed
				// again.
				WebProcessDialog.close(WebActivity.this);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				// Without a given title the page's own title is shown.
				if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
					menu_top_title.setText(pageTitle);
				}
			}
		});
	}

	/** 网页可后退时先后退，否则关闭界面 */
	private void goBack() {
		// Web history is walked first, so leaving the screen needs one back press per page
		// visited.
		if (webView.canGoBack()) {
			webView.goBack();
		} else if (is_main_back) {
			Intent intent = new Intent(this, MainFragmentActivity.class);
			// CLEAR_TOP removes the screens stacked above an existing main screen instead of
			// adding another one on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			UserApi.backActivity(this, is_back);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Consuming the key stops the default back handling from finishing the activity past
			// goBack.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		UserApi.setUmengStaticOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		UserApi.setUmengStaticOnResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog that is still open when the activity goes away mid-load, then frees the
		// WebView.
		WebProcessDialog.close(this);
		webView.destroy();
		super.onDestroy();
	}
}
