/*
 * Walks a signed-in user through changing the bound mobile number in three on-screen steps, shown
 * by toggling mLt_onestep, mLt_twostep and mLt_threestep and by ProgressModule's step indicator.
 * In step one an SMS code is requested for the current number from the Intent and verified with
 * the session id at a check endpoint. On success step two appears: a code is requested for a typed
 * new number and sent with that number to a set endpoint, whose success reveals step three. Each
 * code request starts its own 60-second countdown, time for the old number and timer for the new
 * one. It locks the matching resend label until it ends or the request fails; onDestroy cancels
 * both.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.bean.SoftRegisterBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.ProgressModule;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号码
 */
public class ModificationPhoneActiivty extends Activity implements
		View.OnClickListener {

	private String phoneNumber;
	private LinearLayout mLt_onestep;
	private TextView mTv_phonenumber;
	private RelativeLayout mRlt_verification;
	private EditText mEt_code;
	private LinearLayout mLt_verification;
	private TextView mTv_verification;
	private LinearLayout mLt_next;
	private Button mBt_next;
	private int colorValue;
	private Drawable drawable;
	private LinearLayout mLt_twostep;
	private LinearLayout mLt_new_phoneNumber;
	private EditText mEt_new_phoneNumber;
	private RelativeLayout mRlt_verification_twostep;
	private EditText mEt_code_twostep;
	private LinearLayout mLt_verification_twostep;
	private TextView mTv_verification_twostep;
	private LinearLayout mLt_next_twostep;
	private Button mBt_next_twostep;
	private LinearLayout mLt_threestep;
	/**
	 * Countdown for the step-one resend label; TimerCount below does the same for step two, so the
	 * two steps never share a lock.
	 */
	private TimeCount time;
	private TimerCount timer;
	/**
	 * Shared by both code-request callbacks; each reply overwrites it before it is read.
	 */
	private SoftRegisterBean registerBean;
	private String SessionId;
	private ImageView mImg_verifycode_judge;
	/**
	 * Set only when a step-two code is requested; ModificationPhone sends this captured value, not
	 * the field's current text.
	 */
	private String newPhone;
	private TextView mTv_newphone;
	private ImageView mImg_verifycode_judge_twostep;
	private View mView_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modification_phone);
		initActivity();
	}

	@Override
	protected void onDestroy() {
		// Both timers are created in initActivity, so they are non-null here; cancelling stops
		// ticks touching views after the activity is gone.
		time.cancel();
		timer.cancel();
		super.onDestroy();
	}

	private void initActivity() {
		// 60000 ms total ticking every 1000 ms; each tick shows whole seconds left, so 42500 ms
		// remaining reads as 42.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		timer = new TimerCount(60000, 1000);
		colorValue = R.color.background_green;
		drawable = Validate.SetDrawable(this, colorValue, 10);
		SessionId = new SharePreferencesUser(this).GetSessionId();// 获取SessionId
		getPhone();// 获取手机号
		findView();// 初始化按钮
		// Only the step-one button container is styled here; the step-two one is styled in
		// InitialTwoPage once that step appears.
		mLt_next.setBackgroundDrawable(drawable);
		if (!TextUtils.isEmpty(phoneNumber)) {

			// Shows the first three digits, four stars, then digits from index 7, so "12345678901"
			// appears as "123****8901".
			mTv_phonenumber.setText("手机号 :" + phoneNumber.substring(0, 3)
					+ "****" + phoneNumber.substring(7, phoneNumber.length()));// 设置显示手机号
		}
		TopBar.back(this);
		TopBar.setTitle(this, "修改手机号");
		// Marks step 1 of 3 with the three step titles and their icons; InitialTwoPage and the
		// set-mobile success path advance it to 2 and 3.
		ProgressModule.setProgressStep(this, 1, "验证原号码", "验证新号码", "修改成功",
				R.drawable.icon_moded_phone_one,
				R.drawable.icon_mod_phone_two, R.drawable.icon_mod_phone_three);

	}

	/**
	 * 获取手机号
	 */
	private void getPhone() {
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra(CST.PHONE_VALUE);// 获取上一个页面中的手机号
	}

	/**
	 * 查找组件
	 */
	private void findView() {
		mLt_onestep = (LinearLayout) findViewById(R.id.lt_onestep);
		mTv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
		mRlt_verification = (RelativeLayout) findViewById(R.id.rlt_verification);
		mEt_code = (EditText) findViewById(R.id.et_code);
		mImg_verifycode_judge = (ImageView) findViewById(R.id.img_verifycode_judge);
		mLt_verification = (LinearLayout) findViewById(R.id.lt_verification);
		mTv_verification = (TextView) findViewById(R.id.tv_verification);
		mLt_next = (LinearLayout) findViewById(R.id.lt_next);
		mBt_next = (Button) findViewById(R.id.bt_next);
		// 第二布
		mLt_twostep = (LinearLayout) findViewById(R.id.lt_twostep);
		mLt_new_phoneNumber = (LinearLayout) findViewById(R.id.lt_new_phoneNumber);
		mEt_new_phoneNumber = (EditText) findViewById(R.id.et_new_phoneNumber);
		mRlt_verification_twostep = (RelativeLayout) findViewById(R.id.rlt_verification_twostep);
		mEt_code_twostep = (EditText) findViewById(R.id.et_code_twostep);
		mImg_verifycode_judge_twostep = (ImageView) findViewById(R.id.img_verifycode_judge_twostep);
		mView_line = findViewById(R.id.view_line);

		mLt_verification_twostep = (LinearLayout) findViewById(R.id.lt_verification_twostep);
		mTv_verification_twostep = (TextView) findViewById(R.id.tv_verification_twostep);
		mLt_next_twostep = (LinearLayout) findViewById(R.id.lt_next_twostep);
		mBt_next_twostep = (Button) findViewById(R.id.bt_next_twostep);
		// 第三步
		mLt_threestep = (LinearLayout) findViewById(R.id.lt_threestep);
		mTv_newphone = (TextView) findViewById(R.id.tv_newphone);

		// Step one starts visible; the other step layouts are shown only by the server callbacks.
		mLt_onestep.setVisibility(View.VISIBLE);
		mBt_next.setOnClickListener(this);
		mTv_verification.setOnClickListener(this);
		mBt_next_twostep.setOnClickListener(this);
		mTv_verification_twostep.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_verification:// 获取验证码
			// 第一步
			if (!TextUtils.isEmpty(phoneNumber)) {
				// Clears the resend label at once; the countdown's ticks then fill it in.
				mTv_verification.setText("");
				startGetCode(phoneNumber, 1);
			} else {
				Validate.Toast(this, "网络不好,无法获得手机号,请返回重试!");
			}
			break;
		case R.id.bt_next:// 下一步，判断验证码是否正确
			judgeVerificationCode();
			break;
		case R.id.tv_verification_twostep:// 获取验证码
			// 第二步
			newPhone = mEt_new_phoneNumber.getText().toString();
			startGetCode(newPhone, 2);
			break;
		case R.id.bt_next_twostep:// 修改手机号
			ModificationPhone();
			break;

		default:
			break;
		}
	}

	/**
	 * Type 1 is the original number: it uses time and server type "2". Any other type is the new
	 * number, using timer and type "3". Account type is always "1". The countdown starts before
	 * the request so the label locks immediately. Empty input and a number failing isMobileNO only
	 * show a toast and start nothing.
	 */
	private void startGetCode(String PhoneNumber, int type) {
		if (!TextUtils.isEmpty(PhoneNumber)) {
			if (Validate.isMobileNO(PhoneNumber)) {
				if (type == 1) {
					time.start();
				} else {
					timer.start();
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put(CST.JSON_MOBILE, PhoneNumber);
				if (type == 1) {
					map.put(CST.JSON_TYPE, "2");
				} else {
					map.put(CST.JSON_TYPE, "3");
				}
				map.put(CST.JSON_ACCOUNT_TYPE, "1");
				new WebServiceUtil().getJsonFormNet(this, map, "https://api.service.example/api/passport/get_code",
						false, new WebServiceUtil.HttpCallBack() {

							@Override
							public void callback(String json) {
								registerBean = new JSONUtil<SoftRegisterBean>()
										.JsonStrToObject(json,
												SoftRegisterBean.class);
								if (registerBean != null) {
									// Status 0 means the code was sent, so the countdown keeps
									// running; any other status unlocks the label and shows the
									// server message.
									if (registerBean.status != 0) {
										if (type == 1) {
											time.cancel();
											// cancel does not fire onFinish, so it is called
											// directly to restore the "重新验证" text, color and
											// clickability.
											time.onFinish();
										} else {
											timer.cancel();
											timer.onFinish();
										}
										Validate.Toast(
												ModificationPhoneActiivty.this,
												registerBean.msg);
									}
								} else {
									// 服务端出错,返回null
									if (type == 1) {
										time.cancel();
										time.onFinish();
									} else {
										timer.cancel();
										timer.onFinish();
									}
								}
							}
						});
			} else {
				Validate.Toast(this, "请输入正确的手机号码 !");
			}

		} else {
			Validate.Toast(this, "手机号码不能为空");
		}
	}

	/**
	 * 判断验证码是否正确
	 */
	private void judgeVerificationCode() {
		String code = mEt_code.getText().toString();
		if (!TextUtils.isEmpty(code)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(CST.JSON_CODE, code);
			map.put(CST.JSON_SESSIONID, SessionId);
			// Verifies against the number passed in the Intent, not anything typed on this page.
			map.put(CST.JSON_MOBILE, phoneNumber);
			new WebServiceUtil().getJsonFormNet(this, map,
					"https://api.service.example/api/passport/check_mobile", true, new WebServiceUtil.HttpCallBack() {
						private BaseBean basebean;

						@Override
						public void callback(String json) {
							basebean = new JSONUtil<BaseBean>()
									.JsonStrToObject(json, BaseBean.class);
							if (basebean != null) {
								if (basebean.status == 0) {
									// Step one is hidden and step two shown only after the server
									// accepts the code; a rejected code keeps the user on step one
									// with the cross icon.
									mLt_onestep.setVisibility(View.GONE);
									mLt_twostep.setVisibility(View.VISIBLE);
									InitialTwoPage();
									mImg_verifycode_judge
											.setImageResource(R.drawable.icon_right);
								} else {
									Validate
											.Toast(ModificationPhoneActiivty.this,
													basebean.msg);
									mImg_verifycode_judge
											.setImageResource(R.drawable.icon_mistake);
								}
							}

						}
					});
		} else {
			Validate.Toast(this, "请输入验证码!");
		}
	}

	/**
	 * 初始化第二部
	 */
	private void InitialTwoPage() {
		ProgressModule.setProgressStep(this, 2, "验证原号码", "验证新号码", "修改成功",
				R.drawable.icon_moded_phone_one,
				R.drawable.icon_moded_phone_two,
				R.drawable.icon_mod_phone_three);
		// The step-two button container gets the same green drawable built in initActivity.
		mLt_next_twostep.setBackgroundDrawable(drawable);
	}

	/**
	 * 修改手机号
	 */
	private void ModificationPhone() {
		// 验证码
		String code = mEt_code_twostep.getText().toString();
		if (!TextUtils.isEmpty(code)) {
			// newPhone is null until a step-two code has been requested, so submitting before that
			// only shows this toast.
			if (!TextUtils.isEmpty(newPhone)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(CST.JSON_CODE, code);
				map.put(CST.JSON_SESSIONID, SessionId);
				map.put(CST.JSON_NEWMOBILE, newPhone);
				new WebServiceUtil().getJsonFormNet(this, map, "https://api.service.example/api/passport/set_mobile",
						true, new WebServiceUtil.HttpCallBack() {
							private BaseBean basebean;

							@Override
							public void callback(String json) {
								basebean = new JSONUtil<BaseBean>()
										.JsonStrToObject(json, BaseBean.class);
								if (basebean != null) {
									if (basebean.status == 0) {
										// 手机号修改成功
										mImg_verifycode_judge_twostep
												.setImageResource(R.drawable.icon_right);
										// Advances the indicator to step 3 and swaps in the final
										// layout, hiding both earlier steps.
										ProgressModule.setProgressStep(
												ModificationPhoneActiivty.this,
												3, "验证原号码", "验证新号码", "修改成功",
												R.drawable.icon_moded_phone_one,
												R.drawable.icon_moded_phone_two,
												R.drawable.icon_moded_phone_three);
										mLt_threestep.setVisibility(View.VISIBLE);
										mLt_onestep.setVisibility(View.GONE);
										mLt_twostep.setVisibility(View.GONE);
										// Displays the mobile number returned by the server rather
										// than the locally captured newPhone.
										mTv_newphone.setText(basebean.mobile);

									} else {
										// On failure step two stays open with the cross icon, so
										// the user can retry the code.
										mImg_verifycode_judge_twostep
												.setImageResource(R.drawable.icon_mistake);
										Validate
												.Toast(
														ModificationPhoneActiivty.this,
														basebean.msg);
									}
								}

							}
						});

			} else {
				Validate.Toast(this, "新手机号不能为空!");
			}

		} else {
			Validate.Toast(this, "验证码不能为空!");
		}

	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mTv_verification.setText("重新验证");
			mTv_verification.setTextColor(getResources().getColor(
					R.color.cloudTree_drak_text));
			// Re-enables taps so a new code can be requested; onTick disables them again on each
			// tick.
			mTv_verification.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is set off on every tick, so the label stays locked for the whole
			// countdown.
			mTv_verification.setClickable(false);
			mTv_verification.setTextColor(getResources().getColor(
					R.color.cloudTree_color_grey));
			mTv_verification.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}

	class TimerCount extends CountDownTimer {
		public TimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mTv_verification_twostep.setText("重新验证");
			mTv_verification_twostep.setTextColor(getResources().getColor(
					R.color.cloudTree_drak_text));
			mTv_verification_twostep.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Same locking as TimeCount, applied to the step-two resend label.
			mTv_verification_twostep.setClickable(false);
			mTv_verification_twostep.setTextColor(getResources().getColor(
					R.color.cloudTree_color_grey));
			mTv_verification_twostep
					.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}
}
