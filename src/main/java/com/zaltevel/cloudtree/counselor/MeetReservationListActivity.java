/*
 * Shows a confirmation page for a face-to-face consultation booking and submits it to the server.
 * onCreate runs initActivity, which reads the booking from the intent extras, sets up the top bar
 * and the message handler, and then binds and fills the views. The agreement checkbox callback
 * keeps isSelect current and swaps which confirm button is visible. Clicking bt_sure posts the
 * order, and the parsed reply either opens AdvisoryWholeFragment with a toast or shows the
 * server's message. A separate fade path posts a doSuccess message to the handler, which switches
 * the layout to the success panel.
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
import com.zaltevel.cloudtree.user.advisory.AdvisoryWholeFragment;
import com.zaltevel.cloudtree.utils.AgreementModule;
import com.zaltevel.cloudtree.utils.DateUtil;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.ManageActivity;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

public class MeetReservationListActivity extends Activity implements
		View.OnClickListener {

	private TextView my_phone_number;

	private Button bt_sure;

	private Button btnUnsure;

	private TextView bt_cancel;

	private TextView tv_Phone_Number;

	private LinearLayout payMoneyTip;

	private LinearLayout lt_info_list;

	private LinearLayout lt_select_info;

	private LinearLayout lt_commit_success;

	private LinearLayout lt_sure;

	private TextView tv_success;

	private Button bt_Reservation_Complete;

	private LinearLayout lt_reservation_complete;

	private TextView tv_local;

	private TextView tvTitle;

	private TextView tv_success_tip;

	private TextView tv_Agreement;

	private TextView consult_price;

	private TextView address;

	private TextView tv_consult_way;

	private TextView tv_counselor;

	private TextView tv_balance_hint;

	private TextView tv_consult_time;

	private TextView tv_describle;

	private TextView counselor;

	private TextView tv_consult_price;

	private TextView tv_address;

	private int colorValue;

	private Handler handler;

	private String SessionId;

	private Drawable drawable;

	private String Address;

	private String nickName;

	private String Description;

	private String conslutTime;

	private int reserveMoney;

	private String consult_id;

	/**
	 * Parsed reply from the last submission; status 0 counts as success, and any other status
	 * shows msg.
	 */
	private SoftRegisterBean registerbean;

	/**
	 * Starts true, so confirming works before the agreement callback first reports a state.
	 */
	private boolean isSelect = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_list);
		initActivity();
		ManageActivity.getInstance().addConsultActivity(this);
	}

	/**
	 * Order matters: the extras and the drawable must be ready before findView copies them into
	 * views and backgrounds. The handler must exist before any doSuccess message is sent.
	 */
	private void initActivity() {
		getIntentData();
		SessionId = new SharePreferencesUser(this).GetSessionId();
		TopBar.back(this);
		TopBar.setTitle(this, "预约单");
		// Holds a color resource id, not a color value; findView resolves it through
		// getResources().getColor.
		colorValue = R.color.background_green;
		TopBar.setbackgroundColor(this, colorValue);
		Datahandler();
		drawable = Validate.SetDrawable(this, colorValue, 10);
		findView();
	}

	// 计算统计时间用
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

	/**
	 * 读取传入的预约信息
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		Address = intent.getStringExtra(CST.ADDRESS);
		nickName = intent.getStringExtra(CST.USERNICKNAME);
		Description = intent.getStringExtra(CST.DESCRIBLE);
		conslutTime = intent.getStringExtra(CST.RESERVATION_TIME);
		// Defaults to 0 when the extra is absent, so the price then reads "0 元".
		reserveMoney = intent.getIntExtra(CST.RESERVE_MONEY, 0);
		consult_id = intent.getStringExtra(CST.CONSULTANT_ID);
	}

	private void findView() {
		my_phone_number = (TextView) findViewById(R.id.my_phone_number);
		counselor = (TextView) findViewById(R.id.consult_way);
		btnUnsure = (Button)findViewById(R.id.bt_un_sure);
		tv_describle=(TextView)findViewById(R.id.tv_describle);
		tv_balance_hint=(TextView)findViewById(R.id.tv_balance_hint);
		consult_price=(TextView)findViewById(R.id.consult_price);
		tv_consult_way=(TextView)findViewById(R.id.tv_consult_way);
		address=(TextView)findViewById(R.id.counselor);
		tv_consult_time=(TextView)findViewById(R.id.tv_consult_time);
		tv_counselor=(TextView)findViewById(R.id.tv_counselor);
		tv_consult_price=(TextView)findViewById(R.id.tv_consult_price);
		bt_sure = (Button) findViewById(R.id.bt_sure);
		bt_Reservation_Complete=(Button)findViewById(R.id.bt_reservation_complete);
		tvTitle=(TextView) findViewById(R.id.menu_top_title);
		tv_Phone_Number=(TextView) findViewById(R.id.tv_phone_number);
		payMoneyTip=(LinearLayout) findViewById(R.id.lt_how_pay_money);
		lt_info_list=(LinearLayout) findViewById(R.id.lt_info_list);
		lt_select_info=(LinearLayout) findViewById(R.id.lt_select_info);
		lt_commit_success=(LinearLayout) findViewById(R.id.lt_commit_success);
		lt_sure=(LinearLayout) findViewById(R.id.lt_sure);
		lt_reservation_complete=(LinearLayout) findViewById(R.id.lt_reservation_complete);
		tv_success=(TextView)findViewById(R.id.tv_success);
		tv_success_tip=(TextView) findViewById(R.id.tv_success_tip);
		tv_local=(TextView) findViewById(R.id.tv_phonenumber);
		tv_Agreement=(TextView) findViewById(R.id.tv_agreement);
		my_phone_number.setText("咨询地址");
		
		// Only bt_sure gets this listener; btnUnsure is shown or hidden but has no click handling
		// here.
		bt_sure.setOnClickListener(this);
		payMoneyTip.setVisibility(View.GONE);
		tv_Phone_Number.setTextColor(getResources().getColor(colorValue));
		tv_Agreement.setTextColor(getResources().getColor(colorValue));
		lt_reservation_complete.setBackgroundDrawable(drawable);
		lt_sure.setBackgroundDrawable(drawable);
		tv_local.setTextColor(getResources().getColor(colorValue));
		
		tv_consult_way.setText("预约见面咨询");
		consult_price.setText("预约金");
		tv_Phone_Number.setText(Address);
		
		tv_counselor.setText(nickName);
		tv_consult_time.setText(conslutTime);
		// For example, reserveMoney 50 gives "50 元", and the balance hint below embeds the same
		// 50.
		tv_consult_price.setText(reserveMoney+ " 元");
		tv_describle.setText(Description);
		tv_balance_hint.setText("咨询师接受您的预约后，系统将扣除"+reserveMoney+"元预约金。");
		// Each agreement toggle updates isSelect and then calls showBtn, so the visible button
		// always tracks the checkbox.
		AgreementModule.CheckConsult(this, new AgreementModule.SelectedListener() {
			
			@Override
			public void Select(boolean selected) {
				isSelect = selected;
				showBtn();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			// When the agreement is unchecked, a toast is shown and no request is made.
			if (isSelect) {
				StartGetInfo();
			} else {
				Validate.Toast(this, "未同意云树心理咨询协议");
			}
			break;
		default:
			break;
		}
	}
	

	private void Datahandler() {
		// The handler is built on the main thread during onCreate, so handleMessage runs on the UI
		// thread. That lets messages sent from shipPage's worker thread touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Hides the info and selection sections, shows the success panel, and fades it and
				// the title in from alpha 0 to 1 over 1000 ms.
				case R.id.doSuccess:
					lt_info_list.setVisibility(View.GONE);
					lt_select_info.setVisibility(View.GONE);
					lt_commit_success.setVisibility(View.VISIBLE);
					tv_success.setText("预约成功，请等待咨询师响应!");
					tv_success_tip.setText("咨询师接受您的预约后，在您预约的时间，您将收到以下号码来电，请保持电话畅通!");
					tv_local.setText("示例省示例市示例区示例路1号");
					TopBar.setTitle(MeetReservationListActivity.this, "提交成功");
					// 动画
					AnimationSet animationset = new AnimationSet(true);
					AlphaAnimation alphavanish = new AlphaAnimation(0, 1);
					alphavanish.setDuration(1000);
					animationset.addAnimation(alphavanish);
					lt_commit_success.startAnimation(animationset);
					tvTitle.startAnimation(animationset);
					break;
				}
			};
		};
	}

	/**
	 * 提交预约单
	 */
	private void StartGetInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		map.put(CST.JSON_UCODE, consult_id);
		// The time string is converted by DateUtil.getStringToDate and then turned back into text
		// with String.valueOf; the StringBuilder wrapper leaves that text unchanged.
		map.put(CST.JSON_RESERVE_TIME,
				new StringBuilder(String.valueOf(DateUtil
						.getStringToDate(conslutTime))).toString());
		map.put(CST.JSON_BRIEF, Description);
		WebServiceUtil wbs = new WebServiceUtil();
		wbs.loadingHint = "正在发送预约单";
		// The response body reaches callback as a raw string, which is parsed into
		// SoftRegisterBean.
		wbs.getJsonFormNet(MeetReservationListActivity.this, map,
				"https://www.service.example/api/order/m2c_meet_step2", true,
				new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String result) {
						registerbean = new JSONUtil<SoftRegisterBean>()
								.JsonStrToObject(result,
										SoftRegisterBean.class);
						// If parsing yields null, nothing is shown and the page stays as it is.
						if (registerbean != null) {
							if (registerbean.status == 0) {
								// On status 0, a success toast is shown and AdvisoryWholeFragment
								// is opened.
								ToActivity.withStartToast(
										MeetReservationListActivity.this,
										"预约成功 ! ",
										AdvisoryWholeFragment.class, true);
							} else {
								Validate.Toast(
										MeetReservationListActivity.this,
										registerbean.msg);
							}
						}
					}
				});
	}

	/**
	 * Fades out the info section, the selection section and the title over 500 ms. A worker thread
	 * then sends doSuccess, so the success panel appears only after the fade.
	 */
	private void shipPage() {
		AnimationSet animationset = new AnimationSet(true);
		AlphaAnimation alphavanish = new AlphaAnimation(1, 0);
		alphavanish.setDuration(500);
		animationset.addAnimation(alphavanish);
		lt_info_list.startAnimation(animationset);
		lt_select_info.startAnimation(animationset);
		tvTitle.startAnimation(animationset);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The 500 ms sleep matches the fade duration above, so the swap happens once
					// the views are transparent.
					Thread.sleep(500);
					Message msg = new Message();
					msg.what = R.id.doSuccess;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					// If the thread is interrupted, no message is sent and the success panel never
					// appears.
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Exactly one of the two confirm buttons is visible at any time, chosen by isSelect.
	 */
	private void showBtn(){
		if(isSelect){
			btnUnsure.setVisibility(View.GONE);
			bt_sure.setVisibility(View.VISIBLE);
		}else{
			btnUnsure.setVisibility(View.VISIBLE);
			bt_sure.setVisibility(View.GONE);
		}
	}

}
