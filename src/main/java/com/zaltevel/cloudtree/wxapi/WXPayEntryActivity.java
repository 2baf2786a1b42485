/*
 * Hands each incoming intent, from both the first launch and any later relaunch, to the WeChat API
 * object, which calls back into onReq or onResp on this same activity. onResp is the only callback
 * with logic. It reads the two static flags that the paying screens set before a payment, then
 * resets them. The layout offers only a result text and a button that closes the screen.
 */
package com.zaltevel.cloudtree.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.counselor.ConsultExpensesPayActivity;
import com.zaltevel.cloudtree.reward.RewardPayActivity;
import com.zaltevel.cloudtree.user.ExpensesActivity;
import com.zaltevel.cloudtree.user.MyAccountActivity;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果
 * Started by WeChat with the pay result. A paid result finishes what the paying screen left in its
 * statics: a reward (RewardPayActivity.isReward), a consult order (ConsultExpensesPayActivity.isCharge),
 * otherwise a recharge (ExpensesActivity.wxPayMoney). Any other result leaves the order unpaid and
 * says so.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private TextView tv_pay_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay_entry);
		tv_pay_result = (TextView) findViewById(R.id.tv_pay_result);
		Button bt_pay_result = (Button) findViewById(R.id.bt_pay_result);
		bt_pay_result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The API object is built once here and reused by onNewIntent, so it must exist before the
		// first handleIntent call.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls see the newest launch rather
		// than the first.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.LogE("WXPay errCode-->", resp.errCode + "");
		// Responses other than pay results return early, and the static flags are left untouched.
		if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
			return;
		}
		boolean isReward = RewardPayActivity.isReward;
		boolean isCharge = ConsultExpensesPayActivity.isCharge;
		// Both flags are cleared before the result is checked, so a failed or cancelled payment
		// cannot leave a stale flag for the next payment.
		RewardPayActivity.isReward = false;
		ConsultExpensesPayActivity.isCharge = false;
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			if (isReward) {
				RewardPayActivity.startReward(this);
			} else if (isCharge) {
				ConsultExpensesPayActivity.startPay(this);
			} else {
				// The refresh flag is set before reporting the recharge.
				MyAccountActivity.isReflesh = true;
				UserApi.paySuccess(this, ExpensesActivity.wxPayMoney, "微信支付");
			}
		} else {
			tv_pay_result.setText("支付未完成，订单未支付");
		}
	}
}
