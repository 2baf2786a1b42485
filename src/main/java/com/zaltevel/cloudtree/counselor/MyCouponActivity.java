/*
 * Lists the user's coupons in two lists, usable and past, both filled from a single request.
 * onCreate sets up the views and calls getUseCoupon. Its callback refills the two backing lists,
 * toggles the empty hint and rebuilds both adapters. The top-right icon opens the exchange screen,
 * and a return with result CST.ExchangeCoupon triggers the request again.
 */
package com.zaltevel.cloudtree.counselor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.PastCouponAdapter;
import com.zaltevel.cloudtree.adapter.SelectCouponAdapter;
import com.zaltevel.cloudtree.bean.MyCoupon;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.ExchangeCouponActivity;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠券
 * 
 */
public class MyCouponActivity extends Activity{
	private String SessionId;
	private ListView lv_use_coupon;
	private ListView lv_past_coupon;
	private SelectCouponAdapter uAdapter;
	private PastCouponAdapter pAdapter;
	private MyCoupon myCoupon;
	private List<MyCoupon.UseCoupon> useCoList = new ArrayList<MyCoupon.UseCoupon>();
	private List<MyCoupon.PastCoupon> pastCoList = new ArrayList<MyCoupon.PastCoupon>();
	private LinearLayout ll_hint;
	private TextView tv_hint;
	
	
	private ImageView menu_top_right;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activty_my_coupon);
		// An empty session id is left out of the request parameters, not sent.
		SessionId = new SharePreferencesUser(this).GetSessionId();
		initTop();
		initView();
		getUseCoupon();
	}
	
	private void initTop(){
		TopBar.back(this);
		TopBar.setTitle(this, "优惠券");
		menu_top_right = (ImageView) findViewById(R.id.img_menu_top_right);
		menu_top_right.setVisibility(View.VISIBLE);
		menu_top_right.setImageResource(R.drawable.icon_publish);
		menu_top_right.setOnClickListener(mClickListener);
	}
	
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(MyCouponActivity.this, ExchangeCouponActivity.class);
			// Request code 0 is the one matched in onActivityResult.
			startActivityForResult(intent, 0);
			
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as backing out of the exchange screen, leaves the lists as they
		// are.
		if(requestCode ==0 && resultCode == CST.ExchangeCoupon){
			getUseCoupon();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initView(){
		lv_use_coupon = (ListView) findViewById(R.id.lv_use_coupon);
		lv_past_coupon = (ListView) findViewById(R.id.lv_past_coupon);
		ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
	}
	
	private void setUseView(){
		uAdapter = new SelectCouponAdapter(this, useCoList);
		lv_use_coupon.setAdapter(uAdapter);
		uAdapter.notifyDataSetChanged();
	}
	
	private void setPastView(){
		pAdapter = new PastCouponAdapter(this, pastCoList);
		lv_past_coupon.setAdapter(pAdapter);
		pAdapter.notifyDataSetChanged();
	}
	
	private void getUseCoupon(){
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(SessionId))
			map.put(CST.JSON_SESSIONID, SessionId);
		new WebServiceUtil().getJsonFormNet(MyCouponActivity.this, map, "https://www.app-server.example/api/my/coupon",
				true, new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						myCoupon = new JSONUtil<MyCoupon>().JsonStrToObject(json, MyCoupon.class);
						if (myCoupon != null) {
							if (myCoupon.status == 0) {
								// The lists are cleared before refilling, so a refresh after an
								// exchange does not duplicate entries.
								if(useCoList !=null){
									useCoList.clear();
								}
								if(myCoupon.use_list != null){
									useCoList.addAll(myCoupon.use_list);
								}
								if(pastCoList != null){
									pastCoList.clear();
								}
								if(myCoupon.past_list != null){
									pastCoList.addAll(myCoupon.past_list);
								}
								// The hint shows when both lists are null or empty. If both are
								// null, the hint's visibility is left unchanged.
								if(myCoupon.use_list !=null || myCoupon.past_list !=null){
									if((myCoupon.use_list == null || myCoupon.use_list.size()<=0)
											&& (myCoupon.past_list == null || myCoupon.past_list.size()<=0)){
										ll_hint.setVisibility(View.VISIBLE);
									}else{
										ll_hint.setVisibility(View.GONE);	
									}
								}
							} else {
								ll_hint.setVisibility(View.VISIBLE);
							}
						}else{
							ll_hint.setVisibility(View.VISIBLE);
						}
						// Adapters are rebuilt even on a failed response, and since the lists are
						// cleared only on success, the previous contents stay on screen.
						setUseView();
						setPastView();
					}
		});
	}
}
