/*
 * Runs the top-up screen, where the user enters an amount, picks Alipay or WeChat Pay and accepts
 * the agreement before paying. Each change to the amount, the payment checkboxes or the agreement
 * box calls showBtn, which shows either the real pay button or the inactive placeholder. Tapping
 * pay checks the amount and asks the server for an order. For Alipay the server's trade number
 * goes to UserApi.aliPay, which reports back through acb. For WeChat the prepay id starts WxPay,
 * and the amount and trade number are saved in static fields.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.ManageActivity;
import com.zaltevel.cloudtree.utils.Methods;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

public class ExpensesActivity extends Activity {
	private ImageView imgAliPay;// 支付宝支付图标
	private LinearLayout ltPay;
	private Button btnPay;// 充值按钮
	private Button btnUnsure;// 不确定按钮
	private EditText etCount;// 充值金额
	private RelativeLayout rlt_alipay, rlt_weixin_pay;// 支付宝、微信
	private CheckBox check_whether_agree,// 是否同意协议
			cb_alipy, cb_weixin_pay;
	private TextView tv_agreement;// 点击查看协议

	/**
	 * ALI_PAY is sent to the server as the type parameter in getTradeCode.
	 */
	private static int ALI_PAY = 1, WECHAT_PAY = 2;

	private int payType = -1;

	/**
	 * Mirrors the agreement checkbox. It starts true, so showBtn treats the agreement as accepted
	 * until that checkbox reports a change.
	 */
	private boolean isCheck = true;

	private Drawable drawable;
	private int colorValue; // color值

	private String SessionId; // sessionId
	private BaseBean bean;

	// 添加微信所用
	private String prepayID = "";
	/**
	 * Public and static, and set only when a WeChat prepay request succeeds, so they keep that
	 * order's amount and trade number after this screen's callback returns.
	 */
	public static String wxPayMoney = "", out_trade_no = "";

	private ImageView ImgUnionPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expenses);
		initActivity();
		// Registering as a pay activity lets ExpensesResultActivity close this screen through
		// Payexit once payment completes.
		ManageActivity.getInstance().addPayActivity(this);
	}

	private void initActivity() {
		// initTopBar must run before findView, because findView uses the drawable built here as
		// the background of ltPay.
		initTopBar();
		findView();
	}

	/**
	 * 初始化通用标题
	 */
	private void initTopBar() {
		TopBar.back(this);
		TopBar.setTitle(this, "充值");
		colorValue = R.color.green_background;

		// colorValue holds a color resource id, not a resolved color, and SetDrawable turns it
		// into the rounded green background.
		drawable = Validate.SetDrawable(this, colorValue, 10);
	}

	@Override
	protected void onPause() {
		UserApi.setUmengStaticOnPause(this);

		super.onPause();
	}

	@Override
	protected void onResume() {
		UserApi.setUmengStaticOnResume(this);
		super.onResume();
	}

	/**
	 * 寻找控件
	 */
	private void findView() {
		SharePreferencesUser spu = new SharePreferencesUser(this);
		SessionId = spu.GetSessionId();

		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		check_whether_agree = (CheckBox) findViewById(R.id.check_whether_agree);

		ltPay = (LinearLayout) findViewById(R.id.lt_sure);
		ltPay.setBackgroundDrawable(drawable);
		ltPay.setOnClickListener(onClick);
		btnPay = (Button) findViewById(R.id.bt_sure);
		btnPay.setOnClickListener(onClick);
		btnUnsure = (Button) findViewById(R.id.bt_un_sure);

		etCount = (EditText) findViewById(R.id.et_pay);

		cb_alipy = (CheckBox) findViewById(R.id.cb_alipy);
		cb_weixin_pay = (CheckBox) findViewById(R.id.cb_weixin_pay);
		rlt_alipay = (RelativeLayout) findViewById(R.id.rlt_alipay);
		rlt_weixin_pay = (RelativeLayout) findViewById(R.id.rlt_weixin_pay);
		rlt_alipay.setOnClickListener(onClick);
		rlt_weixin_pay.setOnClickListener(onClick);
		tv_agreement.setOnClickListener(onClick);

		etCount.addTextChangedListener(textWatcher);

		cb_alipy.setOnCheckedChangeListener(mChangeListener);
		cb_weixin_pay.setOnCheckedChangeListener(mChangeListener);

		// The listeners are already attached, so this call runs mChangeListener and showBtn. With
		// an empty amount that leaves the placeholder button showing.
		cb_alipy.setChecked(true);// 默认选中支付宝

		check_whether_agree
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						isCheck = arg1;
						showBtn();
					}
				});
	}

	/**
	 * Shows the pay button only when the amount is non-empty, one payment method is checked and
	 * isCheck is true; otherwise it shows the placeholder. For example, amount "5" with Alipay
	 * checked but the agreement unchecked shows the placeholder.
	 */
	private void showBtn() {
		if (!TextUtils.isEmpty(etCount.getText().toString())) {
			if (!cb_alipy.isChecked() && !cb_weixin_pay.isChecked()) {
				btnUnsure.setVisibility(View.VISIBLE);
				btnPay.setVisibility(View.GONE);
			} else {

				if (isCheck) {
					btnUnsure.setVisibility(View.GONE);
					btnPay.setVisibility(View.VISIBLE);
				} else {
					btnUnsure.setVisibility(View.VISIBLE);
					btnPay.setVisibility(View.GONE);
				}
			}

		} else {
			btnUnsure.setVisibility(View.VISIBLE);
			btnPay.setVisibility(View.GONE);
		}

	}

	/** checkBox的监听器 */
	CheckBox.OnCheckedChangeListener mChangeListener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.cb_alipy:
				// Unchecking the other box runs this listener again with isChecked false, which
				// only calls showBtn, so there is no loop.
				if (isChecked && cb_weixin_pay.isChecked()) {
					cb_weixin_pay.setChecked(false);
				}
				showBtn();
				break;

			case R.id.cb_weixin_pay:
				if (isChecked && cb_alipy.isChecked()) {
					cb_alipy.setChecked(false);
				}
				showBtn();
				break;
			}
		}
	};

	/** editText数值的监听器 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			showBtn();
		}
	};

	/** button按钮的监听器 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_sure:
				// Reads the checkbox itself rather than isCheck, so the click rule does not depend
				// on the listener having fired.
				if (check_whether_agree.isChecked()) {
					if (isFeeValidity(etCount.getText().toString().trim())) {
						if (cb_alipy.isChecked()) {
							// 支付宝支付
							getTradeCode(ALI_PAY);
						} else if (cb_weixin_pay.isChecked()) {
							// 微信支付
							getPrePayId(etCount.getText().toString().trim());
						}
					} else {
						ToActivity.showErrorToast(ExpensesActivity.this,
								"请输入正确的金额");
					}
				} else {
					Validate.Toast(ExpensesActivity.this, "未同意云树心理咨询协议");
				}
				break;
			case R.id.rlt_alipay:
				// Tapping a row toggles its box. Checking it also unchecks the other method
				// through mChangeListener, and unchecking can leave neither method selected.
				if (cb_alipy.isChecked()) {
					cb_alipy.setChecked(false);
				} else {
					cb_alipy.setChecked(true);
				}
				showBtn();
				break;
			case R.id.rlt_weixin_pay:
				if (cb_weixin_pay.isChecked()) {
					cb_weixin_pay.setChecked(false);
				} else {
					cb_weixin_pay.setChecked(true);
				}
				showBtn();
				break;
			case R.id.tv_agreement:
				Intent agreeIntent = new Intent(ExpensesActivity.this,
						ConsultantAgreementActivity.class);
				// Passes type 1 to the agreement screen to choose which agreement it shows.
				agreeIntent.putExtra(CST.JSON_TYPE, 1);
				startActivity(agreeIntent);
				break;
			default:
				break;
			}

		}
	};

	/** 获得支付宝付款码 */
	private void getTradeCode(final int payType) {
		WebServiceUtil wbs = new WebServiceUtil();
		wbs.loadingHint = "正在跳转支付宝";
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID,
				new SharePreferencesUser(this).GetSessionId());
		map.put(CST.JSON_TYPE, "" + payType);

		wbs.getJsonFormNet(ExpensesActivity.this, map,
				"https://www.payserver.example/api/pay/create_pay_id", true,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						bean = new JSONUtil<BaseBean>().JsonStrToObject(json,
								BaseBean.class);
						if (null != bean && bean.status == 0) {
							UserApi.aliPay(ExpensesActivity.this,
									bean.out_trade_no, Methods
											.CutFirstZero(etCount.getText()
													.toString().trim()), acb);

						} else if (null != bean) {
							ToActivity.showErrorToast(ExpensesActivity.this,
									bean.msg);
						}
					}
				});
	}

	/**
	 * 获得微信支付prePayId
	 * 
	 * @param money 充值金额
	 */
	private void getPrePayId(final String money) {
		WebServiceUtil wbs = new WebServiceUtil();
		wbs.loadingHint = "正在跳转微信支付";
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID,
				new SharePreferencesUser(this).GetSessionId());
		map.put(CST.JSON_MONEY, Methods.CutFirstZero(money));

		wbs.getJsonFormNet(this, map,
				"https://www.payserver.example/api/pay/unifiedorder", true,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						WxPrePayBean wxPreBean = new JSONUtil<WxPrePayBean>()
								.JsonStrToObject(json, WxPrePayBean.class);

						if (null != wxPreBean && wxPreBean.status == 0) {
							prepayID = wxPreBean.prepay_id;
							wxPayMoney = money;
							out_trade_no = wxPreBean.out_trade_no;
							WxPay wxPay = new WxPay(ExpensesActivity.this,
									prepayID);
							wxPay.sendPayReq();
						}
					}
				});
	}

	AliPay.AliPayCallBack acb = new AliPay.AliPayCallBack() {

		@Override
		public void onSuccess(PayResult payResult) {
			System.out.println("onSuccess" + payResult.toString());
			// Tells MyAccountActivity to reload when it is next shown, since the balance has
			// changed.
			MyAccountActivity.isReflesh = true;
			UserApi.paySuccess(ExpensesActivity.this, etCount.getText()
					.toString(), "支付宝");
		}

		@Override
		public void onFail(PayResult payResult) {
			// Clearing the amount fires textWatcher, which switches back to the placeholder
			// button.
			etCount.setText("");
			ToActivity.showErrorToast(ExpensesActivity.this, "支付失败！");
		}

		@Override
		public void noSDK() {
			System.out.println("noSDK");
		}
	};

	/**
	 * 验证输入金额
	 */
	private boolean isFeeValidity(String str) {
		float num = 0.0f;
		try {
			num = Float.parseFloat(str);
		} catch (Exception e) {
			num = 0.0f;
		}

		boolean isVal = true;
		if (num > 0.0f) {
			isVal = true;

		} else {
			isVal = false;
		}

		if (str.startsWith(".")) {
			isVal = false;
		}

		return isVal;
	}
}
