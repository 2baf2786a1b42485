/*
 * Shows a registration-completion form with an avatar image, a nickname field and two password
 * fields under a green TopBar titled "注册", sending clicks from all four views to onClick and
 * forwarding pause and resume to UserApi.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.utils.TopBar;

/**
 * 注册完成界面
 * 
 */
public class RegisterCompleteActivity extends Activity implements
		View.OnClickListener {
	private ImageView headSetting;
	private EditText et_nickName;
	private EditText et_password, et_repassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registercomplete);
		initActivity();
	}

	/**
	 * 每次初始化主界面数据
	 */
	private void initActivity() {
		// All setup is done in findView once the layout has been set.
		findView();
	}

	/** 查找控件 */
	private void findView() {
		headSetting = (ImageView) findViewById(R.id.img_headSetting);
		et_nickName = (EditText) findViewById(R.id.et_nickname);
		et_password = (EditText) findViewById(R.id.et_password);
		et_repassword = (EditText) findViewById(R.id.et_repassword);

		// Each of the four views sends its clicks to this activity's onClick.
		headSetting.setOnClickListener(this);
		et_nickName.setOnClickListener(this);
		et_password.setOnClickListener(this);
		et_repassword.setOnClickListener(this);

		// colorValue is a color resource id, not a resolved color; TopBar.setbackgroundColor
		// receives the id.
		int colorValue = R.color.background_green;
		TopBar.back(this);
		TopBar.setTitle(this, "注册");
		TopBar.setbackgroundColor(this, colorValue);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Reports the pause to UserApi's hook before the framework pause, as RegisterActivity
		// does.
		UserApi.setUmengStaticOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		UserApi.setUmengStaticOnResume(this);
		super.onResume();
	}

}
