// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (a billing service): no Alipay is
// reachable here, so every order answers unpaid: resultStatus 4000 (payment failed). Like the SDK's,
// pay blocks, so it is called off the main thread.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		return "resultStatus={4000};memo={订单支付失败};result={}";
	}
}
