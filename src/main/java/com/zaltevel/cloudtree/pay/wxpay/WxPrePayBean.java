package com.zaltevel.cloudtree.pay.wxpay;

import com.zaltevel.cloudtree.bean.BaseBean;

/**
 * The server's WeChat Pay order (api/pay/unifiedorder): status, out_trade_no and prepay_id.
 */
public class WxPrePayBean extends BaseBean {
	public String prepay_id;
}
