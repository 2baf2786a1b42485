/*
 * Splash screen that prepares the app at launch and then forwards to either the first-run guide or
 * the main screen. onCreate measures the screen width, creates the update folder, enables the push
 * agent, copies the database, starts the animations and sets the analytics channel. For a user
 * with a stored session it also asks the server for today's check-in state and requests an account
 * if none is saved. The screen switch happens at the end of a two-step animation chain: a 500 ms
 * fade-in on both images, then a 2000 ms fade-in-scale on the background, whose end checks the
 * first-launch flag.
 */
package com.zaltevel.cloudtree;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zaltevel.cloudtree.bean.CheckInBean;
import com.zaltevel.cloudtree.push.MyApplication;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.DateUtil;
import com.zaltevel.cloudtree.utils.FileUtils;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.Preferences;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.UpdateVersionDownload;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LanucherActivity extends Activity {
	private ImageView bg_img;
	private ImageView imageView1;
	private Animation mFadeIn;
	private Animation mFadeInScale;
	private Animation mFadeOut;
	/**
	 * Public and static so other classes can read the display width in pixels measured here.
	 */
	public static int screenWidth;
	private SharePreferencesUser sharePreferencesUser;
	private String SessionId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lanucher);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		//创建保存文件夹
		UpdateVersionDownload.makeRootDirectory(CST.UpdatePath);
		screenWidth=dm.widthPixels;
		MyApplication.mpushAgent.enable();
		MyApplication.mpushAgent.onAppStart();
		/**设备的deviceToken**/
		String device_token = UmengRegistrar.getRegistrationId(this);
		Log.e("device_token", device_token);
		boolean isenable = MyApplication.mpushAgent.isEnabled();
		LogUtil.LogE("isenable", isenable+"");
		//拷贝数据库
		FileUtils.imporDatabase(this);
		initView();
		AnalyticsConfig.setChannel(getResources().getString(R.string.app_channel));
		sharePreferencesUser = new SharePreferencesUser(this);
		SessionId = sharePreferencesUser.GetSessionId();
		// Both network requests need a session, so a user with no stored session skips them.
		if(!TextUtils.isEmpty(SessionId)){
			getCheckInStatus();
			String Account = Preferences.getUserAccount();
			if(TextUtils.isEmpty(Account)){
				UserApi.getYx_Accid(this);
			}
		}
		/*********** 添加保存应用打开信息  ***********/
		// 存储APP 是否开启
		SharePreferenceUtil util = new SharePreferenceUtil(this);
		// Records under the APPOPENINFO preferences that the app has been opened.
		util.setPreferences(CST.APPOPENINFO, CST.APPISOPEN, true);
	}
	
	private void getCheckInStatus(){
		// Final so the anonymous callback can use it; the day saved on success is the same day
		// string that was sent in the request.
		final String today = DateUtil.getCheckInDay();
		Map<String,String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		map.put(CST.JSON_CHECK_TIME, today);
		new WebServiceUtil().getJsonFormNet(LanucherActivity.this, map, "https://www.service.example/api/mood/get_check", false, new WebServiceUtil.HttpCallBack() {
			@Override
			public void callback(String json) {
				JSONUtil<CheckInBean> jsonUtil = new JSONUtil<CheckInBean>();
				CheckInBean checkinBean = jsonUtil.JsonStrToObject(json, CheckInBean.class);
				// A null parse result is ignored, which leaves any saved check-in day untouched.
				if(checkinBean!=null){
					// Status 0 means today is already checked in, so the day is stored locally.
					if(checkinBean.status==0){//已经签到
						sharePreferencesUser.saveCheckDay(today);
					}
				}
			}
		});
	}
	private void initView() {
		bg_img=(ImageView)findViewById(R.id.img_bg);
		imageView1=(ImageView)findViewById(R.id.imageView1);
		initAnim();
		// The same mFadeIn instance runs on both images; its end listener starts the next step on
		// the background image only.
		bg_img.startAnimation(mFadeIn);
		imageView1.startAnimation(mFadeIn);
		startAnimtionListener();

	}

	private void initAnim() {
		mFadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);
		// Overrides whatever duration the animation resource sets, giving 500 ms for the fade-in
		// and 2000 ms for the scale step.
		mFadeIn.setDuration(500);
		mFadeInScale = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in_scale);
		mFadeInScale.setDuration(2000);
	}

	private void start() {
		Thread thread = new Thread() {
			public void run() {
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (ToActivity.isFirst(LanucherActivity.this)) {
					// 如果是第一次启动程序，启动引导页面
					ToActivity.startActivity(LanucherActivity.this,
							IntroActivity.class, true);
				} else {
					ToActivity.startActivity(LanucherActivity.this,
							MainFragmentActivity.class, true);
				}
			}
		};
		thread.start();
	}
	
	@Override
	protected void onPause() {// 统计时长
		UserApi.setUmengStaticOnPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {// 统计时长
		UserApi.setUmengStaticOnResume(this);
		super.onResume();
	}
	private void startAnimtionListener(){
		mFadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Second step of the chain, so the screen switch below comes about 500 + 2000 =
				// 2500 ms after the animations start.
				bg_img.startAnimation(mFadeInScale);
			}
		});
		mFadeInScale.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// On the first run the guide opens and the saved user head image is deleted; later
				// runs go straight to the main screen.
				if (ToActivity.isFirst(LanucherActivity.this)) {
					// 如果是第一次启动程序，启动引导页面
					ToActivity.startActivity(LanucherActivity.this,
							IntroActivity.class, true);
					// The path is built from HeadUrl, UserHeadName and the ".JPEG" suffix.
					File file  = new File(CST.HeadUrl+CST.UserHeadName+".JPEG");//引导页面删除头像
					Validate.DeleteFile(file);
				} else {
					ToActivity.startActivity(LanucherActivity.this,
							MainFragmentActivity.class, true);
				}
			}
		});
	}
}
