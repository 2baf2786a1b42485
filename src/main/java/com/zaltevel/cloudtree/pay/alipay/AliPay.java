package com.zaltevel.cloudtree.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * Pays an order through Alipay and hands the answer to an AliPayCallBack on the main thread:
 * onSuccess only for resultStatus 9000, onFail otherwise, noSDK when there is no Activity for
 * Alipay to run in. The project holds no merchant id or signing key, so the order carries only its
 * own fields.
 */
public class AliPay {
	private Context context;

	public AliPay(Context context) {
		this.context = context;
	}

	public void pay(String outTradeNo, String subject, String body, String price, final AliPayCallBack callBack) {
		if (!(context instanceof Activity)) {
			callBack.noSDK();
			return;
		}
		final String orderInfo = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + price + "\"";
		final Handler handler = new Handler(Looper.getMainLooper());
		// PayTask.pay blocks until Alipay answers, so it runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PayResult payResult = new PayResult(new PayTask((Activity) context).pay(orderInfo));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if ("9000".equals(payResult.getResultStatus())) {
							callBack.onSuccess(payResult);
						} else {
							callBack.onFail(payResult);
						}
					}
				});
			}
		}).start();
	}

	public interface AliPayCallBack {
		public void onSuccess(PayResult payResult);

		public void onFail(PayResult payResult);

		public void noSDK();
	}
}
