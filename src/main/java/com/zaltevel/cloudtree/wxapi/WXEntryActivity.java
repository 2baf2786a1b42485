/*
 * An activity that receives results from the WeChat SDK: onCreate and onNewIntent hand the intent
 * to the IWXAPI, which calls back onReq or onResp. onResp treats type 2 as a share and type 1 as
 * an auth request. A successful share shows a toast, and a successful auth with a non-empty code
 * passes the code to the static listener. Both of these types always finish the activity, while
 * responses of any other type leave it open.
 */
package com.zaltevel.cloudtree.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.Validate;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	private static final String TAG = "WXPayEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this new intent rather than the one that
		// first started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	public interface WeixinCodeListener {
		public void getcode(String code);
	}
	
	/**
	 * Because the field is static, a listener set through any instance is shared by all of them.
	 * It must be set before a successful auth response arrives.
	 */
	public static WeixinCodeListener getCodeListener;

	public void setWeixinCodeListener(WeixinCodeListener listener) {
		getCodeListener = listener;
	}

	@Override
	public void onResp(BaseResp arg0) {
		// 2: send message (share), 1: auth
		if (arg0.getType() == 2) {
			LogUtil.LogE("arg0.getType()-->", arg0.getType() + "");
			LogUtil.LogE("arg0.errcode-->", arg0.errCode + "");
			if (arg0.errCode == BaseResp.ErrCode.ERR_OK) {
				Validate.Toast(WXEntryActivity.this, "分享成功");
				finish();
			} else {
				finish();
			}
		} else if (arg0.getType() == 1) {
			if (arg0.errCode == BaseResp.ErrCode.ERR_OK) {
				// A type 1 response is treated as a SendAuth.Resp so that its code can be read.
				String code = ((SendAuth.Resp) arg0).code;
				if (!TextUtils.isEmpty(code)) {
					getCodeListener.getcode(code);
					finish();
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
	}
}
