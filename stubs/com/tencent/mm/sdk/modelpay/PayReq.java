// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq: a WeChat Pay request for an
// order the merchant's server prepared (prepayId).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}
