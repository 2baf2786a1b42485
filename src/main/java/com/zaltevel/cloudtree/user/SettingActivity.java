/*
 * Settings screen: onCreate finds each row, and one onClick routes every tap by view id. Clearing
 * the cache runs on a worker thread that deletes several directories and three databases. It then
 * posts a doSuccess message to mHandler, which Datahandler builds on the main thread, so it can
 * close the loading dialog and reset the size label. Logout goes through a confirm dialog whose
 * two buttons share exitLoginListener. The notification checkbox is loaded from UserPreferences on
 * each resume and written back when tapped.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.dialogeffects.Effectstype;
import com.zaltevel.cloudtree.push.MyApplication;
import com.zaltevel.cloudtree.share.ShareDialog;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.DataCleanManager;
import com.zaltevel.cloudtree.utils.FileUtils;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.UpdateVersionDownload;
import com.zaltevel.cloudtree.utils.UserPreferences;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.ModelDialog;
import com.zaltevel.cloudtree.webView.WebActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

//系统设置
public class SettingActivity extends Activity implements View.OnClickListener {

	private LinearLayout clearCache;
	private LinearLayout update;
	private LinearLayout exit;
	private LinearLayout psychiatrist;

	private LinearLayout feedback; // 意见反馈

	private LinearLayout lt_help_phone; // 帮助电话
	private LinearLayout lt_use_help; // 帮助

	private LinearLayout lt_about_cloudtree; // 关于云树
	private LinearLayout shareSoft;

	private TextView tv_size;
	private TextView tv_exit_account;

	private CheckBox cb_tip;

	/**
	 * Public static flag, set to true only when logout is confirmed; nothing in this class sets it
	 * back to false.
	 */
	public static boolean isExit = false;

	// 退出登录
	private ModelDialog ExitLoginDialog;

	/**
	 * Holds a color resource id, not a color value; each use turns it into a color through
	 * getResources().getColor.
	 */
	private int colorValue; // 颜色

	private TextView tv_phonenumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initActivity();
	}

	private void initActivity() {

		findView();
		// Must run before any cache clear, because the worker thread in cleanCache posts to the
		// mHandler built here.
		Datahandler();
		TopBar.back(this);
		TopBar.setTitle(this, "系统设置");

		colorValue = R.color.background_green;
		tv_phonenumber.setTextColor(getResources().getColor(colorValue));
		tv_exit_account.setTextColor(getResources().getColor(colorValue));
	}

	private void findView() {
		cb_tip = (CheckBox) findViewById(R.id.cb_tip); // 新消息通知
		cb_tip.setOnClickListener(this);

		tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber); // 帮助电话
		lt_help_phone = (LinearLayout) findViewById(R.id.lt_help_phone);

		lt_use_help = (LinearLayout) findViewById(R.id.lt_use_help);

		tv_size = (TextView) findViewById(R.id.tv_size); // 缓存文件大小

		tv_exit_account = (TextView) findViewById(R.id.tv_exit_account); // 退出帐号

		// 软件分享
		shareSoft = (LinearLayout) findViewById(R.id.lt_sharesoft);

		// 清除缓存
		clearCache = (LinearLayout) findViewById(R.id.lt_clearCache);

		// 退出登陆

		exit = (LinearLayout) findViewById(R.id.lt_exit);
		// The logout row is shown only when UserApi.isLogin reports a logged-in user, otherwise it
		// takes no space (GONE).
		if (UserApi.isLogin(this, "")) {
			exit.setVisibility(View.VISIBLE);
		} else {
			exit.setVisibility(View.GONE);
		}
		// 软件升级
		update = (LinearLayout) findViewById(R.id.lt_update);

		// 找心理咨询师
		psychiatrist = (LinearLayout) findViewById(R.id.lt_psychiatrist);
		

		// 意见反馈
		feedback = (LinearLayout) findViewById(R.id.lt_feedback);

		// Shows the stored nickname in the logout row.
		tv_exit_account.setText(new SharePreferencesUser(this).getUserNickName());// 退出帐号
		shareSoft.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		exit.setOnClickListener(this);
		update.setOnClickListener(this);
		psychiatrist.setOnClickListener(this);
		feedback.setOnClickListener(this);
		lt_use_help.setOnClickListener(this);
		lt_help_phone.setOnClickListener(this);
		// Only SD_DIR is measured, once at setup, although cleanCache also clears other
		// directories and databases.
		tv_size.setText(FileUtils
				.getAutoFileOrFilesSize(MyApplication.SD_DIR));

	}

	@Override
	protected void onPause() {
		UserApi.setUmengStaticOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		UserApi.setUmengStaticOnResume(this);

		/* 新消息通知 */
		if (UserPreferences.getNotificationToggle()) {
			cb_tip.setChecked(true);
		} else {
			cb_tip.setChecked(false);
		}

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 清除缓存
		case R.id.lt_clearCache:
			// The loading dialog stays open until mHandler receives doSuccess from the worker
			// thread.
			Validate.showLoadingDialog(this, "正在清除,请稍后...");
			cleanCache();
			break;
		// 软件更新
		case R.id.lt_update:
			UpdateVersionDownload.CkeckVersion(SettingActivity.this, true);
			break;
		// 新消息通知，开关
		case R.id.cb_tip:
			// The preference is written first, then NIMClient is toggled with the value read back
			// from UserPreferences, so both agree.
			if (cb_tip.isChecked()) {
				UserPreferences.setNotificationToggle(true);
			} else {
				UserPreferences.setNotificationToggle(false);
			}
			NIMClient.toggleNotification(UserPreferences
					.getNotificationToggle());
			break;
		// 软件分享
		case R.id.lt_sharesoft:
			 // Title and content come from string resources, together with a download link and a
			 // logo image; picSina gets a separate image. After the dialog opens, ShareSoft
			 // reports the share to the server.
			 ShareDialog shareDialog = new ShareDialog(this,getResources().getString(R.string.share_title),getResources().getString(R.string.share_content),"http://www.app-host.example/download/index/",new UMImage(this, "http://img.app-host.example/img/logo64-64.png"));
			 shareDialog.picSina = new UMImage(this, "http://img.app-host.example/img/weibo-share.jpg");
			 shareDialog.openDialog();
			
			ShareSoft();
			break;
		// 意见反馈，吐槽
		case R.id.lt_feedback:
			ToActivity.startActivity(SettingActivity.this, ShitsActivity.class,
					false);
			break;
		case R.id.lt_use_help:
			ToActivity.startActivity(SettingActivity.this,
					UsingHelpActivity.class, false);
			break;
		// 帮助电话
		case R.id.lt_help_phone:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent phoneintent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + "4000000000"));
			phoneintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(phoneintent);
			break;
		case R.id.lt_psychiatrist:
			Intent intent=new Intent(SettingActivity.this,WebActivity.class);
			// WebActivity reads the page address under the key CST.CTCOUNSELOR_URL.
			intent.putExtra(CST.CTCOUNSELOR_URL, CST.CTCOUNSELOR_DOWNLOAD_URL);
			startActivity(intent);
			break;
		case R.id.lt_exit:
			exitLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by both dialog buttons and told apart by view id; cancel only dismisses the dialog.
	 */
	View.OnClickListener exitLoginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				ExitLoginDialog.dismiss();
				break;

			case R.id.btn_begin:
				ExitLoginDialog.dismiss();
				// The flag is set before UserApi.OnLogOut and finish, so it is already true when
				// this screen closes.
				isExit = true;
				UserApi.OnLogOut(SettingActivity.this);
				finish();
				break;

			default:
				break;
			}

		}
	};

	// 退出登陆
	private void exitLogin() {

		// A new dialog is built on every tap. A 700 ms shake effect is applied to lt_dialog before
		// it is shown, and its views are styled after show.
		ExitLoginDialog = new ModelDialog(this, R.layout.dialog_warm_hint,
				R.style.dialog_tran);
		ExitLoginDialog.setCancelable(true);
		LinearLayout lt_dialog = (LinearLayout) ExitLoginDialog
				.findViewById(R.id.lt_dialog);
		ModelDialog.start(Effectstype.Shake, lt_dialog,
				700);
		ExitLoginDialog.show();

		colorValue = R.color.background_green;
		// One drawable instance serves as the background of both button containers.
		Drawable drawable = Validate.SetDrawable(this, colorValue, 10);

		TextView tiptext = (TextView) ExitLoginDialog
				.findViewById(R.id.textView1);

		TextView tipContent = (TextView) ExitLoginDialog
				.findViewById(R.id.tv_warm_hint_content);
		
		Button btnCancel = (Button) ExitLoginDialog
				.findViewById(R.id.btn_cancel);
		Button btnBegin = (Button) ExitLoginDialog.findViewById(R.id.btn_begin);
		
		LinearLayout ltCancel = (LinearLayout) ExitLoginDialog
				.findViewById(R.id.lt_cancel);
		
		LinearLayout ltBegin=(LinearLayout) ExitLoginDialog.findViewById(R.id.lt_begin);

		ltCancel.setBackgroundDrawable(drawable);
		ltBegin.setBackgroundDrawable(drawable);

		tiptext.setTextColor(getResources().getColor(colorValue));
		tipContent.setText("你确定要退出登录吗？");
		btnBegin.setText("确定");
		
		btnBegin.setOnClickListener(exitLoginListener);
		btnCancel.setOnClickListener(exitLoginListener);

	}

	/**
	 * Posts the session id to the share endpoint without a loading dialog (false); the callback
	 * ignores the reply.
	 */
	private void ShareSoft() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID,
				new SharePreferencesUser(SettingActivity.this).GetSessionId());
		new WebServiceUtil().getJsonFormNet(SettingActivity.this, map,
				"https://www.app-host.example/api/about/share", false,
				new com.zaltevel.cloudtree.utils.WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json) {

					}
				});
	}

	/**
	 * 数据处理
	 */
	private void Datahandler() {
		// A Handler built with no Looper argument binds to the current thread's looper, which is
		// the main thread here because this runs from onCreate, so handleMessage may touch views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case R.id.doSuccess:
					Validate.closeLoadingDialog();
					Validate.Toast(SettingActivity.this, "清除成功!");
					// The label is set to "0KB" directly rather than measured again.
					tv_size.setText("0KB");
					break;
				default:
					break;
				}
			}
		};
	}

	private Handler mHandler;

	private void cleanCache() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Waits 500 ms before deleting. If the thread is interrupted during this wait,
					// nothing is deleted and no message is sent, so the loading dialog stays open.
					Thread.sleep(500);
					DataCleanManager
							.cleanCustomCache(MyApplication.SD_DIR);
					DataCleanManager
							.cleanCustomCache(MyApplication.SD_DIR_IMG); // 清除缓存
					DataCleanManager
							.cleanCustomCache(MyApplication.SD_DIR_VOICE); // 清除语音留存
					DataCleanManager
							.cleanCustomCache(MyApplication.SD_DIR_CACHE); // 清除数据缓存(json)
					// Three databases are removed by name after the directories.
					DataCleanManager.cleanDatabaseByName(SettingActivity.this,
							"counselor.db");
					DataCleanManager.cleanDatabaseByName(SettingActivity.this,
							"Detail.db"); // 清除心理百科缓存
					DataCleanManager.cleanDatabaseByName(SettingActivity.this,
							"Detail_2.0.db");
					// what = R.id.doSuccess is the only case that mHandler acts on.
					Message msg = new Message();
					msg.what = R.id.doSuccess;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

}
