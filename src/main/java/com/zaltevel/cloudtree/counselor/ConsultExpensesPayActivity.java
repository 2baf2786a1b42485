/*
 * Checkout screen for a counselor consultation order. It reads the order details from the
 * launching intent into static fields, loads the account balance to preselect payment methods, and
 * lets the user apply a coupon chosen from a dialog filled from the server. On confirm it either
 * submits the order directly, or first gets an Alipay trade code or a WeChat prepay id and pays
 * the remainder outside the app. startPay is static and reads only static fields, so the Alipay
 * callback can run it after payment. onCreate must call getIntentData, then initView, then
 * getBalanceMoney, because each step uses values set by the one before.
 */
package com.zaltevel.cloudtree.counselor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.SelectCouponAdapter;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.bean.MyCoupon;
import com.zaltevel.cloudtree.pay.alipay.AliPay;
import com.zaltevel.cloudtree.pay.alipay.PayResult;
import com.zaltevel.cloudtree.pay.wxpay.WxPay;
import com.zaltevel.cloudtree.pay.wxpay.WxPrePayBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.advisory.AdvisoryWholeFragment;
import com.zaltevel.cloudtree.utils.DateUtil;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.ManageActivity;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ConsultExpensesPayActivity extends Activity implements
		View.OnClickListener {

	/** 支付方式 --- 支付宝 */
	private static int ALI_PAY = 1; 
	/** 支付方式 --- 微信支付 */
	private static int WECHAT_PAY = 2;
	/** 充值金额*/
	public static String wxPayMoney = "";	
	/** 充值 交易编码 */
	public static String out_trade_no = "";
	
	/** 从微信支付返回 是否反馈到 钱包*/
	public static boolean isCharge = false;	
	/**
	 * Server-reported balance, stored by getBalanceMoney and reused whenever a coupon change
	 * re-runs judgeSelectPayWay; it stays 0 until that response arrives.
	 */
	private float mBalance = 0f;
	
	private String prepayID = ""; // 针对微信支付
	/**
	 * These order fields are static so the static startPay can read them without an instance. Each
	 * onCreate overwrites them through getIntentData, and SessionId is set in initView.
	 */
	private static int pay_money;// 充值金额
	private static int pay_type; // 支付的方式类型
	private static int buy_length;
	private static String brief;
	private static String reward_id;
	private static String reserve_time; //预约时间
	private static String ucode; // 将要打赏的uid
	private static String SessionId; // 用户Id
	private static String whisper_content; // 私信内容
	private static String CounselorHeadPic; //导师头像

	private TextView mTv_reward_money; // 打赏的面额
	private RelativeLayout mRlt_account_pay;
	private TextView mTv_account_money;
	private RelativeLayout mRlt_alipay;

	private CheckBox mCb_my_account_pay;
	private CheckBox mCb_alipy;
	private RelativeLayout mRlt_weixin_pay;
	private CheckBox mCb_weixin_pay;
	private Button mBt_sure; // 打赏用户

	private TextView tv_voucher_num; //用户优惠卷个数
	private RelativeLayout mRlt_voucher; //优惠卷
	private TextView mTv_voucher;
	private ImageView mImg_arrow_right;
	private TextView mTv_voucher_explain; //优惠卷使用说明
	private RelativeLayout mRlt_explain; //支付说明
	private TextView tv_explain;
	private Dialog coupondialog; //优惠卷列表
	private TextView menu_top_title;
	private ImageView menu_top_left;
	private ListView lv_discount_coupon;
	private LinearLayout ll_hint;
	private ImageView img_hint;
	private TextView tv_hint;
	private CheckBox cb_unable;
	
	
	/**
	 * Written only by judgeSelectPayWay: true when the balance covers NeedPayMoney. While false,
	 * the checkbox listener lets the account box combine with one third-party method.
	 */
	private boolean balanceIsEnough = false;
	private MyCoupon myCoupon;
	/**
	 * Face value of the chosen coupon, where 0 means no coupon. It is subtracted from pay_money in
	 * every amount calculation.
	 */
	private float voucher_money = 0f; //优惠卷使用的面额
	private List<MyCoupon.UseCoupon> couponList = new ArrayList<MyCoupon.UseCoupon>(); //可用优惠卷列表
	private int selectPosition = -1;
	private SelectCouponAdapter couponAdapter;
	/**
	 * Id of the chosen coupon, where -1 means none; startPay sends an empty string in that case.
	 * It is static so startPay can send it, and onDestroy resets it.
	 */
	private static int coupon_id = -1;
	/**
	 * Mirrors the coupon dialog's opt-out checkbox; the coupon is only cleared when the dialog is
	 * closed by its back arrow.
	 */
	private static boolean unable = false; //是否使用优惠卷

	/**
	 * 启动此页面
	 * 
	 * @param context
	 * @param counselorId
	 * 			--- 将要打赏的诚友ucode  Key：CST.UCODE
	 * @param CounselorHeadPic
	 * 			--- 导师头像    Key：CST.JSON_HEADIMGURL
	 * @param pay_money
	 *           	--- 支付的金额    Key：CST.PAY_MONEY
	 * @param pay_type
	 * 			--- 付款类型    Key：CST.PAY_MONEY_TYPE 
	 * 			--- 立即购买为1  预约购买为2   面谈购买为3
	 * @param Buy_length
	 * 			--- 购买使用的时长       Key：CST.JSON_BUY_TIME
	 * @param reserve_time 
	 * 			--- 预约时间          Key：  CST.RESERVATION_TIME
	 * @param brief
	 * 			---咨询目的及自己的 简要说明     Key： CST.JSON_BRIEF 
	 */
	public static void start(Context context, String counselorId,String CounselorHeadPic,int pay_money,
			int pay_type,int Buy_length,String reserve_time,String brief) {
		// Each argument goes under the CST key that getIntentData reads back. With
		// FLAG_ACTIVITY_SINGLE_TOP, an instance already on top is reused, so onCreate and
		// getIntentData do not run again for it.
		Intent intent = new Intent();
		intent.putExtra(CST.UCODE, counselorId);
		intent.putExtra(CST.PAY_MONEY, pay_money);
		intent.putExtra(CST.PAY_MONEY_TYPE, pay_type);
		intent.putExtra(CST.JSON_BRIEF, brief);
		intent.putExtra(CST.JSON_BUY_TIME, Buy_length);
		intent.putExtra(CST.RESERVATION_TIME, reserve_time);
		intent.putExtra(CST.JSON_HEADIMGURL, CounselorHeadPic);
		intent.setClass(context, ConsultExpensesPayActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_pay);
		// initView prints pay_money and picks the tip text from pay_type, so the intent must be
		// read first. getBalanceMoney sends SessionId, which initView loads.
		getIntentData();
		initView();
		getBalanceMoney();
		TopBar.setTitle(this, "支付");
		TopBar.back(this);
		ManageActivity.getInstance().addPayActivity(this);
	}

	private void getIntentData() {
		// A missing amount becomes 0 and a missing type becomes -1. Type -1 hides the tip in
		// initView and matches no case in startPay's switch.
		pay_money = getIntent().getIntExtra(CST.PAY_MONEY, 0);
		ucode = getIntent().getStringExtra(CST.UCODE);
		pay_type = getIntent().getIntExtra(CST.PAY_MONEY_TYPE, -1);
		brief = getIntent().getStringExtra(CST.JSON_BRIEF);
		buy_length = getIntent().getIntExtra(CST.JSON_BUY_TIME, 0);
		reserve_time = getIntent().getStringExtra(CST.RESERVATION_TIME);
		CounselorHeadPic = getIntent().getStringExtra(CST.JSON_HEADIMGURL);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the coupon id is cleared, so the next checkout starts without a coupon; the other
		// static order fields keep their values until the next getIntentData.
		coupon_id = -1;
	}

	private void initView() {
		mTv_reward_money = (TextView) findViewById(R.id.tv_reward_money);
		mRlt_account_pay = (RelativeLayout) findViewById(R.id.rlt_account_pay);
		mTv_account_money = (TextView) findViewById(R.id.tv_account_money);
		mCb_my_account_pay = (CheckBox) findViewById(R.id.cb_my_account_pay);
		mRlt_alipay = (RelativeLayout) findViewById(R.id.rlt_alipay);
		mCb_alipy = (CheckBox) findViewById(R.id.cb_alipy);
		mRlt_weixin_pay = (RelativeLayout) findViewById(R.id.rlt_weixin_pay);
		mCb_weixin_pay = (CheckBox) findViewById(R.id.cb_weixin_pay);
		mBt_sure = (Button) findViewById(R.id.bt_sure);
		tv_voucher_num = (TextView) findViewById(R.id.tv_voucher_num);

		mRlt_voucher = (RelativeLayout) findViewById(R.id.rlt_voucher);
		mTv_voucher = (TextView) findViewById(R.id.tv_voucher);
		mImg_arrow_right = (ImageView) findViewById(R.id.img_arrow_right);
		mTv_voucher_explain = (TextView) findViewById(R.id.tv_voucher_explain);
		mRlt_explain = (RelativeLayout) findViewById(R.id.rlt_explain);
		tv_explain = (TextView) findViewById(R.id.tv_explain);

		TextView tv_moemy_key = (TextView) findViewById(R.id.tv_moemy_key);
		tv_moemy_key.setText("金额");

		// Session id used by the balance, coupon and order requests.
		SessionId = new SharePreferencesUser(this).GetSessionId();
		// 选择监听
		mCb_my_account_pay.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mCb_alipy.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mCb_weixin_pay.setOnCheckedChangeListener(mOnCheckedChangeListener);

		mTv_reward_money.setText(new StringBuilder()
				.append(pay_money).append("元")
				.toString());
		//确定
		mBt_sure.setOnClickListener(this);
		//账户支付
		mRlt_account_pay.setOnClickListener(this);
		//支付宝
		mRlt_alipay.setOnClickListener(this);
		//微信
		mRlt_weixin_pay.setOnClickListener(this);
		//优惠券
		mRlt_voucher.setVisibility(View.VISIBLE);
		//支付说明
		mRlt_explain.setVisibility(View.VISIBLE);
		mRlt_voucher.setOnClickListener(this);
		
		// Types 1, 2 and 3 are immediate, reservation and meeting purchases; any other value hides
		// the explanation text.
		if(pay_type == 1){
			tv_explain.setText(getResources().getString(R.string.immediately_tip));
		}else if(pay_type == 2){
			tv_explain.setText(getResources().getString(R.string.reservation_tip));
		}else if(pay_type == 3){
			tv_explain.setText(getResources().getString(R.string.meet_tip));
		}else{
			tv_explain.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据余额  选择付款方式
	 */
	private void judgeSelectPayWay(float balance) {
		// Checking the account box fires the shared listener while balanceIsEnough still holds its
		// old value; the new value is set only afterwards. Example: a balance of 30 against 50 due
		// with no coupon leaves the account and Alipay boxes both checked, a split payment. A
		// balance of 60 leaves only the account box checked.
		mCb_my_account_pay.setChecked(true);
		mCb_weixin_pay.setChecked(false);
		if (balance < NeedPayMoney(pay_money, voucher_money)) { // 余额不足选择，支付宝支付
			balanceIsEnough = false;
			mCb_alipy.setChecked(true);
		} else { // 余额充足  使用余额支付
			balanceIsEnough = true;
			mCb_alipy.setChecked(false);
		}
		// The balance is shown as the raw float, for example "余额 :30.0元".
		StringBuffer sb = new StringBuffer("余额 :");
		sb.append(balance);
		sb.append("元");
		mTv_account_money.setText(sb.toString());
	}
	
	/**
	 * 显示优惠券列表框
	 */
	@SuppressWarnings("deprecation")
	private Dialog ShowCouponDialog(Activity context) {
		LayoutInflater inflater = context.getLayoutInflater();
		View view = inflater.inflate(R.layout.discount_coupon_list, null);
		coupondialog = new Dialog(context, R.style.dialog_theme);
		// The dialog is sized to the full screen width and the device height from MeasureUtil.
		coupondialog.setContentView(view, new ViewGroup.LayoutParams(context.getWindowManager().getDefaultDisplay().getWidth(),MeasureUtil.getDeviceHeight(this)));
		Window window = coupondialog.getWindow();
		// The dialog views must be bound before getCouponInfo's callback fills them, which is why
		// onClick opens this dialog before requesting coupons.
		initCoupondialog(view);
		// 获取状态栏高度
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// 设置显示动画
		window.setWindowAnimations(R.style.dialog_appear_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The window is offset by the device height, and onWindowAttributesChanged below applies
		// the change together with the slide animation set above.
		wl.y = MeasureUtil.getDeviceHeight(this);

		// 设置显示位置
		coupondialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		coupondialog.setCanceledOnTouchOutside(true);
		coupondialog.show();
		return coupondialog;
	}

	private void initCoupondialog(View view) {
		menu_top_title = (TextView) view.findViewById(R.id.menu_top_title);
		menu_top_left = (ImageView) view.findViewById(R.id.menu_top_left);
		lv_discount_coupon = (ListView) view.findViewById(R.id.lv_discount_coupon);
		ll_hint = (LinearLayout)view.findViewById(R.id.ll_hint);
		img_hint = (ImageView)view.findViewById(R.id.img_hint);
		tv_hint = (TextView)view.findViewById(R.id.tv_hint);
		cb_unable = (CheckBox) view.findViewById(R.id.cb_unable);
        // The opt-out box shares the screen's checkbox listener, where its cb_unable case updates
        // the adapter highlight.
        cb_unable.setOnCheckedChangeListener(mOnCheckedChangeListener);
        
		menu_top_left.setVisibility(View.VISIBLE);
		menu_top_title.setVisibility(View.VISIBLE); 
		// The back arrow goes to onClick's menu_top_left case, which closes the dialog and, when
		// opted out, clears the coupon.
		menu_top_left.setOnClickListener(this); 
		menu_top_title.setText("可用优惠券");

	}
	@SuppressWarnings("unchecked")
	private void getCouponInfo(){
		Map<String, String> map = new HashMap<String, String>();
		// The session key is sent only when a session id is present.
		if (!TextUtils.isEmpty(SessionId)) {
			map.put(CST.JSON_SESSIONID, SessionId);
		}			

		WebServiceUtil WebServiceUtil = new WebServiceUtil();
		WebServiceUtil.getJsonFormNet(this, map, "https://www.app-host.example/api/my/coupon", true,
				new WebServiceUtil.HttpCallBack() {
					
					@Override
					public void callback(String json) {
						myCoupon = new JSONUtil()
								.JsonStrToObject(json, MyCoupon.class);
						if (myCoupon!=null) {
							if (myCoupon.status == 0) {// 服务器请求为true
								if (couponList != null) {
									// Clearing first keeps coupons from being added twice when the
									// dialog is opened again.
									couponList.clear();
								}
								// If the server reports success but sends no list, neither the
								// list nor the empty hint is updated, and couponList stays empty.
								if (myCoupon.use_list != null) {
		                            if (myCoupon.use_list.size()>0){
		                            	ll_hint.setVisibility(View.GONE);
		                            	cb_unable.setVisibility(View.VISIBLE);
		     			                couponList.addAll(myCoupon.use_list);
		                            }else{
		                            	cb_unable.setVisibility(View.GONE);
		                            	ll_hint.setVisibility(View.VISIBLE);
		                            	tv_hint.setText("暂无可用优惠券");
		                            }
								}
							}else{
								cb_unable.setVisibility(View.GONE);
								ll_hint.setVisibility(View.VISIBLE);
								tv_hint.setText("暂无可用优惠券");
							}
						}else{
							cb_unable.setVisibility(View.GONE);
							ll_hint.setVisibility(View.VISIBLE);
							tv_hint.setText("暂无可用优惠券");
						}
						// Runs on every outcome, so the list is rebuilt even when no coupons are
						// available.
						setView();
					}
				});
	}
	
	private void setView() {
		// A new adapter is built over the shared couponList each time the dialog loads.
		couponAdapter = new SelectCouponAdapter(this, couponList);
		lv_discount_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectPosition = position;
				MyCoupon.UseCoupon Usecoupon = couponList.get(position);
				// The coupon amount arrives as a string; Float.valueOf throws
				// NumberFormatException if it is not numeric.
				voucher_money = Float.valueOf(Usecoupon.money);
				coupon_id = Usecoupon.id;
				// Picking a coupon cancels any earlier opt-out so the adapter highlights this
				// coupon.
				unable = false;
				couponAdapter.select(coupon_id,unable);
				StringBuffer sb = new StringBuffer("已抵用");
				sb.append(Usecoupon.money);
				sb.append("元,还需支付");
				// Shows the amount left after the voucher, clamped by NeedPayMoney.
				sb.append(NeedPayMoney(pay_money, voucher_money));
				sb.append("元");
				mTv_voucher_explain.setText(sb.toString());
				// The payment methods are chosen again for the new remainder. Example: with a
				// balance of 40, a price of 50 and a coupon of 12.5, the remainder is 37.5, so the
				// balance is enough and only the account box stays checked.
				judgeSelectPayWay(mBalance);
				coupondialog.dismiss();
			}
		});
		// Highlights the coupon already chosen, if any, when the list is shown.
		couponAdapter.select(coupon_id, unable);
		lv_discount_coupon.setAdapter(couponAdapter);
	}
	
	/**
	 * 获取余额
	 */
	private void getBalanceMoney(){
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		WebServiceUtil WebServiceUtil = new WebServiceUtil();
		WebServiceUtil.getJsonFormNet(this, map, "https://www.app-host.example/api/member/get_money",
				true, new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json) {
						BaseBean basebean = new JSONUtil()
								.JsonStrToObject(json, BaseBean.class);
						if (basebean != null) {
							if (basebean.status == 0) {
								// The response value is passed in directly because mBalance is
								// only assigned on the next line.
								judgeSelectPayWay(basebean.money);
								mBalance = basebean.money;
								tv_voucher_num.setVisibility(View.VISIBLE);
								StringBuffer sb = new StringBuffer(basebean.coupon_num);
								sb.append("张可用");
								tv_voucher_num.setText(sb.toString());
							}
						}
					}
				});
	}
	/**
	 * 真实的点击确定去支付
	 */
	private void sureReward() {
		// When the balance is enough, one method pays the whole remainder. Otherwise the account
		// box only works together with Alipay or WeChat, which then pay the part the balance does
		// not cover.
		if (balanceIsEnough) {
			if (mCb_my_account_pay.isChecked()) { //账户支付
				startPay(this);
			} else if (mCb_alipy.isChecked()) { //支付宝
				// A coupon that covers the whole price leaves 0 to pay, so the order is submitted
				// without calling Alipay.
				if(NeedPayMoney(pay_money, voucher_money) == 0){
					startPay(this);
				}else{
					getTradeCode(ALI_PAY, String.valueOf(NeedPayMoney(pay_money, voucher_money)));
				}
			} else if (mCb_weixin_pay.isChecked()) { // 微信支付
				if(NeedPayMoney(pay_money, voucher_money) == 0){
					startPay(this);
				}else{
					getPrePayId(String.valueOf(NeedPayMoney(pay_money, voucher_money)));
				}
			}
		} else {
			if (mCb_my_account_pay.isChecked()) { //账户支付
				if(mCb_alipy.isChecked() || mCb_weixin_pay.isChecked()){ // 第二种支付方式
					if(mCb_alipy.isChecked()){//支付宝
						// The floats go through Float.toString into BigDecimal, so the difference
						// has no binary noise. Example: a price of 50, a coupon of 10 and a
						// balance of 25.3 give 40.0 - 25.3 = 14.7, which is sent to Alipay.
						BigDecimal b1 = new BigDecimal(Float.toString(pay_money-voucher_money));   
						BigDecimal b2 = new BigDecimal(Float.toString(mBalance)); 
						getTradeCode(ALI_PAY, String.valueOf(String.valueOf(b1.subtract(b2).floatValue())));
					}else{ //微信
						BigDecimal b1 = new BigDecimal(Float.toString(pay_money-voucher_money));   
						BigDecimal b2 = new BigDecimal(Float.toString(mBalance)); 
						getPrePayId(String.valueOf(b1.subtract(b2).floatValue()));
					}
				}else{ 
					Validate.Toast(this, "余额不足，请选择其他支付方式");
				}
			} else if (mCb_alipy.isChecked()) { //支付宝
				// Without the account box, the third party is charged the price minus the coupon.
				// Example: 50 - 12.5 is sent as "37.5".
				getTradeCode(ALI_PAY, String.valueOf(pay_money-voucher_money));
			} else if (mCb_weixin_pay.isChecked()) { // 微信支付
				getPrePayId(String.valueOf(pay_money-voucher_money));
			}else{
				Validate.Toast(this, "请选择支付方式");
			}
		}
	}
	
	/**
	 * 获取 交易编码 针对支付宝支付
	 * @param payType  1为支付宝 2为微信 
	 * @param money  充值金额
	 */
	private void getTradeCode(int payType, final String money) {
		WebServiceUtil wbs = new WebServiceUtil();
		// Set on this request object before the request is made.
		wbs.loadingHint = "正在跳转支付宝";
		Map<String, String> map = new HashMap<String, String>();
		// The session id is read again from preferences here rather than taken from the static
		// SessionId.
		map.put(CST.JSON_SESSIONID, new SharePreferencesUser(this).GetSessionId());
		map.put(CST.JSON_TYPE, new StringBuilder().append(payType).toString());
		wbs.getJsonFormNet(this, map, "https://www.app-host.example/api/pay/create_pay_id", true, new WebServiceUtil.HttpCallBack() {
			@Override
			public void callback(String json) {
				BaseBean bean = new JSONUtil().JsonStrToObject(json, BaseBean.class);
				// aliPay starts only when the bean is present and the server reports success.
				if (bean!=null && bean.status == 0) {
			       // The amount comes from the method argument; the server supplies only the trade
			       // number. The result arrives in acb, whose onSuccess submits the order.
			       UserApi.aliPay(ConsultExpensesPayActivity.this, bean.out_trade_no, money, acb);
				}
			}
		});
	}	
	
	/**
	 * 获取 微信支付的参数
	 * @param money 支付金额
	 */
	private void getPrePayId(final String money) {
		WebServiceUtil wbs = new WebServiceUtil();
		wbs.loadingHint = "正在跳转微信支付";
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, new SharePreferencesUser(this).GetSessionId());
		map.put(CST.JSON_MONEY, money);
		wbs.getJsonFormNet(this, map, "https://www.app-host.example/api/pay/unifiedorder", true, new WebServiceUtil.HttpCallBack() {
			@Override
			public void callback(String json) {
				WxPrePayBean wxPreBean = new JSONUtil().JsonStrToObject(json, WxPrePayBean.class);
				if (wxPreBean!=null) {
				if (wxPreBean.status == 0) {
					// The prepay data is kept in public static fields that other classes can read
					// after the request is sent. This method itself never calls startPay.
					isCharge = true;
	             	prepayID = wxPreBean.prepay_id;
	             	wxPayMoney = money;
	     			out_trade_no = wxPreBean.out_trade_no;
	     			WxPay wxPay = new WxPay(ConsultExpensesPayActivity.this, prepayID);
	     		    wxPay.sendPayReq();
					}
				}
			}
		});
	}	

	/**
	 * 提交购买订单
	 * 
	 */
	public static void startPay(final Context context) {
		String Url = null;
		Map<String, String> map = new HashMap<String, String>();
		// pay_type selects the endpoint and the extra fields. Type 1 sends the duration; type 2
		// sends the duration, the brief and the reserve time; type 3 sends the brief and the
		// reserve time.
		switch (pay_type) {
		case 1:
			Url = "https://www.app-host.example/api/order/immediate_buy";
			map.put(CST.JSON_BUY_LENGTH, new StringBuilder().append(buy_length).toString());
			break;
		case 2:
			Url = "https://www.app-host.example/api/order/reserve_buy";
			map.put(CST.JSON_BUY_LENGTH, new StringBuilder().append(buy_length).toString());
			map.put(CST.JSON_BRIEF, brief);
			// The stored reserve_time string is converted with DateUtil.getStringToDate and sent
			// as the text of the result.
			map.put(CST.JSON_RESERVE_TIME, new StringBuilder().append(DateUtil.getStringToDate(reserve_time)).toString());
			break;
		case 3:
			Url = "https://www.app-host.example/api/order/meet_buy";
			map.put(CST.JSON_BRIEF, brief);
			map.put(CST.JSON_RESERVE_TIME, new StringBuilder().append(DateUtil.getStringToDate(reserve_time)).toString());
			break;
		default:
			break;
		}
		// The full price is sent as the charge, and the coupon goes separately as its id, not as a
		// reduced amount.
		map.put(CST.JSON_CHARGE, new StringBuilder().append(pay_money).toString());
		map.put(CST.JSON_SESSIONID, SessionId);
		map.put(CST.JSON_UCODE, ucode);
		if (coupon_id == -1) { // coupon_id == -1 表示没有使用优惠卷
			map.put(CST.JSON_COUPON_ID, "");
		} else {
			map.put(CST.JSON_COUPON_ID, new StringBuilder().append(coupon_id).toString());
		}
		
		WebServiceUtil WebServiceUtil = new WebServiceUtil();
		WebServiceUtil.getJsonFormNet(context, map, Url, true,new WebServiceUtil.HttpCallBack() {
			
			@Override
			public void callback(String json) {
				// Logs the raw response before parsing.
				LogUtil.LogE("json--->", new StringBuilder().append(json).toString());
				BaseBean basebean = new JSONUtil().JsonStrToObject(json, BaseBean.class);

				// A response that does not parse ends the call without any message to the user.
				if (basebean ==null) {
					return;
				}
				if (basebean.status == 0) {// 服务器请求余额为true
					// An immediate purchase opens the chat screen with the counselor's head
					// picture and closes the caller, so context must be an Activity. Other types
					// show a success toast and move to AdvisoryWholeFragment.
					if (pay_type == 1) {
						// 立即购买
						CommunicateInterfaceActivity.start(context, CounselorHeadPic);
						((Activity) context).finish();
					}	else{
						ToActivity.withStartToast((Activity) context, "预约成功 ! ",AdvisoryWholeFragment.class,true);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure: // 确定打赏
			// With no method checked, the order goes through only when a coupon covers the whole
			// price.
			if (!mCb_my_account_pay.isChecked() && !mCb_alipy.isChecked() && !mCb_weixin_pay.isChecked()) {
				if(NeedPayMoney(pay_money, voucher_money) == 0){
					startPay(this);
				}else{
					Validate.Toast(this, "至少选择一种支付方式");
				}
			}else{
				sureReward();
			}
			
			break;
		case R.id.menu_top_left:
			// Closing the dialog keeps the chosen coupon unless the opt-out box is checked. In
			// that case the amount, label and payment methods are reset and the id becomes -1.
			coupondialog.dismiss();
			if(unable){
				voucher_money = 0f;
				mTv_voucher_explain.setText("使用优惠券");
				judgeSelectPayWay(mBalance);
				coupon_id = -1;
			}
			break;
		case R.id.rlt_alipay:
			// Toggling the checkbox fires mOnCheckedChangeListener, which enforces the method
			// exclusions.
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
		case R.id.rlt_voucher:
			// The dialog views must exist before the coupon request's callback writes to them.
			ShowCouponDialog(this);
			getCouponInfo();
			break;
		case R.id.rlt_account_pay:
			if(mCb_my_account_pay.isChecked()){
				mCb_my_account_pay.setChecked(false);
			}else{
				mCb_my_account_pay.setChecked(true);
			}
			break;
		default:
			break;

		}
	}
	/**
	 * Alipay success submits the order with the static order fields, failure shows an error toast,
	 * and noSDK does nothing.
	 */
	AliPay.AliPayCallBack acb = new AliPay.AliPayCallBack() {

		@Override
		public void onSuccess(PayResult payResult) {
			startPay(ConsultExpensesPayActivity.this);
			
		}

		@Override
		public void onFail(PayResult payResult) {
			ToActivity.showErrorToast(ConsultExpensesPayActivity.this, "支付失败！");
		}

		@Override
		public void noSDK() {
		}
	};

	/**
	 * Alipay and WeChat always exclude each other. When the balance is enough, checking any method
	 * unchecks the others; when it is short, the account box can stay checked together with one
	 * third-party method. Unchecking a box never changes the others.
	 */
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			switch (buttonView.getId()) {
			case R.id.cb_alipy: // 支付宝
				if (isChecked) {
					if(mCb_weixin_pay.isChecked()){
						mCb_weixin_pay.setChecked(false);
					}
					if(balanceIsEnough){
						mCb_weixin_pay.setChecked(false);
						mCb_my_account_pay.setChecked(false);
					}
				} 
				break;
			case R.id.cb_weixin_pay:
				if (isChecked) {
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
				if (balanceIsEnough) {
					if(isChecked){
						mCb_alipy.setChecked(false);
						mCb_weixin_pay.setChecked(false);
					}
				} 
				break;
			// Only the adapter highlight changes here; voucher_money and coupon_id are cleared
			// when the dialog's back arrow is pressed.
			case R.id.cb_unable:
				if (isChecked) {
					unable = true;
					couponAdapter.select(coupon_id,unable);
				}else{
					unable = false;
					couponAdapter.select(coupon_id,unable);
				}
				break;
				
			default:
				break;
			}
		}
	};
	    /**
	    * 需要付款的价格
	    */
	    private float NeedPayMoney(int Pay_money,float voucher_money){
	       // The amount is clamped at 0 when the voucher exceeds the price, and keeps its
	       // fraction. For example, 50 - 12.5 gives 37.5, and 50 - 60 gives 0.
	       if(voucher_money > Pay_money){
	    	   return 0;
	       }else{
	    	  return Pay_money - voucher_money;
	       }
	    }
}
