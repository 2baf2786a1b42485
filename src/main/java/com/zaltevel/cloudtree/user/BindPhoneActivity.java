/*
 * Lets a signed-in user bind a new mobile number: the user requests an SMS code, then submits the
 * number, the code and a password together with the stored session id. onCreate runs initActivity,
 * which builds the 60-second resend timer, the button background and the session id before
 * findView wires the views, filters and listeners. The timer is shared by the code request, its
 * server callback and onDestroy. A successful bind saves the number in user preferences and closes
 * the screen.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.LoginFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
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
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneActivity extends Activity implements View.OnClickListener {
	private TextView tv_phonenumber, tv_verification;
	private EditText et_new_phone, et_code, et_password;
	private ImageView img_eye, img_verifycode_judge;
	private LinearLayout lt_eye, lt_verification, lt_bind;
	private RelativeLayout rlt_verification;
	private Button bt_bind;
	/**
	 * Countdown for the resend label. It is created once in initActivity and reused, so each code
	 * request restarts the same 60-second run.
	 */
	private TimeCount time;
	private int colorValue;
	/**
	 * Read once at creation from user preferences and sent with the bind request. It is not
	 * re-read while the screen stays open.
	 */
	private String SessionId;
	private Drawable drawable;
	/**
	 * True while the password is masked, meaning the next tap on the eye area reveals it. It
	 * starts true to match the field's initial hidden state.
	 */
	private boolean isVisiable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bind_phone);
		initActivity();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here keeps pending ticks from updating the resend label after the activity is
		// destroyed.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	// -------------------------------------------------监听--------------------------------

	TextWatcher textWatch = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Shows the eye toggle only while the password has text, so an empty field never offers a
		// reveal. It reads et_password directly, which matches s because this watcher is attached
		// only to that field.
		public void afterTextChanged(Editable s) {
			String temp = et_password.getText().toString();

			if (temp.length() > 0) {
				img_eye.setVisibility(View.VISIBLE);
			} else {
				img_eye.setVisibility(View.GONE);
			}
		}
	};

	// --------------------------------------------初始化控件------------------------------------

	private void initActivity() {
		// 60 * 1000 ms in total with a 1000 ms interval gives one label update per second for a
		// minute.
		time = new TimeCount(60 * 1000, 1000);
		colorValue = R.color.background_green;
		drawable = Validate.SetDrawable(this, colorValue, 10);

		SharePreferencesUser sp = new SharePreferencesUser(this);
		SessionId = sp.GetSessionId();

		TopBar.back(this);
		TopBar.setTitle(this, "绑定手机号码");

		// findView runs last because it applies the drawable built above and needs the timer to
		// exist before any click can arrive.
		findView();
	}

	private void findView() {
		tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);
		et_new_phone = (EditText) findViewById(R.id.et_new_phone);
		rlt_verification = (RelativeLayout) findViewById(R.id.rlt_verification);
		et_code = (EditText) findViewById(R.id.et_code);
		img_verifycode_judge = (ImageView) findViewById(R.id.img_verifycode_judge);
		lt_verification = (LinearLayout) findViewById(R.id.lt_verification);
		tv_verification = (TextView) findViewById(R.id.tv_verification);
		et_password = (EditText) findViewById(R.id.et_password);
		lt_bind = (LinearLayout) findViewById(R.id.lt_bind);
		bt_bind = (Button) findViewById(R.id.bt_bind);

		lt_bind.setBackgroundDrawable(drawable);
		tv_verification.setOnClickListener(this);
		bt_bind.setOnClickListener(this);

		lt_eye = (LinearLayout) findViewById(R.id.lt_eye);
		lt_eye.setVisibility(View.VISIBLE);
		lt_eye.setOnClickListener(this);
		img_eye = (ImageView) findViewById(R.id.img_eye);

		// The filter drops every typed or pasted character that is not found in the
		// register_password string resource before it reaches the field.
		InputFilter[] filters = new InputFilter[] { new MyInputFilter(this.getResources().getString(R.string.register_password)) };
		et_password.setFilters(filters);
		et_password.addTextChangedListener(textWatch);

		SetHint();
	}

	/**
	 * 设置提示文字大小
	 */

	private void SetHint() {
		SpannableString phone = new SpannableString("请输入手机号码");
		SpannableString verificationCode = new SpannableString("请输入验证码");
		SpannableString password = new SpannableString("请设置6位或以上密码");

		// The true flag makes 13 a dp size. All three hints get this size regardless of the
		// fields' own text size.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
		verificationCode.setSpan(ass, 0, verificationCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		phone.setSpan(ass, 0, phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		password.setSpan(ass, 0, password.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		et_password.setHint(new SpannableString(password));
		et_new_phone.setHint(new SpannableString(phone));
		et_code.setHint(new SpannableString(verificationCode));
	}

	// 禁用字符
	public class MyInputFilter extends LoginFilter.UsernameFilterGeneric {
		private String mAllowedDigits;

		public MyInputFilter(String digits) {
			mAllowedDigits = digits;
		}

		@Override
		public boolean isAllowed(char c) {
			// This is a plain membership test on the allowed string: with allowed "abc", 'b'
			// passes and '#' is removed.
			if (mAllowedDigits.indexOf(c) != -1) {
				return true;
			}
			return false;
		}
	}

	// -------------------------------按钮点击------------------------------------------

	private void startGetCode(String PhoneNumber) {
		// Empty and malformed numbers show the same toast. Only a number that passes isMobileNO
		// starts the timer and sends the request.
		if (!TextUtils.isEmpty(PhoneNumber)) {
			if (Validate.isMobileNO(PhoneNumber)) {
				// The timer starts before the server replies, so the label is locked at once
				// against repeated taps.
				time.start();
				Map<String, String> param = new HashMap<String, String>();
				param.put(CST.JSON_MOBILE, PhoneNumber);
				param.put(CST.JSON_TYPE, "1");
				param.put(CST.JSON_ACCOUNT_TYPE, "1");
				// 提交数据
				WebServiceUtil webService=new WebServiceUtil();
				webService.getJsonFormNet(this, param, "https://www.service.example/api/passport/get_code", false, new WebServiceUtil.HttpCallBack() {					
					@Override
					public void callback(String json) {
						SoftRegisterBean registerBean = new JSONUtil().JsonStrToObject(json, SoftRegisterBean.class);
						if (registerBean != null) {
							// A non-zero status means the code was not sent. CountDownTimer.cancel
							// does not call onFinish, so it is called by hand to restore the
							// "重新验证" label and make it clickable again.
							if (registerBean.status != 0) {
								time.cancel();
								time.onFinish();
								Validate.Toast(BindPhoneActivity.this, registerBean.msg);
							}
						}
						else {
							// A reply that cannot be parsed resets the label the same way, but
							// without a toast.
							time.cancel();
							time.onFinish();
						}
					}
				});
			} else {
				Validate.Toast(this, "请输入正确的手机号码");
			}
		} else {
			Validate.Toast(this, "请输入正确的手机号码");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_verification:
			String PhoneNumber = et_new_phone.getText().toString();
			// The old code is cleared before each new request so a stale code is not submitted
			// with the new number.
			et_code.setText("");
			startGetCode(PhoneNumber);
			break;
		case R.id.lt_eye:
			if (isVisiable) {
				et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				isVisiable = false;
				img_eye.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_invisible));
			} else {
				et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				isVisiable = true;
				img_eye.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_read_num));
			}

			// Changing the input type can reset the cursor position, so the selection is moved
			// back to the end of the existing text.
			CharSequence text = et_password.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}

			break;
		case R.id.bt_bind:
			startBindPhone();
			break;
		default:
			break;
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_verification.setText("重新验证");
			tv_verification.setTextColor(getResources().getColor(R.color.cloudTree_drak_text));
			tv_verification.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick disables and greys the label. For example, 45300 ms left shows "45秒后重发"
			// because integer division drops the remainder.
			tv_verification.setClickable(false);
			tv_verification.setTextColor(getResources().getColor(R.color.cloudTree_color_grey));
			tv_verification.setText((millisUntilFinished / 1000) + "秒后重发");
		}
	}

	// ---------------------------------------------绑定手机
	// ------------------------------------------------
	private void startBindPhone() {
		final String phoneNumber = et_new_phone.getText().toString();
		final String code = et_code.getText().toString();
		String password = et_password.getText().toString();
		// Checks run in the order phone, code, password, strength. The first failure toasts its
		// own message and stops, so nothing is sent unless all four pass.
		if (!TextUtils.isEmpty(phoneNumber)) {
			if (!TextUtils.isEmpty(code)) {
				if (!TextUtils.isEmpty(password)) {
					// Only a strength above zero is accepted. The failure toast repeats the
					// six-or-more-character hint.
					if (Validate.getPwdStrength(password) > 0) {

						Map<String, String> param = new HashMap<String, String>();
						param.put(CST.JSON_SESSIONID, SessionId);
						param.put(CST.JSON_PHONENUMBER, phoneNumber);
						param.put(CST.JSON_CODE, code);
						param.put(CST.JSON_PASSWORD, password);
						// 提交数据
						WebServiceUtil webService=new WebServiceUtil();
						webService.getJsonFormNet(this, param, "https://www.service.example/api/passport/bind_mobile", true, new WebServiceUtil.HttpCallBack() {
							
							@Override
							public void callback(String json) {
								BaseBean basebean = new JSONUtil().JsonStrToObject(json, BaseBean.class);

								// A null parse result leaves the screen unchanged and shows no
								// message.
								if (basebean != null) {
									if (basebean.status == 0) {
										SharePreferencesUser sp = new SharePreferencesUser(BindPhoneActivity.this);
										// The bound number is saved locally before the screen
										// closes, so later readers of user preferences see it.
										sp.SaveUserPhone(phoneNumber);
										finish();
									} else {
										// The mistake icon beside the code field appears only when
										// the server message equals this exact text. Any other
										// error hides it again, so an earlier mark does not
										// linger.
										if ("验证码错误".equals(basebean.msg)) {
											img_verifycode_judge.setVisibility(View.VISIBLE);
											img_verifycode_judge.setImageDrawable(BindPhoneActivity.this.getResources().getDrawable(R.drawable.icon_mistake));
										} else {
											img_verifycode_judge.setVisibility(View.INVISIBLE);
										}
										Validate.Toast(BindPhoneActivity.this, basebean.msg);
									}
								}
							}
						});
					} else {
						Validate.Toast(this, "请设置6位或以上密码");
					}
				} else {
					Validate.Toast(this, "请输入密码");
				}

			} else {
				Validate.Toast(this, "请输入验证码");
			}

		} else {
			Validate.Toast(this, "请输入手机号");
		}
	}
}
