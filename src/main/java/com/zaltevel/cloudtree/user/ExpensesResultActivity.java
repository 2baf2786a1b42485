/*
 * Shows the finished top-up's amount and payment method from the launching intent's extras, with
 * the amount followed by " 元". Both texts take the theme color saved in preferences. Creating this
 * screen closes every activity registered as a pay activity.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.ManageActivity;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.TopBar;

public class ExpensesResultActivity extends Activity {
	// View
	private TextView tvFee;
	private TextView tvType;

	// Data
	private String totalFee;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expenses_result);
		initActivity();
		// Runs after initActivity, so this screen is built before the payment screens registered
		// with addPayActivity are closed.
		ManageActivity.getInstance().Payexit(); // 退出所有pay类的activity
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Needs the launching intent to carry extras; without them getExtras returns null and this
		// line throws.
		totalFee = getIntent().getExtras().getString(CST.TOTAL_FEE);
		type = getIntent().getExtras().getString(CST.TOTAL_FEE_TYPE);
	}

	private void initActivity() {
		TopBar.back(this);
		TopBar.setTitle(this, "充值完成");

		initData();

		// The stored value is a color resource id, defaulting to background_blue, which getColor
		// later resolves.
		int color = new SharePreferenceUtil(this).getPreferences(CST.COLOR)
				.getInt(CST.COLOR_VALUE, R.color.background_blue);
		tvFee = (TextView) findViewById(R.id.tv_total_fee);
		tvType = (TextView) findViewById(R.id.tv_fee_type);

		tvFee.setText(totalFee + " 元");
		tvType.setText(type);

		tvFee.setTextColor(getResources().getColor(color));
		tvType.setTextColor(getResources().getColor(color));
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
