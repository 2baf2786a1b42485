/*
 * Shows a full-screen ad image loaded from a local file for three seconds with a visible
 * countdown, then opens the main screen. A Runnable posted to a Handler with the same 3000 ms
 * delay as the timer does the switch; the timer only updates the label. Tapping the countdown
 * skips ahead, and tapping the image opens the stored ad link in a web page if one exists.
 * onDestroy cancels both the pending Runnable and the timer.
 */
package com.zaltevel.cloudtree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.webView.WebActivity;

import java.io.File;

public class AdvActivity extends Activity implements View.OnClickListener{
	private LinearLayout tv_count_down;
	private TextView mTv_count_down_time;
	private MyCountDownTimer mc;
	private ImageView mImg_adv;
	private Handler handler;
	private Runnable runnable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adv);
		initView();
		ShowAdv();
		// 3000 ms in total with 1000 ms ticks; the timer only refreshes the number and does not
		// change screens itself.
		mc = new MyCountDownTimer(3000,1000);
		handler=new Handler();
		mc.start();
		runnable=new Runnable(){
		    @Override
		    public void run() {
		    startActivity();
		    }
		};
		// Uses the same delay as the timer, so the switch to the main screen lines up with the end
		// of the countdown.
		handler.postDelayed(runnable, 3000);
	}
	private void startActivity(){
		Intent intent = new Intent(AdvActivity.this,MainFragmentActivity.class);
		startActivity(intent);
		// Finishing here takes the ad off the back stack, so pressing back from the main screen
		// does not return to it.
		AdvActivity.this.finish();
	}
	private void initView() {
		mImg_adv=(ImageView)findViewById(R.id.img_adv);
		tv_count_down=(LinearLayout)findViewById(R.id.tv_count_down);
		tv_count_down.setOnClickListener(this);
		mTv_count_down_time=(TextView)findViewById(R.id.tv_count_down_time);
		mImg_adv.setOnClickListener(this);
	}
	//显示广告
	private void ShowAdv() {
		String splashAdv = "file://" + CST.AdvPath + CST.twoPageAdv + ".JPEG";
		PickerlImageLoadTool.getImageLoader()
		.displayImage(splashAdv,mImg_adv);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharePreferenceUtil util = new SharePreferenceUtil(this);
		// An empty stored ad address means there is no current ad, so the cached image is deleted
		// and will not show on the next launch.
		String Adv_url = util.getPreferences(CST.ADV).getString(CST.TWO_PAGE_ADV,"");
		if(TextUtils.isEmpty(Adv_url)){
			File file = new File(CST.AdvPath,CST.twoPageAdv + ".JPEG");
			if(file.exists()){
				file.delete();
			}
		}
		// Matters when the user leaves early by tapping: without it the delayed Runnable would
		// still fire and open the main screen a second time.
		handler.removeCallbacks(runnable);
		mc.cancel();
	}
	class MyCountDownTimer extends CountDownTimer{//第一个为总时间，倒计时数字间隔
		/** 
		 * @param millisInFuture 总共倒计时的时间数--毫秒为单位 
		 * @param countDownInterval 间隔时间--毫秒为单位 
		 */ 
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			//当计时结束时回调
			
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 2400 ms remaining shows "2".
			mTv_count_down_time.setText((millisUntilFinished/1000)+"");
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_adv:
			String Adv_Url = new SharePreferenceUtil(this).getPreferences(CST.ADV_URL).getString(CST.TWO_PAGE_ADV_URL,"");
			// With no stored link, tapping the image does nothing and the countdown keeps running.
			if(!TextUtils.isEmpty(Adv_Url)){
				Intent intent = new Intent(this,WebActivity.class);
				intent.putExtra(CST.CTCOUNSELOR_URL,Adv_Url);
				intent.putExtra(CST.WEB_TITLE,"云树");
				intent.putExtra(CST.IS_MAIN_BACK,true);
				startActivity(intent);
				AdvActivity.this.finish();
			}
			break;
		case R.id.tv_count_down:
			startActivity();
			break;
		default:
			break;
		}
	}
}
