/*
 * Shows the confirmation screen for an immediate phone consultation with a counselor and sends the
 * order. Counselor nickname, per-minute price, counselor id and balance come from the launching
 * intent, and the user's phone and session id come from SharePreferencesUser. onCreate must run
 * getIntentData before findView, because findView writes those fields into the views. An agreement
 * callback toggles isSelect, which gates the confirm button. Confirming posts the session id and
 * counselor id to the order endpoint, and the JSON reply decides between navigating away and
 * showing the server's message.
 */
package com.zaltevel.cloudtree.counselor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.SoftRegisterBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.UsingHelpActivity;
import com.zaltevel.cloudtree.user.advisory.AdvisoryWholeFragment;
import com.zaltevel.cloudtree.utils.AgreementModule;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.ManageActivity;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class ImmediatelyConsultActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Created in datahandler during onCreate, so it stays null until then and is bound to the main
	 * thread's looper.
	 */
	private Handler handler;

	/* 界面上的控件 */
	private LinearLayout lt_immediately_consult, // 即时预约科包括的信息
			lt_commit_success, // 提交成功的时候显示的内容
			lt_select_info, // 确认信息的各种信息
			lt_info, // 咨询师信息
			lt_sure, // 确认按钮
			lt_reservation_complete;// 完成按钮
	private TextView tvBalance;
	private TextView tv_consult_name, // 咨询师名字
			tv_my_phone, // 用户手机号
			tv_consult_price, // 话费价格
			tv_Phonenumber, // 官方电话号码
			tv_cancel, // 取消按钮
			tv_agreement, // 协议按钮
			tvTitle, // 标题
			tv_pay_callmoney; // 支付帮助

	private Button bt_sure, // 确认按钮
			// 完成按钮
			bt_Reservation_Complete, btnUnsure;

	/* 数据类 */
	// 获取预约结果
	private SoftRegisterBean registerbean;

	private String SessionId;
	private String NickName, // 咨询师名称
			phoneNumber; // 用户手机号

	private int price, // 价格
			consult_id; // 咨询师id
	
	/**
	 * Read as a float extra and defaults to 0 when absent; getBalanceHint divides it by price to
	 * estimate minutes.
	 */
	private float balance;  //剩余电话费

	// 主题色
	private int colorValue;

	private Drawable drawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_immediately_consult);
		initActivity();
		ManageActivity.getInstance().addConsultActivity(this);
	}

	// 初始化
	private void initActivity() {
		getIntentData();
		findView();
		datahandler();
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

	// 获取传入的数据
	@SuppressWarnings("static-access")
	private void getIntentData() {
		Intent intent = getIntent();
		NickName = intent.getStringExtra(CST.USERNICKNAME);
		// Missing extras fall back to 0; a price of 0 makes getBalanceHint omit the minute
		// estimate, and a consult_id of 0 is still sent with the order.
		price = intent.getIntExtra(CST.PRICE, 0);
		consult_id = intent.getIntExtra(CST.CONSULTANT_ID, 0);
		phoneNumber = new SharePreferencesUser(this).getUserPhone();
		
		balance = intent.getFloatExtra(CST.BALANCE, 0.0f);
	}

	// 初始化控件
	private void findView() {
		SessionId = new SharePreferencesUser(this).GetSessionId();
		// 标题
		TopBar.back(this);
		TopBar.setTitle(this, "立即电话咨询");
		colorValue = R.color.background_green;
		TopBar.setbackgroundColor(this, colorValue);
		drawable = Validate.SetDrawable(this, colorValue, 10);

		btnUnsure = (Button) findViewById(R.id.bt_un_sure);
		tv_pay_callmoney = (TextView) findViewById(R.id.tv_pay_callmoney);
		tvBalance = (TextView) findViewById(R.id.tv_balance_hint);
		
		/* 第一界面 */
		tv_consult_name = (TextView) findViewById(R.id.tv_consult_name);
		tv_my_phone = (TextView) findViewById(R.id.tv_my_phone);
		tv_consult_price = (TextView) findViewById(R.id.tv_consult_price);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		tv_Phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
		bt_sure = (Button) findViewById(R.id.bt_sure);
		bt_Reservation_Complete = (Button) findViewById(R.id.bt_reservation_complete);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		lt_immediately_consult = (LinearLayout) findViewById(R.id.lt_immediately_consult);
		lt_commit_success = (LinearLayout) findViewById(R.id.lt_commit_success);
		lt_select_info = (LinearLayout) findViewById(R.id.lt_select_info);
		lt_info = (LinearLayout) findViewById(R.id.lt_info);
		lt_sure = (LinearLayout) findViewById(R.id.lt_sure);
		lt_reservation_complete = (LinearLayout) findViewById(R.id.lt_reservation_complete);
		tvTitle = (TextView) findViewById(R.id.menu_top_title);

		/* 注册事件 */
		bt_sure.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		bt_Reservation_Complete.setOnClickListener(this);
		tv_pay_callmoney.setOnClickListener(this);

		lt_sure.setBackgroundDrawable(drawable);
		lt_reservation_complete.setBackgroundDrawable(drawable);
		// 主题色文字
		tv_consult_price.setTextColor(getResources().getColor(colorValue));
		tv_agreement.setTextColor(getResources().getColor(colorValue));
		tv_Phonenumber.setTextColor(getResources().getColor(colorValue));
		tv_consult_name.setText(NickName);
		tv_my_phone.setText(phoneNumber);
		// price is per minute (getBalanceHint divides balance by it to get minutes), so
		// multiplying by 60 gives the hourly figure: price 3 shows "180元/小时".
		tv_consult_price.setText(price * 60 + "元/小时");
		tvBalance.setText(getBalanceHint());
		
		// The listener stores the agreement state and swaps which confirm button is visible; until
		// it fires, the layout's own visibility applies.
		AgreementModule.CheckConsult(this,
				new AgreementModule.SelectedListener() {
					@Override
					public void Select(boolean select) {
						isSelect = select;
						showBtn();
					}
				});
	}

	/**
	 * Starts true, so confirming is allowed unless the agreement callback reports false.
	 */
	private boolean isSelect = true;

	/* 点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 确认
		case R.id.bt_sure:
			// Without agreement the request is not sent, and the user only gets a toast.
			if (isSelect) {
				startGetData();
			} else {
				Validate.Toast(this, "未同意云树心理咨询协议");
			}
			break;
		// 取消
		case R.id.tv_cancel:
			finish();
			break;
		// 预约完成
		case R.id.bt_reservation_complete:
			finish();
			break;
		// 支付帮助
		case R.id.tv_pay_callmoney:
			Intent intent = new Intent();
			intent.setClass(ImmediatelyConsultActivity.this,
					UsingHelpActivity.class);
			// CLEAR_TOP with the JSON_ID extra opens the help page on the payment-help entry
			// instead of stacking a second help screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(CST.JSON_ID, CST.HELP_PAY_ID);
			startActivity(intent);
			break;
		}
	}

	private void datahandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Only doChange is handled; any other message is ignored.
				switch (msg.what) {
				// 接受修改界面发来的信息
				case R.id.doChange:
					// Hides the form, counselor info and selection panels, shows the success
					// panel, then fades the success panel and the title in over 1000 ms with one
					// shared animation set.
					lt_immediately_consult.setVisibility(View.GONE);
					lt_commit_success.setVisibility(View.VISIBLE);
					lt_info.setVisibility(View.GONE);
					lt_select_info.setVisibility(View.GONE);
					TopBar.setTitle(ImmediatelyConsultActivity.this, "提交成功");
					AnimationSet animationset = new AnimationSet(true);
					AlphaAnimation alphavanish = new AlphaAnimation(0, 1);
					alphavanish.setDuration(1000);
					animationset.addAnimation(alphavanish);
					lt_commit_success.startAnimation(animationset);
					tvTitle.startAnimation(animationset);
					break;
				}
			}
		};
	}

	/**
	 * 发送预约单
	 */
	private void startGetData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		map.put(CST.JSON_UCODE, consult_id + "");
		WebServiceUtil wbs = new WebServiceUtil();
		wbs.loadingHint = "正在发送预约单";
		wbs.getJsonFormNet(this, map, "https://www.consult-service.example/api/order/m2c_immediate_step2", true,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						registerbean = new JSONUtil<SoftRegisterBean>()
								.JsonStrToObject(json, SoftRegisterBean.class);
						// A reply that fails to parse leaves registerbean null, and nothing is
						// shown to the user.
						if (registerbean != null) {
							// Status 0 means the order succeeded and moves on to
							// AdvisoryWholeFragment with a toast; any other status shows the
							// server's msg text.
							if (registerbean.status == 0) {
								ToActivity.withStartToast(
										ImmediatelyConsultActivity.this,
										"预约成功 ! ",
										AdvisoryWholeFragment.class, true);
							} else {
								Validate.Toast(ImmediatelyConsultActivity.this,
										registerbean.msg);
							}
						}
					}
				});
	}

	/**
	 * 界面跳转
	 */
	private void pageTurn() {
		// Fades the form, the success panel and the title out over 500 ms before the panels are
		// swapped.
		AnimationSet animationset = new AnimationSet(true);
		AlphaAnimation alphavanish = new AlphaAnimation(1, 0);
		alphavanish.setDuration(500);
		animationset.addAnimation(alphavanish);
		lt_immediately_consult.startAnimation(animationset);
		lt_commit_success.startAnimation(animationset);
		tvTitle.startAnimation(animationset);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Sleeps 400 ms off the main thread so the swap fires just before the 500 ms
					// fade ends without blocking the UI.
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Views may only change on the main thread, so the swap is posted to handler
				// rather than done here. If the sleep is interrupted, the message is still sent.
				Message what = new Message();
				what.what = R.id.doChange;
				handler.sendMessage(what);
			}
		}).start();
	}

	/**
	 * Builds the balance line from the balance and the per-minute price. Example: balance 10.5 and
	 * price 3 give 3.5, which the int cast cuts to 3 minutes, and the text shows "10.50". The
	 * division is done in float. With a price of 0 or less no minute count is computed, and the
	 * text shows only the balance.
	 */
	private String getBalanceHint() {
		// The pattern keeps at least two decimals and at most three, and prints at least one
		// integer digit.
		DecimalFormat decimalFormat=new DecimalFormat("####0.00#");
		String strBalance = decimalFormat.format(balance);
		
		String hint = "您的云树账户余额为：" + strBalance + " 元";
		if (price > 0) {
			int time = (int) (balance / price);
			hint = hint + "，预计可通话 " + time + " 分钟";
		}
		return hint;
	}
	
	/**
	 * Exactly one of the two buttons is visible at a time; btnUnsure stands in for bt_sure while
	 * the agreement is not accepted.
	 */
	private void showBtn() {
		if(isSelect){
			btnUnsure.setVisibility(View.GONE);
			bt_sure.setVisibility(View.VISIBLE);
		}else{
			btnUnsure.setVisibility(View.VISIBLE);
			bt_sure.setVisibility(View.GONE);
		}
	}
}
