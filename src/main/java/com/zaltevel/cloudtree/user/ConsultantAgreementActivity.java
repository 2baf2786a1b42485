/*
 * Shows an agreement text that UserApi.GetAgreement loads into tv_agreement, using a type taken
 * from the launching intent. onCreate must bind the view and read the type before that call.
 * onPause and onResume forward to UserApi's lifecycle hooks before calling the base class.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.SoftRegisterBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.TopBar;

// 云树心理咨询服务协议
public class ConsultantAgreementActivity extends Activity {
	private TextView tv_agreement;
	private boolean isopenDialog;
	private SoftRegisterBean agreementBean;
	private String agreementValue;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_consultant_agreement);
		initActivity();
		getType();
		UserApi.GetAgreement(this,type,tv_agreement);
	}

	private void getType() {
		Intent i = getIntent();
		// An intent without this extra gives type 0.
		type = i.getIntExtra(CST.JSON_TYPE, 0);
	}

	private void initActivity() {
		tv_agreement = (TextView) findViewById(R.id.tv_consult_agreement);
		TopBar.back(this);
		TopBar.setTitle(this, "云树心理咨询服务协议");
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
}
