/*
 * Lets a signed-in user change the account password in two server round trips. When the
 * new-password field gains focus, the trimmed old password is posted with the stored session id to
 * a check endpoint, and a tick or cross image reports the answer. Pressing the submit button posts
 * the old and new passwords to a modify endpoint. On success a Runnable posted to mHandler waits
 * 1500 ms and then sends a doSuccess message, whose handler finishes the activity.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.bean.SoftRegisterBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ModificationPasswordActivity extends Activity {
	private EditText mEt_old_password;
	private String SessionId;
	private EditText mEt_new_password;
	private Button mBt_modification;
	/**
	 * Holds a color resource id, not a resolved color value; it is turned into a drawable in
	 * initActivity.
	 */
	private int colorValue;
	private Drawable drawable;
	private LinearLayout mLt_modification;
	private String PhoneNumber;
	/**
	 * Created in RegisterHandler, which initActivity calls first, so it exists before any modify
	 * callback can post to it.
	 */
	private Handler mHandler;
	private TextView mTv_phone;
	/**
	 * Set by the focus listener and read by judgeOldPassword, so the check always sends the value
	 * captured at the last focus gain.
	 */
	private String oldPwd;
	private ImageView mImg_judge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modification_password);
		initActivity();
	}

	private void initActivity() {
		// Must run before any request can succeed, because the success path of
		// ModificationPassword posts through mHandler.
		RegisterHandler();
		getPhone();
		SessionId = new SharePreferencesUser(this).GetSessionId();
		colorValue = R.color.background_green;
		// Builds the background from the green color id with 10 as the last argument; findView
		// must run before it is applied to mLt_modification below.
		drawable = Validate.SetDrawable(this, colorValue, 10);
		findView();
		TopBar.back(this);
		TopBar.setTitle(this, "修改密码");
		mLt_modification.setBackgroundDrawable(drawable);
		// Masks the middle digits: characters 0–2, then four stars, then everything from index 7,
		// so "12345678901" shows as "123****8901".
		if (!TextUtils.isEmpty(PhoneNumber)) {
			mTv_phone.setText(PhoneNumber.substring(0, 3) + "****"
					+ PhoneNumber.substring(7, PhoneNumber.length()));
		}
	}

	private void findView() {
		mTv_phone = (TextView) findViewById(R.id.tv_phone);
		mEt_old_password = (EditText) findViewById(R.id.et_old_password);
		mImg_judge = (ImageView) findViewById(R.id.img_judge);
		mEt_new_password = (EditText) findViewById(R.id.et_new_password);
		mLt_modification = (LinearLayout) findViewById(R.id.lt_modification);
		mBt_modification = (Button) findViewById(R.id.bt_modification);
		mBt_modification.setOnClickListener(mOnClickListener);
		// The old password is checked when this field gains focus, not when the old field loses
		// it.
		mEt_new_password.setOnFocusChangeListener(focusChangeListener);
	}

	private void getPhone() {
		Intent intent = getIntent();
		// Null when the caller passed no extra; the isEmpty guard in initActivity then leaves the
		// phone label unset.
		PhoneNumber = intent.getStringExtra(CST.PHONE_VALUE);
	}

	@Override
	protected void onPause() {
		// UserApi is told of the pause before the framework's own onPause runs; onResume mirrors
		// this order.
		UserApi.setUmengStaticOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		UserApi.setUmengStaticOnResume(this);
		super.onResume();
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_modification:// 提交修改密码
				ModificationPassword();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 新密码框获得焦点时校验旧密码
	 */
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.et_new_password:// 判断旧密码是否正确
				LogUtil.LogE("hasFocus", hasFocus + "");
				// Only gaining focus triggers the check; losing focus is logged and otherwise
				// ignored.
				if (hasFocus) {
					LogUtil.LogE("hasFocus", hasFocus + "");
					oldPwd = mEt_old_password.getText().toString().trim();
					if (!TextUtils.isEmpty(oldPwd)) {
						judgeOldPassword();
					} else {
						Validate.Toast(ModificationPasswordActivity.this,
								"请输入旧密码");
						// Dropping focus means the field must regain it to re-run the check, so an
						// empty old password cannot be skipped past silently.
						mEt_new_password.clearFocus();
					}
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * 判断密码是否正确
	 */
	private void judgeOldPassword() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		map.put(CST.JSON_PASSWORD, oldPwd);
		// 判断旧密码的网络请求
		WebServiceUtil wbs = new WebServiceUtil();
		wbs.loadingHint = "正在验证密码";
		wbs.getJsonFormNet(this, map, "https://api.service.example/api/passport/check_pwd", true,
				new WebServiceUtil.HttpCallBack() {
					private SoftRegisterBean registerBean;

					@Override
					public void callback(String json) {
						registerBean = new JSONUtil<SoftRegisterBean>()
								.JsonStrToObject(json, SoftRegisterBean.class);
						// A reply that does not parse yields null and nothing is shown.
						if (registerBean != null) {
							// Only status 0 with result 0 counts as correct; status 0 with any
							// other result shows nothing, and a non-zero status shows the cross
							// icon.
							if (registerBean.status == 0) {
								if (registerBean.result == 0) {
									mEt_new_password.requestFocus();
									mImg_judge.setVisibility(View.VISIBLE);
									mImg_judge
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.icon_right));
									Validate.Toast(
											ModificationPasswordActivity.this,
											"旧密码正确");
								}
							} else {
								// Focus leaves the new-password field so the user returns to the
								// old one; the next focus gain checks again.
								mEt_new_password.clearFocus();
								mImg_judge.setVisibility(View.VISIBLE);
								Validate.Toast(
										ModificationPasswordActivity.this,
										"旧密码错误");
								mImg_judge
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.icon_mistake));
							}
						}

					}
				});

	}

	/**
	 * 修改密码的网路请求
	 */
	private void ModificationPassword() {
		// Read without trimming, so surrounding spaces are sent as typed.
		String oldPassword = mEt_old_password.getText().toString();
		// 新密码要post以明文形式上传
		String newPaasword = mEt_new_password.getText().toString();
		// The old password is checked first, so with both fields empty only the old-password toast
		// appears.
		if (!TextUtils.isEmpty(oldPassword)) {
			if (!TextUtils.isEmpty(newPaasword)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(CST.JSON_SESSIONID, SessionId);
				map.put(CST.JSON_OLDPWD, oldPassword);
				map.put(CST.JSON_NEWPWD, newPaasword);
				// 密码修改的网络请求
				WebServiceUtil wbs = new WebServiceUtil();
				wbs.loadingHint = "正在修改密码 !";
				wbs.getJsonFormNet(this, map, "https://api.service.example/api/passport/modify_pwd", true,
						new WebServiceUtil.HttpCallBack() {
							private BaseBean basebean;

							@Override
							public void callback(String json) {
								basebean = new JSONUtil<BaseBean>()
										.JsonStrToObject(json, BaseBean.class);
								if (basebean != null) {
									if (basebean.status == 0) {
										ToActivity
												.showErrorToast(
														ModificationPasswordActivity.this,
														"修改成功");
										// The 1500 ms delay leaves the toast visible before the
										// page closes.
										mHandler.postDelayed(new Runnable() {

											@Override
											public void run() {
												Message msg = new Message();
												msg.what = R.id.doSuccess;
												mHandler.sendMessage(msg);
											}
										}, 1500);
									} else {
										Validate
												.Toast(
														ModificationPasswordActivity.this,
														basebean.msg);
									}
								}

							}

						});

			} else {
				Validate.Toast(this, "新密码不能为空!");
			}
		} else {
			Validate.Toast(this, "旧密码不能为空!");
		}

	}

	/**
	 * 修改成功后关闭页面
	 */
	private void RegisterHandler() {
		// The Handler is built on the thread running onCreate, so handleMessage and finish run on
		// the main thread; any message other than doSuccess is ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.doSuccess:
					ModificationPasswordActivity.this.finish();
					break;
				}
			}
		};
	}
}
