/*
 * Shows a low-balance notice whose wording depends on an int "type" extra, then offers a confirm
 * button that opens ExpensesActivity and a cancel button that finishes. onCreate calls GetType
 * before initActivity, because initActivity reads the colorValue, drawable, type and reserve_money
 * that GetType fills in.
 */
package com.zaltevel.cloudtree.counselor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.ExpensesActivity;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;

public class BalanceLackActivity extends Activity implements View.OnClickListener {

	private Button bt_sure, bt_cancel;
	private TextView tv_tip, tv_explain;
	private LinearLayout lt_sure;
	private Drawable drawable;
	private int colorValue;
	/**
	 * type picks the message branch, and reserve_money is shown only in the type 2 text.
	 */
	private int type, reserve_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_lack);
		GetType();
		initActivity();
	}

	private void GetType() {
		colorValue = R.color.background_green;
		// The confirm bar's background is built from the same green resource that colors the top
		// bar and the cancel text.
		drawable = Validate.SetDrawable(this, colorValue, 10);
		Intent i = getIntent();
		// A missing type defaults to 3, which matches no branch in initActivity, so the layout's
		// own text stays. A missing reserve_money defaults to 20, which the type 2 text would show
		// as "…预约金20元。".
		type = i.getIntExtra(CST.JSON_TYPE, 3);
		reserve_money = i.getIntExtra(CST.RESERVE_MONEY, 20);
	}

	@Override
	protected void onPause() {
		// The UserApi hook runs before super.onPause here, and its onResume counterpart runs
		// before super.onResume.
		UserApi.setUmengStaticOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		UserApi.setUmengStaticOnResume(this);
		super.onResume();
	}

	private void initActivity() {
		TopBar.back(this);
		TopBar.setTitle(this, "提示信息");
		TopBar.setbackgroundColor(this, colorValue);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		lt_sure = (LinearLayout) findViewById(R.id.lt_sure);
		bt_sure = (Button) findViewById(R.id.bt_sure);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		lt_sure.setBackgroundDrawable(drawable);
		tv_explain = (TextView) findViewById(R.id.tv_explain);
		// getColor turns the resource id into an actual color value, since colorValue holds only
		// the id.
		bt_cancel.setTextColor(getResources().getColor(colorValue));
		bt_sure.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		// Types 0 and 2 share the booking tip and type 1 uses the call tip. Types 0 and 1 share
		// the five-minute explanation, while type 2 states the deposit amount.
		if (type == 0) {
			tv_tip.setText("您的余额不足,不支持本次预约 !");
			tv_explain.setText("为了确保心理咨询顺利开展并获得良好效果，每次咨询至少5分钟以上。");
		} else if (type == 1) {
			tv_tip.setText("您的余额不足,不支持通话 !");
			tv_explain.setText("为了确保心理咨询顺利开展并获得良好效果，每次咨询至少5分钟以上。");
		} else if (type == 2) {
			tv_tip.setText("您的余额不足,不支持本次预约 !");
			tv_explain.setText("为了确保心理咨询顺利开展并获得良好效果，预约见面咨询需收取预约金"
					+ String.valueOf(reserve_money) + "元。");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			ToActivity.startActivity(this, ExpensesActivity.class, true);
			break;
		case R.id.bt_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
