/*
 * Shows a reward payment screen that pays a fixed reward from account balance, Alipay, WeChat Pay,
 * or balance plus one of the two third-party methods. Launch data arrives through start and is
 * copied into static fields by getIntentData. The balance fetched in onCreate sets the default
 * checkboxes and decides whether balance alone covers the amount. The confirm button goes through
 * sureReward, either straight to startReward or to a server call that gets an Alipay trade number
 * or a WeChat prepay id. An Alipay success calls startReward, which posts the reward from the
 * static fields and closes the screen.
 */
package com.zaltevel.cloudtree.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.pay.alipay.AliPay;
import com.zaltevel.cloudtree.pay.alipay.PayResult;
import com.zaltevel.cloudtree.pay.wxpay.WxPay;
import com.zaltevel.cloudtree.pay.wxpay.WxPrePayBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.ManageActivity;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 打赏支付页面
 */
public class RewardPayActivity extends Activity implements View.OnClickListener {
	private LinearLayout mLt_sure;
	private TextView mTv_reward_money, mTv_reward_way, mTv_account_money,
			mTv_account, mTv_alipay,mTv_weixin_pay;
	/**
	 * reward_money and reward_type are static so the static startReward can read them; ALI_PAY is
	 * the value sent as the pay type to the trade-number endpoint.
	 */
	private static int reward_money, reward_type,ALI_PAY=1,WECHAT_PAY=2;
	/**
	 * Shared static state read by startReward; SessionId is filled in initView and the rest in
	 * getIntentData, so both must run before any reward request.
	 */
	private static String ucode, reward_id, SessionId, whisper_content;
	private CheckBox mCb_my_account_pay, mCb_alipy;
	/**
	 * Set only in the WeChat prepay callback, just before the payment request is sent; public so
	 * other classes can read the amount and trade number after WeChat returns.
	 */
	public static String wxPayMoney="",out_trade_no="";
	public static boolean isReward=false;
	private Button mBt_sure;
	/**
	 * Stays false until the balance response arrives, so before then sureReward treats the balance
	 * as short.
	 */
	private boolean balanceIsEnough = false;
	private float mBalance=0;
	private String prepayID="";
	private CheckBox mCb_weixin_pay;
	/** 账户余额支付*/
	private RelativeLayout mRlt_account_pay;
	/** 支付宝支付*/
	private RelativeLayout mRlt_alipay;
	/** 微信支付*/
	private RelativeLayout mRlt_weixin_pay;
	private ImageView mImg_account_pay;
	private ImageView mImg_alipay;
	private ImageView mImg_weixin_pay;
	
	/**
	 * Packs the reward details into extras read back by getIntentData; SINGLE_TOP makes Android
	 * reuse an instance already on top of the stack rather than create another.
	 */
	public static void start(Context act, String u_code,int reward_money,int reward_type,String reward_id, String whisper_content) {
		Intent intent = new Intent();
		intent.putExtra(CST.UCODE, u_code);
		intent.putExtra(CST.REWARD_MONEY,reward_money);
		intent.putExtra(CST.JSON_REWARD_TYPE,reward_type);
		intent.putExtra(CST.JSON_REWARD_ID,reward_id);
		intent.putExtra(CST.WISHED_CONTENT, whisper_content);
		intent.setClass(act, RewardPayActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		act.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_pay);
		// Intent data is read before initView, which prints reward_money, and initView runs before
		// getBalanceMoney because it loads the SessionId the balance request sends.
		getIntentData();
		initView();
		getBalanceMoney();
		TopBar.setTitle(this, "打赏");
		TopBar.back(this);
		// Registered with ManageActivity, whose Payexit is called after a successful reward.
		ManageActivity.getInstance().addPayActivity(this);
	}

	/**
	 * 获取intent传递的值
	 */
	private void getIntentData() {
		// A missing extra leaves money at 0 and type at -1.
		reward_money = getIntent().getIntExtra(CST.REWARD_MONEY, 0);
		ucode = getIntent().getStringExtra(CST.UCODE);
		reward_type = getIntent().getIntExtra(CST.JSON_REWARD_TYPE, -1);
		reward_id = getIntent().getStringExtra(CST.JSON_REWARD_ID);
		whisper_content=getIntent().getStringExtra(CST.WISHED_CONTENT);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	private void initView() {
		mTv_reward_money = (TextView) findViewById(R.id.tv_reward_money);
		mTv_reward_way = (TextView) findViewById(R.id.tv_reward_way);
		mRlt_account_pay = (RelativeLayout) findViewById(R.id.rlt_account_pay);
		mImg_account_pay = (ImageView) findViewById(R.id.img_account_pay);
		mTv_account = (TextView) findViewById(R.id.tv_account);
		mTv_account_money = (TextView) findViewById(R.id.tv_account_money);
		mCb_my_account_pay = (CheckBox) findViewById(R.id.cb_my_account_pay);
		mRlt_alipay = (RelativeLayout) findViewById(R.id.rlt_alipay);
		mImg_alipay = (ImageView) findViewById(R.id.img_alipay);
		mTv_alipay = (TextView) findViewById(R.id.tv_alipay);
		mCb_alipy = (CheckBox) findViewById(R.id.cb_alipy);
		mRlt_weixin_pay = (RelativeLayout) findViewById(R.id.rlt_weixin_pay);
		mImg_weixin_pay = (ImageView) findViewById(R.id.img_weixin_pay);
		mTv_weixin_pay = (TextView) findViewById(R.id.tv_weixin_pay);
		mCb_weixin_pay = (CheckBox) findViewById(R.id.cb_weixin_pay);

		mLt_sure = (LinearLayout) findViewById(R.id.lt_sure);
		mBt_sure = (Button) findViewById(R.id.bt_sure);

		SessionId = new SharePreferencesUser(this).GetSessionId();
		// All three checkboxes share one listener so it can enforce which methods may be checked
		// together.
		mCb_my_account_pay.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mCb_alipy.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mCb_weixin_pay.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		mTv_reward_money.setText(reward_money + "元");

		mBt_sure.setOnClickListener(this);
		// Tapping a whole row toggles its checkbox in onClick, which in turn triggers
		// mOnCheckedChangeListener.
		mRlt_account_pay.setOnClickListener(this);
		mRlt_alipay.setOnClickListener(this);
		mRlt_weixin_pay.setOnClickListener(this);
	}
	/**判断选择哪种支付方式*/
	private void judgeSelectPayWay(float balance) {
		// Account pay is checked by default; if the balance is short, Alipay is checked too so the
		// rest can be paid there, e.g. balance 6 for reward 10 leaves account and Alipay both
		// checked. This call fires the listener while balanceIsEnough still holds its old value.
		mCb_my_account_pay.setChecked(true);
		mCb_weixin_pay.setChecked(false);
		// Equal counts as enough: balance 10 for reward 10 sets balanceIsEnough true and unchecks
		// Alipay, leaving only account pay.
		if (balance < reward_money) {
			balanceIsEnough=false;
			mCb_alipy.setChecked(true);
		} else {
			balanceIsEnough=true;
			mCb_alipy.setChecked(false);
		}
		StringBuffer sb=new StringBuffer("余额 :");
		sb.append(balance);sb.append("元");
		mTv_account_money.setText(sb.toString());
	}
	
	

	/**
	 * 获取用户账户余额
	 */
	private void getBalanceMoney() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		new WebServiceUtil().getJsonFormNet(this, map, "https://www.pay-host.example/api/member/get_money", true,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						BaseBean basebean = new JSONUtil<BaseBean>()
								.JsonStrToObject(json, BaseBean.class);
						if (null != basebean) {
							// Status 0 marks success; any other status or unparsable JSON keeps
							// the defaults and shows nothing.
							if (0 == basebean.status) {
								judgeSelectPayWay(basebean.money);
								mBalance=basebean.money;
							}
						}
					}
				});
	}

	/**
	 * 确定发起打赏请求
	 */
	private void sureReward() {
		// With enough balance the listener keeps at most one method checked, so the first checked
		// one in this order is used; if none is checked nothing happens.
		if(balanceIsEnough){
			/** 账户余额足够时*/
			if(mCb_my_account_pay.isChecked()){
				startReward(this);
			}else if(mCb_alipy.isChecked()){
				getTradeCode(ALI_PAY,String.valueOf(reward_money));
			}else if(mCb_weixin_pay.isChecked()){
				getPrePayId(String.valueOf(reward_money));
			}	
		}else{
			// With a short balance and account pay checked, only the difference goes to the third
			// party, e.g. reward 10 minus balance 6.0 gives the string "4.0".
			if(mCb_my_account_pay.isChecked()){
				/**账户余额支付申请金额*/
				if(mCb_alipy.isChecked()||mCb_weixin_pay.isChecked()){
					/**申请金额为余额+第三方支付*/
					if(mCb_alipy.isChecked()){
						/**金额为申请金额-余额*/
						getTradeCode(ALI_PAY,String.valueOf(reward_money-mBalance));
					}else if(mCb_weixin_pay.isChecked()){
						getPrePayId(String.valueOf(reward_money-mBalance));
					}
				}else{
					Validate.Toast(this,"余额不足，请选择其他支付方式");
				}
			}else{
				// Without account pay, the third party is asked for the full amount.
				if(mCb_alipy.isChecked()){
					/**第三方支付申请金额*/
					getTradeCode(ALI_PAY,String.valueOf(reward_money));
				}else if(mCb_weixin_pay.isChecked()){
					getPrePayId(String.valueOf(reward_money));
				}else{
					Validate.Toast(this, "请选择支付方式");
				}
			}
		}
	}


	/**
	 * 获取交易流水号
	 */
	private void getTradeCode(final int payType, final String money) {
		// A fresh WebServiceUtil is made so the loading hint set here applies only to this
		// request.
		WebServiceUtil wbs=new WebServiceUtil();
		wbs.loadingHint="正在跳转支付宝";
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, new SharePreferencesUser(this).GetSessionId());
		// payType becomes the type parameter; only ALI_PAY is passed in.
		map.put(CST.JSON_TYPE,new StringBuilder(String.valueOf(payType)).toString());
		wbs.getJsonFormNet(
				this,
				map,
				"https://www.pay-host.example/api/pay/create_pay_id",
				true,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						BaseBean bean = new JSONUtil<BaseBean>().JsonStrToObject(
								json, BaseBean.class);
						if(null!=bean && bean.status == 0){
							// The server's out_trade_no and the requested money go to
							// UserApi.aliPay, whose result comes back through acb.
							UserApi.aliPay(RewardPayActivity.this,bean.out_trade_no, money, acb);
						}
					}
				});
	}
	/**
	 * 获取微信prepayID
	 */
	private void getPrePayId(final String money) {
		WebServiceUtil wbs=new WebServiceUtil();
		wbs.loadingHint="正在跳转微信支付";
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, new SharePreferencesUser(this).GetSessionId());
		map.put(CST.JSON_MONEY,money);
		wbs.getJsonFormNet(
				this,
				map,
				"https://www.pay-host.example/api/pay/unifiedorder",
				true,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						WxPrePayBean wxPreBean = new JSONUtil<WxPrePayBean>().JsonStrToObject(
								json, WxPrePayBean.class);
						if(null!=wxPreBean){
							if(0==wxPreBean.status){
								// These fields are set before sendPayReq so they already hold this
								// payment's values when WeChat reports back; this screen does not
								// itself call startReward for WeChat.
								isReward=true;
								prepayID=wxPreBean.prepay_id;
								wxPayMoney=money;
								out_trade_no=wxPreBean.out_trade_no;
								WxPay wxPay=new WxPay(RewardPayActivity.this,prepayID);	
								wxPay.sendPayReq();
							}
						}
					}
				});
	}
	
	 /**
	  * Only onSuccess goes on to the reward request; a failure shows an error toast and a missing
	  * SDK is only printed.
	  */
	 AliPay.AliPayCallBack acb=new AliPay.AliPayCallBack() {
		
		@Override
		public void onSuccess(PayResult payResult) {
			System.out.println("onSuccess" + payResult.toString());
			// The reward request sends the full reward_money even when Alipay paid only the part
			// above the balance.
			startReward(RewardPayActivity.this);
		}
		
		@Override
		public void onFail(PayResult payResult) {
			ToActivity.showErrorToast(RewardPayActivity.this,"支付失败！");
		}
		
		@Override
		public void noSDK() {
			System.out.println("noSDK");
		}
	};
	

	/**
	 * 开始打赏
	 */
	public static void startReward(final Context context) {
		// Static so it runs without an instance; it sends the session, ucode, reward type, id,
		// money and message held in the static fields from the latest getIntentData and initView.
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		map.put(CST.JSON_UCODE, ucode);
		map.put(CST.JSON_REWARD_TYPE,new StringBuilder(String.valueOf(reward_type)).toString());
		map.put(CST.JSON_REWARD_ID,reward_id);
		map.put(CST.JSON_MONEY,new StringBuilder(String.valueOf(reward_money)).toString());
		map.put(CST.JSON_BRIEF, whisper_content);
		new WebServiceUtil().getJsonFormNet(context, map, "https://www.pay-host.example/api/main/reward", true,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						LogUtil.LogE("json--->",new StringBuilder(String.valueOf(json)).toString());
						BaseBean basebean = new JSONUtil<BaseBean>()
								.JsonStrToObject(json, BaseBean.class);
						if (null != basebean) {
							if (0 == basebean.status) {
								Validate.Toast(context, "打赏成功");
								if(RewardActivity.rewardCallBackListener!=null){
									// Notifies RewardActivity's listener, when one is set, with
									// success and the amount as text.
									RewardActivity.rewardCallBackListener.rewardResult(true, String.valueOf(reward_money));
								}
								((Activity)context).finish();
								ManageActivity.getInstance().Payexit();

							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Each row case flips its checkbox, and the resulting change runs through
		// mOnCheckedChangeListener.
		switch (v.getId()) {
		case R.id.bt_sure:
			sureReward();
			break;
		case R.id.rlt_alipay:
			if(mCb_alipy.isChecked()){
				mCb_alipy.setChecked(false);
			}else{
				mCb_alipy.setChecked(true);
			}
			break;
		case R.id.rlt_weixin_pay:
			if(mCb_weixin_pay.isChecked()){
				mCb_weixin_pay.setChecked(false);
			}else{
				mCb_weixin_pay.setChecked(true);
			}
			break;
		case R.id.rlt_account_pay:
			if(mCb_my_account_pay.isChecked()){
				mCb_my_account_pay.setChecked(false);
			}else{
				mCb_my_account_pay.setChecked(true);
			}
			
			break;
		}
	}
	
	

	/**
	 * Alipay and WeChat exclude each other; when the balance covers the reward, checking any one
	 * method unchecks the other two, while a short balance lets account pay stay checked next to
	 * one third-party method. Each setChecked here re-enters this listener only when the state
	 * actually changes.
	 */
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.cb_alipy:
				if(isChecked){
					if(mCb_weixin_pay.isChecked()){
						mCb_weixin_pay.setChecked(false);
					}
					// With enough balance account pay is cleared too, so Alipay becomes the only
					// method.
					if(balanceIsEnough){
						mCb_weixin_pay.setChecked(false);
						mCb_my_account_pay.setChecked(false);
					}
				}
				
				break;
			case R.id.cb_weixin_pay:
				if(isChecked){
					if(mCb_alipy.isChecked()){
						mCb_alipy.setChecked(false);
					}
					if(balanceIsEnough){
						mCb_alipy.setChecked(false);
						mCb_my_account_pay.setChecked(false);
					}
				}
				break;
			case R.id.cb_my_account_pay:
				// Unchecking account pay never clears the others; checking it clears both only
				// when the balance suffices.
				if(balanceIsEnough&&isChecked){
					mCb_alipy.setChecked(false);
					mCb_weixin_pay.setChecked(false);
				}
				break;
			}
		}
	};
}
