package com.zaltevel.cloudtree.pay.wxpay;

import java.util.UUID;

import android.content.Context;
import android.widget.Toast;

import com.zaltevel.cloudtree.share.CONSTANT;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Hands a server-prepared order (prepay id) to WeChat Pay; WeChat reports the result to
 * wxapi.WXPayEntryActivity. The project holds no merchant id or signing key, so those fields stay
 * empty.
 */
public class WxPay {
	private Context context;
	private String prepayId;

	public WxPay(Context context, String prepayId) {
		this.context = context;
		this.prepayId = prepayId;
	}

	public void sendPayReq() {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(CONSTANT.WX_APP_ID);
		PayReq req = new PayReq();
		req.appId = CONSTANT.WX_APP_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		if (!api.sendReq(req)) {
			Toast.makeText(context, "未安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
		}
	}
}
