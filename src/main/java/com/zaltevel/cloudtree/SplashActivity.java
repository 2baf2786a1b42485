/*
 * Shows the launch screen for a fixed delay, then opens the second-page ad screen, the intro or
 * the main screen. onCreate sets up push, imports the database, sets the analytics channel and,
 * when a session id is stored, fetches today's check-in state. It shows the cached splash image if
 * that file exists and asks the server for the current ad data. The ad response is handled on a
 * worker thread that refreshes the splash image at once but waits on a zero-permit semaphore
 * before handling the second-page image, until dismissSplash or onDestroy releases it. The dismiss
 * timer is posted in onResume and cancelled in onPause.
 */
package com.zaltevel.cloudtree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltevel.cloudtree.bean.CheckInBean;
import com.zaltevel.cloudtree.bean.SplashAdvBean;
import com.zaltevel.cloudtree.push.MyApplication;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.DataCleanManager;
import com.zaltevel.cloudtree.utils.DateUtil;
import com.zaltevel.cloudtree.utils.FileUtils;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.Preferences;
import com.zaltevel.cloudtree.utils.SaveImageUtil;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.UpdateVersionDownload;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.webView.WebActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * 名称：启动页，每次启动时都会重新获取 SessionId
 * 
 * 开屏闪屏的逻辑有三种： 1、如果本地没有该开屏图片，则直接跳动画。同时在工作线程中下载该图片到本地，同时存到 sharedprefence中。 2、如果 sharedpreference 中的
 * url 与要显示的图片url不同，则直接显示老图片（调用上一张说过的逻辑），同时将该url更新到本地，并且将该图片删除，在工作线程中完成网络下载工作。
 * 3、如果sharedpreference中存的url与要显示的图片url相同，直接展示本地图片（调用 ShowSplashAdv()），无需下载图片。
 */
public class SplashActivity extends Activity {
	/**
	 * Delay in milliseconds from each onResume to dismissSplash; because onPause cancels the
	 * timer, every resume waits the full 2500 ms again.
	 */
	private static final long SPLASH_DURATION = 2500;
	private ImageView img_logo;
	/**
	 * Public and static, so it keeps the width measured by the most recently created splash
	 * screen; it is only valid once initParameter has run.
	 */
	public static int screenWidth;
	private SharePreferencesUser sharePreferencesUser;
	private SharePreferenceUtil mSharePreferenceUtil;
	private ImageView mImg_splash_adv;
	private File splashAdvFile;
	private String SessionId;
	/**
	 * Starts with zero permits, so the ad worker's acquire blocks until dismissSplash or onDestroy
	 * calls release.
	 */
	private Semaphore semaphoreSave = new Semaphore(0);

	// 广告的内存映射 详情阅读 SplashAdvBean
	private List<SplashAdvBean.AdvImgs> mAdvImgs = new ArrayList<SplashAdvBean.AdvImgs>();

	private Handler mHandler;
	private Runnable mRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		// Must follow setContentView: initParameter calls initView, which finds mImg_splash_adv,
		// and ShowSplashAdv below needs that view.
		initParameter();

		// Created after initParameter; it is used later by the image click listener and the ad
		// callbacks, not during initParameter.
		mSharePreferenceUtil = new SharePreferenceUtil(SplashActivity.this);

		/* 根据本地存储的加载闪屏图片 */
		splashAdvFile = new File(CST.AdvPath, CST.splashAdv + ".JPEG");
		// Only an image already on disk is shown; an image downloaded during this launch appears
		// on the next launch.
		if (splashAdvFile.exists()) {
			ShowSplashAdv();

		} else {
			mImg_splash_adv.setVisibility(View.GONE);
		}
		// The request is asynchronous, so its result only updates the stored files and
		// preferences, not what this screen shows.
		getSplashAdvInfo();

		mHandler = new Handler();
		// Built once here; onResume, which always runs after onCreate, posts it with the delay.
		mRunnable = new Runnable() {

			public void run() {
				dismissSplash();
			}
		};
	}

	/**
	 * 初始化 参数 同时 启用推送 消息
	 */
	private void initParameter() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		/* 创建升级包所地址 */
		UpdateVersionDownload.makeRootDirectory(CST.UpdatePath);
		screenWidth = dm.widthPixels;

		//打开友盟推送
		MyApplication.mpushAgent.enable();   
		MyApplication.mpushAgent.onAppStart();   

		String device_token = UmengRegistrar.getRegistrationId(this);
		Log.e("device_token", device_token);
		boolean isenable = MyApplication.mpushAgent.isEnabled();
		LogUtil.LogE("isenable", isenable+"");
		
		FileUtils.imporDatabase(this);
		
		initView();
		AnalyticsConfig.setChannel(getResources().getString(R.string.app_channel));
		sharePreferencesUser = new SharePreferencesUser(SplashActivity.this);
		// The check-in request and the chat-account fetch below run only when a session id is
		// stored.
		SessionId = sharePreferencesUser.GetSessionId();
		/**
		 * 冷启动时向服务器获取签到信息
		 **/
		if (!TextUtils.isEmpty(SessionId)) {
			getCheckInStatus();
			
			/* 初始化云信 */
			if (TextUtils.isEmpty(Preferences.getUserAccount())) {
				// Fetched only when Preferences holds no user account yet.
				UserApi.getYx_Accid(SplashActivity.this);
			}
		}

		new SharePreferenceUtil(this).setPreferences(CST.APPOPENINFO,CST.APPISOPEN, true);
		img_logo = (ImageView) findViewById(R.id.img_logo);
		// Logo is half the screen width and width/5.2 high; a 1080 px screen gives 540 x 207 px
		// (1080 / 5.2 = 207.69, truncated).
		img_logo.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth / 2f), (int) (screenWidth / 5.2)));
	}

	private void getCheckInStatus() {

		// The same date string is sent and, on status 0, saved, so the stored check day matches
		// the day that was asked about.
		final String today = DateUtil.getCheckInDay();

		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		map.put(CST.JSON_CHECK_TIME, today);
		new WebServiceUtil().getJsonFormNet(SplashActivity.this, map, "https://www.sample-host.example/api/mood/get_check", false, new WebServiceUtil.HttpCallBack() {

			@Override
			public void callback(String json) {
				JSONUtil<CheckInBean> jsonutil = new JSONUtil<CheckInBean>();
				CheckInBean checkinBean = jsonutil.JsonStrToObject(json, CheckInBean.class);

				// A response that does not parse gives null and is ignored; nothing is saved.
				if (checkinBean != null) {
					if (checkinBean.status == 0) {
						sharePreferencesUser.saveCheckDay(today); // 签到后保存日期
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.postDelayed(mRunnable, SPLASH_DURATION);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the callback stops navigation from firing while the screen is in the
		// background.
		mHandler.removeCallbacks(mRunnable);
	}

	@Override
	protected void onDestroy() {
		// Lets the ad worker proceed even when the screen closes without dismissSplash, for
		// example after the image click at finish().
		semaphoreSave.release();
		super.onDestroy();
	}

	/**
	 * 结束开屏页
	 */
	private void dismissSplash() {
		File file = new File(CST.AdvPath, CST.twoPageAdv+".JPEG");
		// The second-page ad file alone decides the route; when it exists, AdvActivity is started
		// and the intro/main choice is not made here.
		if(file.exists()){//判断二级页面的文件是否存在
			startActivity(new Intent(this, AdvActivity.class));
		}else{
			if (ToActivity.isFirst(this)) {
				ToActivity.startActivity(this, IntroActivity.class, true);
				//初次打开app，删除掉上一个版本的头像的缓存文件
				File head_file = new File(CST.HeadUrl+CST.UserHeadName+".JPEG");
				// On first launch the cached avatar file is deleted as well as the intro being
				// shown.
				Validate.DeleteFile(head_file);
				
			} else {
				ToActivity.startActivity(this, MainFragmentActivity.class, true);
			}
		}
		// Released only after the file check above, so the second-page image the worker downloads
		// is used on a later launch, not this one.
		semaphoreSave.release();
		finish();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		mImg_splash_adv = (ImageView) findViewById(R.id.img_splash_adv);
		mImg_splash_adv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps do nothing when no click URL is stored; the dismiss timer then continues as
				// usual.
				String splashUrl = mSharePreferenceUtil.getPreferences(CST.ADV_URL).getString(CST.SPLASH_ADV_URL, "");
				if (!TextUtils.isEmpty(splashUrl)) {
					Intent intent = new Intent(SplashActivity.this, WebActivity.class);
					intent.putExtra(CST.CTCOUNSELOR_URL, splashUrl);
					intent.putExtra(CST.WEB_TITLE, "云树");
					intent.putExtra(CST.IS_MAIN_BACK, true);
					startActivity(intent);
					// Finishing here skips dismissSplash; onPause removes the pending timer and
					// onDestroy releases the semaphore.
					SplashActivity.this.finish();
				}
			}
		});
	}

	/**
	 * 由网络获取单个闪屏图片
	 */
	private void getSplashAdvPic(String Url, String ADV_Name) {
		SaveImageUtil saveimg = new SaveImageUtil();
		// Runs on the SaveAdvImgs worker thread, saving the image under ADV_Name in CST.AdvPath.
		saveimg.SaveImagefromNet(Url, ADV_Name, CST.AdvPath);
	}

	/**
	 * 展示闪屏的图片
	 */
	@SuppressLint("NewApi")
	private void ShowSplashAdv() {

		mImg_splash_adv.setVisibility(View.VISIBLE);
		// Built by string concatenation, so it names the same file as new File(CST.AdvPath, ...)
		// only when CST.AdvPath ends with a path separator.
		String splashAdv = "file://" + CST.AdvPath + CST.splashAdv + ".JPEG";
		PickerlImageLoadTool.getImageLoader().displayImage(splashAdv, mImg_splash_adv, Setoptions());

	}

	/**
	 * 对图片的加载进行配置
	 */
	private DisplayImageOptions Setoptions() {
		DisplayImageOptions options = null;
		// RGB_565 stores 2 bytes per pixel instead of 4, and the image fades in over 1500 ms.
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的配置类型
				.displayer(new FadeInBitmapDisplayer(1500))
				.build();
		return options;
	}

	/**
	 * 通过网络访问，获得闪屏以二级页面的URL
	 */
	private void getSplashAdvInfo() {
		Map<String, String> map = new HashMap<String, String>();
		new WebServiceUtil().getJsonFormNet(this, map, "https://www.sample-host.example/api/main/adv", false, new WebServiceUtil.HttpCallBack() {

			@Override
			public void callback(String json) {
				JSONUtil<SplashAdvBean> jsonutil = new JSONUtil<SplashAdvBean>();
				SplashAdvBean splashAdvBean = jsonutil.JsonStrToObject(json, SplashAdvBean.class);
				String splashAdv = "";
				String two_Adv = "";
				String splashAdvUrl = "";
				String two_AdvUrl = "";
				if (splashAdvBean != null) {
					if (splashAdvBean.status == 0) {
						if (splashAdvBean.list != null) {
							// One item fills only the splash values; two or more use the first two
							// items and ignore the rest; a null or empty list leaves all four
							// strings empty, yet SaveAdvImgs is still called.
							if (splashAdvBean.list.size() == 1) {
								splashAdv = splashAdvBean.list.get(0).pic;
								splashAdvUrl = splashAdvBean.list.get(0).url;
								two_Adv = "";
								two_AdvUrl = "";
							} else if (splashAdvBean.list.size() > 1) {
								splashAdv = splashAdvBean.list.get(0).pic;
								two_Adv = splashAdvBean.list.get(1).pic;
								splashAdvUrl = splashAdvBean.list.get(0).url;
								two_AdvUrl = splashAdvBean.list.get(1).url;
							}
						}
						SaveAdvImgs(splashAdv, splashAdvUrl, two_Adv, two_AdvUrl);
					} else {
						// 没有可用的广告时清除本地广告缓存
						DataCleanManager.cleanCustomCache(CST.AdvPath);
						mSharePreferenceUtil.getPreferences(CST.ADV).edit().clear().commit();
						mSharePreferenceUtil.getPreferences(CST.ADV_URL).edit().clear().commit();
					}
				}

			}
		});
	}

	/**
	 * 保存广告的图片到本地并保存Url
	 */
	private void SaveAdvImgs(final String splashAdv, final String splashAdvUrl, final String two_Adv,
			final String two_Adv_url) {

		new Thread() {
			@Override
			public void run() {
				// A different image address replaces the stored address and click URL, deletes the
				// old file and downloads the new one.
				if (!mSharePreferenceUtil.getPreferences(CST.ADV).getString(CST.SPLASH_ADV, "").equals(splashAdv)) {
					mSharePreferenceUtil.setPreferences(CST.ADV, CST.SPLASH_ADV, splashAdv);
					mSharePreferenceUtil.setPreferences(CST.ADV_URL, CST.SPLASH_ADV_URL, splashAdvUrl);
					File file = new File(CST.AdvPath, CST.splashAdv+".JPEG");
					if (file.exists()) {
						file.delete();
					}
					getSplashAdvPic(splashAdv, CST.splashAdv);
				} else {
					File file = new File(CST.AdvPath, CST.splashAdv+".JPEG");
					// Same address but no file on disk: the image is downloaded again from the
					// stored address.
					if (!file.exists()) {
						String splashAdv = mSharePreferenceUtil.getPreferences(CST.ADV).getString(CST.SPLASH_ADV, "");
						if (!TextUtils.isEmpty(splashAdv)) {
							getSplashAdvPic(splashAdv, CST.splashAdv);
						}
					}
				}
				try {
					// 等待开屏页结束后再处理二级页面的广告
					semaphoreSave.acquire();
					// Same comparison for the second page, but the existing file is not deleted
					// first; the download writes to the same name.
					if (!mSharePreferenceUtil.getPreferences(CST.ADV).getString(CST.TWO_PAGE_ADV, "")
							.equals(two_Adv)) {
						mSharePreferenceUtil.setPreferences(CST.ADV, CST.TWO_PAGE_ADV, two_Adv);
						mSharePreferenceUtil.setPreferences(CST.ADV_URL, CST.TWO_PAGE_ADV_URL, two_Adv_url);
						getSplashAdvPic(two_Adv, CST.twoPageAdv);
					} else {
						File file = new File(CST.AdvPath, CST.twoPageAdv+".JPEG");
						if(!file.exists()){
							getSplashAdvPic(two_Adv, CST.twoPageAdv);
						}	
					}
				} catch (InterruptedException e) {
					// If the wait is interrupted, the second-page image is not updated on this
					// run.
					e.printStackTrace();
				}
			}
		}.start();
	}

}
