/*
 * Redeems a coupon code typed by the user. A tap on the exchange button posts the code to the
 * server, adding the stored session id when one exists. On status 0 it toasts success, returns
 * result code CST.ExchangeCoupon to the launching activity and closes. Any other status shows the
 * server message through ToActivity.showErrorToast.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.MyCoupon;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

public class ExchangeCouponActivity extends Activity implements View.OnClickListener {
	private EditText et_input;
	private LinearLayout ll_exchange;
	private Button btn_exchange;
	private Drawable mDrawable;
	private int colorValue;
	/**
	 * Read once in onCreate. When it is empty, exchange sends no session entry at all.
	 */
	private String SessionId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.exchange_coupon_layout);
		SharePreferencesUser sp = new SharePreferencesUser(this);
		SessionId=sp.GetSessionId();
		colorValue = R.color.background_green;
		// The drawable is built before initView, which applies it as the background of the
		// exchange area.
		mDrawable = Validate.SetDrawable(ExchangeCouponActivity.this, colorValue, 10);
		initTop();
		initView();
	}
	
	private void initTop() {
		TopBar.back(this);
		TopBar.setTitle(this, "兑换优惠券");
	}
	
	private void initView(){
		et_input=(EditText)findViewById(R.id.et_input);
		ll_exchange=(LinearLayout)findViewById(R.id.ll_exchange);
		ll_exchange.setBackgroundDrawable(mDrawable);
		btn_exchange=(Button)findViewById(R.id.btn_exchange);
		btn_exchange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click runs exchange without checking the view. This works because btn_exchange is
		// the only view registered with this listener.
		exchange();
	}

	private void exchange() {
		String cn=et_input.getText().toString();
		Map<String, String> params=new HashMap<String,String>();
		if(!TextUtils.isEmpty(SessionId)){
			params.put(CST.JSON_SESSIONID, SessionId);
		}
		// The code is sent exactly as typed, and the server decides whether an empty or unknown
		// code is valid.
		params.put(CST.JSON_SN, cn);
		new WebServiceUtil().getJsonFormNet(this, params, "https://www.service.example/api/main/exchange", true, new WebServiceUtil.HttpCallBack() {
			@Override
			public void callback(String json) {
				MyCoupon.ExchangeCoupon exchangeCoupon = new JSONUtil().JsonStrToObject(json, MyCoupon.ExchangeCoupon.class);
				// A null parse result produces no message and keeps the screen open.
				if (exchangeCoupon != null){
					if(exchangeCoupon.status == 0){
						Validate.Toast(ExchangeCouponActivity.this, "兑换成功");
						// setResult comes before finish so the launching activity receives this
						// result code.
						ExchangeCouponActivity.this.setResult(CST.ExchangeCoupon);
						ExchangeCouponActivity.this.finish();
					}else {
						ToActivity.showErrorToast(ExchangeCouponActivity.this,exchangeCoupon.msg);
					}
				}
								
			}
		});
	}
}
