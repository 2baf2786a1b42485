/*
 * Lets a user reset a forgotten password by phone: the user requests an SMS code, the code may be
 * filled in automatically from the inbox, and a new password is submitted. onCreate builds the
 * views and registers an SMS content observer. Tapping the code button validates the number,
 * starts a 60-second TimeCount that locks the button, and sends the code request. The submit
 * button validates the three fields, posts them, and opens LoginActivity on success. The observer
 * and timer are released in onDestroy, and a layout size callback rearranges the screen.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.SoftRegisterBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.Methods;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.InputMethodRelativeLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码页面.
 */
public class FindPasswordActivity extends Activity implements View.OnClickListener,InputMethodRelativeLayout.OnSizeChangedListenner {

	private String code;
	private EditText et_phone,et_verification_code,et_password;
	private TextView acquire,tv_phoneNumber,tv_verifyCode,tv_cancel,acquire_code;
	private Button register_next;
	private View LineView;
	private LinearLayout lt_register_next,lt_bottom,lt_cloudTree,lt_eye,lt_password,lt_bg_pic;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it writes any code it finds into
	 * et_verification_code.
	 */
	private SmsContent content;
	/**
	 * Resend countdown, created in findView, so findView must run before a click or onDestroy can
	 * use it.
	 */
	private TimeCount time;
	private int colorValue;
	private Drawable drawable;
	private String phoneNumber;
	private InputMethodRelativeLayout lt_layout;
	private ImageView img_eye;
	/**
	 * True while the password is masked; each tap on lt_eye flips it together with the input type
	 * and the icon.
	 */
	private boolean isVisiable = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		initActivity();
		content = new SmsContent(new Handler());
		// 注册内容观察者 
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
	}
	private void initActivity() {
		colorValue = R.color.background_green;
		// Must be built before findView, which applies it to lt_register_next.
		drawable = Validate.SetDrawable(this, colorValue, 10);
		findView();
	}
	
	//	数据统计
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

	private void findView() {
		TopBar.back(this);
		TopBar.setTitle(this,"找回密码");
		// 60000 ms total with 1000 ms ticks keeps the code button disabled for about a minute
		// after each request.
		time = new TimeCount(60000, 1000);
		lt_bottom = (LinearLayout) findViewById(R.id.lt_bottom);
		lt_layout = (InputMethodRelativeLayout) findViewById(R.id.lt_layout);
		lt_layout.setOnSizeChangedListenner(this);
		lt_cloudTree = (LinearLayout) findViewById(R.id.lt_cloudTree);
		lt_register_next = (LinearLayout) findViewById(R.id.lt_register_next);
		register_next = (Button) findViewById(R.id.bt_register_next);
		acquire = (TextView) findViewById(R.id.bt_acquire_code);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password.addTextChangedListener(textWatch);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		lt_eye = (LinearLayout) findViewById(R.id.lt_eye);
		acquire_code = (TextView) findViewById(R.id.bt_acquire_code);
		img_eye = (ImageView) findViewById(R.id.img_eye);
		register_next.setOnClickListener(this);
		acquire.setOnClickListener(this);
		lt_eye.setOnClickListener(this);
		lt_register_next.setBackgroundDrawable(drawable);
		// Only characters found in the register_password string resource survive typing or pasting
		// into the password field; the filter drops the rest.
		InputFilter[] filters = {new MyInputFilter(getResources().getString(R.string.register_password))};
		et_password.setFilters(filters);
		SetHint();
	}

	/**
	 * 输入框为空时候显示的字体大小
	 */
	private void SetHint() {
		SpannableString phone = new SpannableString("请输入手机号");
		SpannableString verificationCode = new SpannableString("请输入验证码");
		SpannableString password = new SpannableString("请设置6位或以上密码");
		// 定义hint的字体大小
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
		// The same span, 13 in device-independent pixels since the second argument is true, is
		// attached to all three hints, so only hint text shrinks, not typed text.
		verificationCode.setSpan(ass, 0, verificationCode.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		phone.setSpan(ass, 0, phone.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		password.setSpan(ass, 0, password.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		et_password.setHint(new SpannableString(password));
		et_phone.setHint(new SpannableString(phone));
		et_verification_code.setHint(new SpannableString(verificationCode));
	}
	/**
	 * Result of the latest code request, written by the startGetCode callback.
	 */
	private SoftRegisterBean registerBean;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lt_eye:
			if (isVisiable) {
				// Unmasks with a visible-password type; the else branch masks it again.
				et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				isVisiable = false;
				img_eye.setImageDrawable(getResources().getDrawable(R.drawable.icon_invisible));
			} else {
				et_password.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				isVisiable = true;
				img_eye.setImageDrawable(getResources().getDrawable(R.drawable.icon_read_num));
			}
			// Changing the input type can move the cursor, so it is put back at the end of the
			// text.
			CharSequence text = et_password.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			break;
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.bt_acquire_code:
			// Clears any earlier code, including one filled in by SmsContent, before a new one is
			// requested.
			et_verification_code.setText("");
			startGetCode();
			break;
		case R.id.bt_register_next:
			String verification_code = et_verification_code.getText().toString().trim();
			final String phone = et_phone.getText().toString().trim();
			final String password =et_password.getText().toString().trim();
			// Checks run in the order phone, code, password, strength; the first failure shows its
			// toast and nothing is sent.
			if (!TextUtils.isEmpty(phone)) {
				if (!TextUtils.isEmpty(verification_code)) {
					if (!TextUtils.isEmpty(password)) {
						// Only a strength above zero is accepted; the password is trimmed first,
						// so surrounding spaces never count toward it.
						if (Validate.getPwdStrength(password)>0) {
							Map<String, String> map = new HashMap<String, String>();
							map.put(CST.JSON_CODE, verification_code);
							map.put(CST.JSON_MOBILE, phone);
							map.put(CST.JSON_PASSWORD,password);
							new WebServiceUtil().getJsonFormNet(FindPasswordActivity.this, map,"https://www.app-backend.example/api/passport/set_pwd", true,
							new WebServiceUtil.HttpCallBack() {
								@Override
								public void callback(String json) {
									SoftRegisterBean	findPasswordBean  = new JSONUtil<SoftRegisterBean>().JsonStrToObject(json, SoftRegisterBean.class);
									if (findPasswordBean!=null) {
										// Status 0 means success: a toast is shown and
										// LoginActivity opened; any other status shows the
										// server's msg, and a response that does not parse shows a
										// generic failure toast.
										if (findPasswordBean.status==0) {
											ToActivity.withStartToast(FindPasswordActivity.this,"修改成功", LoginActivity.class, true);
										}else {
											Validate.Toast(FindPasswordActivity.this,findPasswordBean.msg);
										}
									}else {
										Validate.Toast(FindPasswordActivity.this,"修改密码失败,请稍后再试 !");
									}
								}
							});
								} else {
									Validate.Toast(FindPasswordActivity.this, "请设置6位数或以上密码 !");
								}
								
							} else {
								Validate.Toast(FindPasswordActivity.this, "密码不能为空 !");
							}
		} else {
			Validate.Toast(FindPasswordActivity.this, "验证码不能为空 !");
		}
		} else {
			Validate.Toast(FindPasswordActivity.this, "请输入手机号");
		}
		break;
		default:
			break;
		}
	}
	private void startGetCode() {
		// The map is filled before the number is checked, but it is sent only when the number is
		// non-empty and passes Validate.isMobileNO.
		phoneNumber = et_phone.getText().toString().trim();
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_MOBILE, phoneNumber);
		map.put(CST.JSON_TYPE, "2");
		map.put(CST.JSON_ACCOUNT_TYPE, "1");
		if (!TextUtils.isEmpty(phoneNumber)) {
			if (Validate.isMobileNO(phoneNumber)) {
				// The countdown starts before the response arrives, so the button is locked while
				// the request is in flight.
				time.start();
				new WebServiceUtil().getJsonFormNet(FindPasswordActivity.this, map,"https://www.app-backend.example/api/passport/get_code", false,
						new WebServiceUtil.HttpCallBack() {

							@Override
							public void callback(String json) {
								registerBean = new JSONUtil<SoftRegisterBean>().JsonStrToObject(json, SoftRegisterBean.class);
								if (registerBean != null) {
									// A non-zero status cancels the countdown and calls onFinish
									// directly, re-enabling the button with its resend text at
									// once; cancel alone would leave it disabled mid-count.
									if (registerBean.status!=0) {
										time.cancel();
										time.onFinish();
										Validate.Toast(FindPasswordActivity.this, registerBean.msg);
									}
								}
							}
						});
			} else {
				Validate.Toast(this, "请输入正确的手机号!");
			}
		} else {
			Validate.Toast(this, "手机号不能为空");
		}
	}
	/**
	 * Character whitelist: isAllowed accepts c only if it occurs in the given string, so with
	 * "abc" a typed 'd' is removed.
	 */
	public class MyInputFilter extends LoginFilter.UsernameFilterGeneric {
		private String mAllowedDigits;

		public MyInputFilter(String digits) {
			mAllowedDigits = digits;
		}

		@Override
		public boolean isAllowed(char c) {
			return mAllowedDigits.indexOf(c) != -1;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops SMS callbacks into a finished activity, and cancelling the timer
		// stops ticks that would touch its views.
		getContentResolver().unregisterContentObserver(content);
		time.cancel();
	}
	@Override
	public void onSizeChange(boolean paramBoolean, int w, int h) {
		// When the flag is true, the form is compacted with top padding 30, lt_cloudTree hidden
		// and lt_bottom at weight 0.5. Otherwise padding is removed, the block is shown again and
		// the weight is 0.7. A height of 0 lets the weight decide lt_bottom's height.
		if (paramBoolean) {
			lt_layout.setPadding(0, 30, 0, 0);
			lt_cloudTree.setVisibility(View.GONE);
			android.widget.LinearLayout.LayoutParams ltParams = new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 0.5);
			ltParams.setMargins(60, 0, 60, 0);
			lt_bottom.setLayoutParams(ltParams);
		} else {
			lt_layout.setPadding(0, 0, 0, 0);
			lt_cloudTree.setVisibility(View.VISIBLE);
			android.widget.LinearLayout.LayoutParams ltParams = new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 0.7);
			ltParams.setMargins(60, 0, 60, 0);
			lt_bottom.setLayoutParams(ltParams);
		}
	}
	/**
	 * Its callbacks run on the thread that started it, here the main thread, since startGetCode is
	 * reached from onClick.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			acquire_code.setTextColor(getResources().getColor(R.color.cloudTree_drak_text));
			acquire_code.setText("重新验证");
			acquire_code.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			acquire_code.setClickable(false);
			acquire_code.setTextColor(getResources().getColor(R.color.cloudTree_color_text_hint));
			// Whole seconds left, rounded down: 45300 ms shows as 45.
			acquire_code.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}
	/**
	 * Fills in the verification code from a newly received SMS.
	 */
	public class SmsContent extends ContentObserver {
		private Cursor cursor = null;
		public SmsContent(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// 读取收件箱中指定号码的未读短信，按id倒序
			cursor = managedQuery(Uri.parse("content://sms/inbox"),new String[] { "_id", "address", "read", "body" },
					" address=? and read=?",new String[] { CST.VERIFYCODE, "0" }, "_id desc");
			// Only unread inbox messages from the CST.VERIFYCODE sender match, sorted newest _id
			// first, and only the first row is used.
			if (cursor != null && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("read", "1");
				// Moves from before the first row onto the newest matching message.
				cursor.moveToNext();
				int smsbodyColumn = cursor.getColumnIndex("body");
				String smsBody = cursor.getString(smsbodyColumn);
				// Marking the message read keeps it out of the next query; this update raises
				// another change notification, which then no longer matches this message.
				getContentResolver().update(Uri.parse("content://sms/inbox"), values, "_id=?", new String[] { cursor.getString(cursor.getColumnIndex("_id")) });
				// Methods.getDynamicPassword extracts the code from the body; anything the user
				// typed in the field is overwritten.
				et_verification_code.setText(Methods.getDynamicPassword(smsBody));
				if (Build.VERSION.SDK_INT < 14) {
					cursor.close();
				}
			}
		}
	}

	// 监听输入框
	TextWatcher textWatch = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The eye toggle shows only while the password has at least one character and hides
			// again when it is emptied.
			String temp = et_password.getText().toString();
			if (temp.length()>0) {
				img_eye.setVisibility(View.VISIBLE);
			}else {
				img_eye.setVisibility(View.GONE);
			}
		}
	};
}
