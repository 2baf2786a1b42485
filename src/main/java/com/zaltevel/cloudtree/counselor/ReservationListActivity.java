/*
 * Shows a reservation form for a counseling call and submits it to the server. All displayed
 * values come from the launching Intent: counselor nickname, time, phone, per-minute price,
 * description, consultant id and account balance. onCreate reads the extras, binds and fills the
 * views, and then creates a UI-thread Handler. The confirm button submits only while the agreement
 * state reported by AgreementModule is accepted. A server status of 0 returns to
 * AdvisoryWholeFragment with a toast; any other status shows the server's message. A doSuccess
 * message swaps the form for a fading-in success panel.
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
import com.zaltevel.cloudtree.utils.DateUtil;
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

/**
 * 预约单填写
 */
public class ReservationListActivity extends Activity implements View.OnClickListener{

	private TextView tv_cancel,tv_Agreement,tvTitle,tvBalance;
	private Button bt_Reservation_Complete,bt_sure,btnUnsure;
	private LinearLayout lt_reservation_complete,lt_select_info,lt_info_list, lt_commit_success,lt_sure;
	private TextView tv_Phonenumber,tv_consult_price,tv_pay_callmoney;
	private TextView tv_counselor,tv_describle,tv_consult_time,tv_Phone_Number,tv_success,tv_success_tip;
	private String nickName,consult_time,my_phone,Description,consult_id,SessionId;
	/**
	 * consult_price is treated as a per-minute price. The price label multiplies it by 60 to show
	 * a per-hour figure, and the balance hint divides the balance by it to get minutes.
	 */
	private int  consult_price,colorValue;
	private Drawable drawable;
	private Handler handler;
	private SoftRegisterBean registerbean;
	/**
	 * Starts true, so a confirm tap is accepted until the AgreementModule callback reports false.
	 */
	private boolean isSelect=true;
	private float balance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_list);
		initActivity();
		ManageActivity.getInstance().addConsultActivity(this);
	}

	private void initActivity() {
		// Intent extras must be read before findView, because findView writes them into the views
		// and the balance hint.
		GetIntentData();
		findView();
		Datahandler();
	}
	
	private void GetIntentData() {

		Intent intent=getIntent();
		nickName=intent.getStringExtra(CST.USERNICKNAME);
		consult_time=intent.getStringExtra(CST.RESERVATION_TIME);
		my_phone=intent.getStringExtra(CST.PHONE_VALUE);
		// A missing price or balance extra defaults to 0; a price of 0 makes getBalanceHint leave
		// out the minutes estimate.
		consult_price=intent.getIntExtra(CST.PRICE, 0);
		Description=intent.getStringExtra(CST.DESCRIBLE);
		consult_id=intent.getStringExtra(CST.CONSULTANT_ID);
		balance = intent.getFloatExtra(CST.BALANCE, 0);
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

	@SuppressWarnings("deprecation")
	private void findView() {
		// The session id read here is sent later with the reservation request.
		SessionId=new SharePreferencesUser(this).GetSessionId();
		TopBar.back(this);
		TopBar.setTitle(this, "预约单");
		colorValue=R.color.background_green;
		TopBar.setbackgroundColor(this, colorValue);
		// One rounded drawable in the theme color is used as the background of both the confirm
		// and the completion layouts.
		drawable=Validate.SetDrawable(this, colorValue, 10);
		
		btnUnsure = (Button) findViewById(R.id.bt_un_sure);
		tv_pay_callmoney=(TextView)findViewById(R.id.tv_pay_callmoney);
		tv_consult_price=(TextView)findViewById(R.id.tv_consult_price);
		tv_counselor=(TextView)findViewById(R.id.tv_counselor);
		tv_describle=(TextView)findViewById(R.id.tv_describle);
		tv_consult_time=(TextView)findViewById(R.id.tv_consult_time);
		tvBalance = (TextView) findViewById(R.id.tv_balance_hint);
		lt_info_list=(LinearLayout)findViewById(R.id.lt_info_list);
		lt_select_info=(LinearLayout)findViewById(R.id.lt_select_info);
		lt_commit_success=(LinearLayout)findViewById(R.id.lt_commit_success);
		lt_sure=(LinearLayout)findViewById(R.id.lt_sure);
		lt_reservation_complete=(LinearLayout)findViewById(R.id.lt_reservation_complete);
		tv_Phonenumber=(TextView)findViewById(R.id.tv_phonenumber);
		tv_Phone_Number=(TextView)findViewById(R.id.tv_phone_number);
		tv_Agreement=(TextView)findViewById(R.id.tv_agreement);
		bt_Reservation_Complete=(Button)findViewById(R.id.bt_reservation_complete);
		bt_sure=(Button)findViewById(R.id.bt_sure);
		tv_success=(TextView)findViewById(R.id.tv_success);
		tv_success_tip=(TextView)findViewById(R.id.tv_success_tip);
		tvTitle=(TextView)findViewById(R.id.menu_top_title);
		bt_sure.setOnClickListener(this);
		tv_pay_callmoney.setOnClickListener(this);
		tv_consult_price.setTextColor(getResources().getColor(colorValue));
		tv_Agreement.setTextColor(getResources().getColor(colorValue));
		tv_Phonenumber.setTextColor(getResources().getColor(colorValue));
		lt_sure.setBackgroundDrawable(drawable);
		lt_reservation_complete.setBackgroundDrawable(drawable);
		tvBalance.setText(getBalanceHint());
		tv_counselor.setText(nickName);
		tv_consult_time.setText(consult_time);
		tv_Phone_Number.setText(my_phone);
		tv_consult_price.setText(consult_price*60+"元/小时");
		tv_describle.setText(Description);
		// Each agreement toggle updates isSelect and swaps the visible button, keeping the confirm
		// gate and the UI in step.
		AgreementModule.CheckConsult(this, new AgreementModule.SelectedListener() {
			
			@Override
			public void Select(boolean aisSelect) {
				isSelect = aisSelect;
				showBtn();
			}
		});
	}

	/**
	 * 获取余额显示信息
	 * @return
	 */
	private String getBalanceHint() {
		// The pattern prints at least two and at most three decimals; for example, a balance of
		// 12.5 gives "12.50".
		DecimalFormat df = new DecimalFormat("####0.00#");
		String strBalance = df.format(balance);
		String hint = "您的云树账户余额：" + strBalance + " 元";
		if (consult_price > 0) {
			// Float division is truncated by the int cast: a balance of 100 at a price of 3 gives
			// 33.33, shown as 33 minutes.
			int time = (int) (balance / consult_price);
			hint = hint + "，预计可通话 " + time + " 分钟";
		}
		return hint;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			// Without agreement, no request is made and only a toast is shown.
			if (isSelect) {
				StartGetInfo();
			}else {
				Validate.Toast(this, "未同意云树心理咨询协议");
			}
			break;
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_pay_callmoney:
			Intent help = new Intent();
			help.setClass(this, UsingHelpActivity.class);
			// CLEAR_TOP reuses an existing help screen in the task instead of stacking another
			// one; HELP_PAY_ID selects which help content it loads.
			help.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			help.putExtra(CST.JSON_ID, CST.HELP_PAY_ID);
			startActivity(help);
			break;

		default:
			break;
		}
	}

	private void Datahandler() {
		// The Handler is created during onCreate, so it binds to the main looper. Messages sent
		// from the worker thread in skipPage can therefore touch views in handleMessage.
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				
				// Only doSuccess is handled; any other message code is ignored.
				case R.id.doSuccess://提交成功
					lt_info_list.setVisibility(View.GONE);
					lt_select_info.setVisibility(View.GONE);
					lt_commit_success.setVisibility(View.VISIBLE);
					tv_success.setText("预约成功，请等待咨询师响应!");
					tv_success_tip.setText("咨询师接受您的预约后，在您预约的时间，您将收到以下号码来电，请保持电话畅通!");
					TopBar.setTitle(ReservationListActivity.this, "提交成功");
					AnimationSet animationset = new AnimationSet(true);
					// Fades from fully transparent to opaque over one second; the same set is
					// applied to both the success panel and the title.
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
	 * 获取数据
	 */
	private void StartGetInfo() {
		Map<String, String> map=new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		map.put(CST.JSON_UCODE, consult_id);
		// The time string from the Intent is converted by DateUtil.getStringToDate and sent as the
		// string form of that result.
		map.put(CST.JSON_RESERVE_TIME, DateUtil.getStringToDate(consult_time)+"");
		map.put(CST.JSON_BRIEF, Description);
		WebServiceUtil wbs = new WebServiceUtil();
		wbs.loadingHint = "正在发送预约单";
		wbs.getJsonFormNet(this, map, "https://www.counsel-host.example/api/order/m2c_reserve_step2", true, new WebServiceUtil.HttpCallBack() {
			
			@Override
			public void callback(String json) {
				// If the JSON cannot be parsed into a bean, nothing is shown and the form stays as
				// it is.
				registerbean = new JSONUtil<SoftRegisterBean>().JsonStrToObject(json,SoftRegisterBean.class);
				if (registerbean!=null) {
					if (registerbean.status == 0) {
						ToActivity.withStartToast(ReservationListActivity.this, "预约成功 ! ", AdvisoryWholeFragment.class, true);
					}else {
						Validate.Toast(ReservationListActivity.this, registerbean.msg);
					}
				}
			}
		});
	}

	private void skipPage() {
		// Fades the form and title out over 500 ms. The worker thread posts doSuccess after 400
		// ms, so the success panel starts fading in just before the fade-out ends.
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
					Thread.sleep(400);
					Message msg=new Message();
					msg.what=R.id.doSuccess;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Exactly one of the two buttons is visible: the active confirm button when agreed, the
	 * inactive one otherwise.
	 */
	private void showBtn() {
		if (isSelect) {
			btnUnsure.setVisibility(View.GONE);
			bt_sure.setVisibility(View.VISIBLE);
		}else {
			btnUnsure.setVisibility(View.VISIBLE);
			bt_sure.setVisibility(View.GONE);
		}
		
	}
}
