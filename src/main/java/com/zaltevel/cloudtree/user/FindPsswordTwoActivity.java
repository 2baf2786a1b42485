/*
 * Second step of setting a password: it reuses the registration layout, relabels its two inputs as
 * new password and confirmation, and hides the verification-code row. The code and phone number
 * come from intent extras read during onCreate. On submit both entries must be non-empty and
 * equal; the password is then posted to the set-password service, together with the code and
 * mobile when both extras are present.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

public class FindPsswordTwoActivity extends Activity implements View.OnClickListener {
	private EditText et_password, et_affrimpassword;
	private TextView tv_phoneNumber, tv_verifyCode, tv_password,tv_phone_toast;
	private LinearLayout lt_register_next, lt_password,lt_bg_pic,lt_verifyCode;
	private Button bt_complete;
	private int colorValue;
	private Drawable drawable;
	private View  codeLine;
	/**
	 * Extras from the starting Intent; either may be null, which keeps both out of the request.
	 */
	private String code_Value,phone_Value;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initActivity();
	}

	private void initActivity() {
		colorValue = R.color.background_green;
		drawable = Validate.SetDrawable(this, colorValue, 10);
		findView();
		// Runs after findView, so the extras are read once at creation.
		GetData();
	}
	private void GetData() {
		Intent intent = getIntent();
		code_Value = intent.getStringExtra(CST.CODE_VALUE);
		phone_Value = intent.getStringExtra(CST.PHONE_VALUE);
	}
	private void findView() {
		lt_register_next = (LinearLayout) findViewById(R.id.lt_register_next);
		tv_phone_toast =  (TextView) findViewById(R.id.tv_phone_toast);
		tv_verifyCode = (TextView) findViewById(R.id.tv_verifyCode);
		tv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
		tv_password = (TextView) findViewById(R.id.tv_password);
		// The layout's phone field serves as the new-password input and its password field as the
		// confirmation, matching the labels set below.
		et_password = (EditText) findViewById(R.id.et_phone);
		et_affrimpassword = (EditText) findViewById(R.id.et_password);
		lt_verifyCode = (LinearLayout) findViewById(R.id.lt_verifycode);
		bt_complete = (Button) findViewById(R.id.bt_register_next);
		codeLine = findViewById(R.id.LineCode);
		bt_complete.setOnClickListener(this);
		tv_phoneNumber.setText("设置密码 :");
		tv_password.setText("确认密码 :");
		// Hides the code row and its divider, since the code arrives in the extras.
		lt_verifyCode.setVisibility(View.GONE);
		codeLine.setVisibility(View.GONE);
		tv_phone_toast.setVisibility(View.VISIBLE);
		lt_register_next.setBackgroundDrawable(drawable);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_register_next:
			String password = et_password.getText().toString().trim();
			String affirm_password = et_affrimpassword.getText().toString().trim();
			// Checks run password, confirmation, then equality; the first failure shows a toast
			// and sends nothing.
			if (!TextUtils.isEmpty(password)) {
				if (!TextUtils.isEmpty(affirm_password)) {
				// Both values are trimmed, so "abc " and "abc" count as equal.
				if (password.equals(affirm_password)) {
					Map<String, String> map = new HashMap<String, String>();
					// Code and mobile are added only as a pair; if either extra is empty, only the
					// password is sent.
					if (!TextUtils.isEmpty(code_Value) && !TextUtils.isEmpty(phone_Value)) {
						map.put(CST.JSON_CODE, code_Value);
						map.put(CST.JSON_MOBILE, phone_Value);
					}
					map.put(CST.JSON_PASSWORD,password);
					new WebServiceUtil().getJsonFormNet(FindPsswordTwoActivity.this, map,"https://www.app-backend.example/api/passport/set_pwd", true,
					new WebServiceUtil.HttpCallBack() {
						@Override
						public void callback(String json) {
							LogUtil.LogE("json---->", json + "");
						}
					});
				} else {
					Validate.Toast(this, "两次密码输入不一致");
				}
			} else {
				Validate.Toast(this, "请输入确认密码");
			}

		} else {
			Validate.Toast(this, "密码不能为空");
		}
			break;
		default:
			break;
		}
	}

}
