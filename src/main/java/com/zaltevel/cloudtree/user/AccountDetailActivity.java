/*
 * Shows the details of one bill entry, with rows that change by bill type. The launching Intent
 * supplies the bill serial and type, and `initInterface` reveals the rows and icon for that type.
 * `getDatabyNet` then posts the serial, type and stored session id to the bill-details service.
 * When the reply parses with status 0, `fillData` writes the labels and values. `detailsbean` is
 * set in the callback and then read by `fillData`, so filling can only happen after a reply
 * arrives.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.AccountDetailsBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.DateUtil;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户信息详情
 */
public class AccountDetailActivity extends Activity {

	private ImageView mImg_account_state;
	private TextView mTv_account_state;
	private TextView mTv_consume_money;

	private LinearLayout mLt_one;
	private TextView mTv_one;
	private TextView mTv_one_value;
	private View mView_line_one;

	private LinearLayout mLt_two;
	private TextView mTv_two;
	private TextView mTv_two_value;
	private View mView_line_two;

	private LinearLayout mLt_three;
	private TextView mTv_three;
	private TextView mTv_three_value;
	private View mView_line_three;

	private LinearLayout mLt_four;
	private TextView mTv_four;
	private TextView mTv_four_value;
	private View mView_line_four;

	private LinearLayout mLt_five;
	private TextView mTv_five;
	private TextView mTv_five_value;

	private LinearLayout mLt_conpon;
	private TextView mTv_conpon_money;
	private View mView_line_conpon;

	private LinearLayout mLt_creation_time;
	private TextView mTv_creation_time;
	private TextView mTv_creation_time_value;

	private LinearLayout mLt_orders_number;
	private TextView mTv_orders_number;
	private TextView mTv_orders_number_value;
	private String sessionId;

	private int type;// 5预约 1通话 2充值 3赠送 7打赏
	/**
	 * Holds a color resource id, not a color value, so each use resolves it through
	 * `getResources().getColor`.
	 */
	private int colorValue;
	private String sn;
	/**
	 * Stays null until the network callback parses a reply, and `fillData` reads it only after
	 * that check.
	 */
	private AccountDetailsBean detailsbean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_detail);
		initActivity();
	}

	/**
	 * The order matters: views and the session id must exist before `initInterface` touches rows,
	 * and `sn`/`type` must be read before both the layout switch and the request use them.
	 */
	private void initActivity() {
		findView();
		getIntentData();
		initInterface(type);
		getDatabyNet();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		sn = intent.getStringExtra(CST.ORDERS_SN);
		// A missing extra gives -1, which matches no case in either switch, so only the fields
		// shared by all types are filled.
		type = intent.getIntExtra(CST.ORDERS_TYPE, -1);
	}

	private void findView() {
		// Read here so that `getDatabyNet` has the session id ready when it builds its parameters.
		sessionId = new SharePreferencesUser(AccountDetailActivity.this)
				.GetSessionId();
		TopBar.back(AccountDetailActivity.this);
		TopBar.setTitle(AccountDetailActivity.this, "账单详情");
		colorValue = R.color.background_green;
		mImg_account_state = (ImageView) findViewById(R.id.img_account_state);
		mTv_account_state = (TextView) findViewById(R.id.tv_account_state);
		mTv_consume_money = (TextView) findViewById(R.id.tv_consume_money);

		mLt_one = (LinearLayout) findViewById(R.id.lt_one);
		mTv_one = (TextView) findViewById(R.id.tv_one);
		mTv_one_value = (TextView) findViewById(R.id.tv_one_value);
		mView_line_one = findViewById(R.id.view_line_one);

		mLt_two = (LinearLayout) findViewById(R.id.lt_two);
		mTv_two = (TextView) findViewById(R.id.tv_two);
		mTv_two_value = (TextView) findViewById(R.id.tv_two_value);
		mView_line_two = findViewById(R.id.view_line_two);

		mLt_three = (LinearLayout) findViewById(R.id.lt_three);
		mTv_three = (TextView) findViewById(R.id.tv_three);
		mTv_three_value = (TextView) findViewById(R.id.tv_three_value);
		mView_line_three = findViewById(R.id.view_line_three);

		mLt_four = (LinearLayout) findViewById(R.id.lt_four);
		mTv_four = (TextView) findViewById(R.id.tv_four);
		mTv_four_value = (TextView) findViewById(R.id.tv_four_value);
		mView_line_four = findViewById(R.id.view_line_four);

		mLt_five = (LinearLayout) findViewById(R.id.lt_five);
		mTv_five = (TextView) findViewById(R.id.tv_five);
		mTv_five_value = (TextView) findViewById(R.id.tv_five_value);

		mLt_conpon = (LinearLayout) findViewById(R.id.lt_conpon);
		mTv_conpon_money = (TextView) findViewById(R.id.tv_conpon_money);
		mView_line_conpon = findViewById(R.id.view_line_conpon);

		mLt_creation_time = (LinearLayout) findViewById(R.id.lt_creation_time);
		mTv_creation_time = (TextView) findViewById(R.id.tv_creation_time);
		mTv_creation_time_value = (TextView) findViewById(R.id.tv_creation_time_value);

		mLt_orders_number = (LinearLayout) findViewById(R.id.lt_orders_number);
		mTv_orders_number = (TextView) findViewById(R.id.tv_orders_number);
		mTv_orders_number_value = (TextView) findViewById(R.id.tv_orders_number_value);
	}

	/**
	 * 通过网络获得数据
	 */
	public void getDatabyNet() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SN, sn);
		// The type is sent as its decimal text, so 5 becomes "5".
		map.put(CST.JSON_TYPE, type + "");
		map.put(CST.JSON_SESSIONID, sessionId);

		String url = "https://www.service.example/api/passport/bill_details";
		new WebServiceUtil().getJsonFormNet(AccountDetailActivity.this, map,
				url, true, new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						detailsbean = new JSONUtil<AccountDetailsBean>()
								.JsonStrToObject(json, AccountDetailsBean.class);
						// A null parse result ends the callback silently, with no toast and no
						// filled rows; a non-zero status shows the server's `msg` instead.
						if (detailsbean != null) {
							if (detailsbean.status == 0) {
								fillData(type);
							} else {
								Validate.Toast(AccountDetailActivity.this, detailsbean.msg);
							}
						}
					}
				});
	}

	/**
	 * 根据类型初始化界面
	 * 
	 * @param type
	 *            账单类型
	 */
	private void initInterface(int type) {
		// Only rows this method makes visible appear; any type other than 1, 2, 3, 5 or 7 changes
		// nothing and keeps the layout's own icon.
		switch (type) {

		// Call bills show rows one to four. Row five and its divider are decided later in
		// `fillData`, based on the money value.
		case 1:
			// 通话
			mLt_one.setVisibility(View.VISIBLE);
			mView_line_one.setVisibility(View.VISIBLE);
			mLt_two.setVisibility(View.VISIBLE);
			mView_line_two.setVisibility(View.VISIBLE);
			mLt_three.setVisibility(View.VISIBLE);
			mView_line_three.setVisibility(View.VISIBLE);
			mLt_four.setVisibility(View.VISIBLE);
			mImg_account_state.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_expense_call));
			break;
		// Recharge bills show rows one to three, though `fillData` may hide row three again
		// depending on the payment method.
		case 2:
			// 充值
			mLt_one.setVisibility(View.VISIBLE);
			mView_line_one.setVisibility(View.VISIBLE);
			mLt_two.setVisibility(View.VISIBLE);
			mView_line_two.setVisibility(View.VISIBLE);
			mLt_three.setVisibility(View.VISIBLE);
			mImg_account_state.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_expense_save));
			break;
		// Gift bills use only rows one and two.
		case 3:
			// 赠送
			mLt_one.setVisibility(View.VISIBLE);
			mView_line_one.setVisibility(View.VISIBLE);
			mLt_two.setVisibility(View.VISIBLE);
			mImg_account_state.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_expense_system));
			break;
		// Reservation bills are the only type that shows all five rows and the divider after row
		// four.
		case 5:
			// 预约
			mLt_one.setVisibility(View.VISIBLE);
			mView_line_one.setVisibility(View.VISIBLE);
			mLt_two.setVisibility(View.VISIBLE);
			mView_line_two.setVisibility(View.VISIBLE);
			mLt_three.setVisibility(View.VISIBLE);
			mView_line_three.setVisibility(View.VISIBLE);
			mLt_four.setVisibility(View.VISIBLE);
			mView_line_four.setVisibility(View.VISIBLE);
			mLt_five.setVisibility(View.VISIBLE);
			mImg_account_state.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_expense_book));
			break;
		case 7:
			// 打赏
			mLt_one.setVisibility(View.VISIBLE);
			mView_line_one.setVisibility(View.VISIBLE);
			mLt_two.setVisibility(View.VISIBLE);
			mView_line_two.setVisibility(View.VISIBLE);
			mLt_three.setVisibility(View.VISIBLE);
			mView_line_three.setVisibility(View.VISIBLE);
			mLt_four.setVisibility(View.VISIBLE);
			mImg_account_state.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_expense_reward));
			break;
		}
	}

	private void fillData(int type) {
		mTv_creation_time_value
				.setText(DateUtil.timesbymin(detailsbean.add_time));
		mTv_orders_number_value.setText(detailsbean.out_trade_no);
		mTv_account_state.setText(detailsbean.remark);
		
		switch (type) {
		case 1:
			// 通话
			mTv_one_value.setText(detailsbean.nickname);
			mTv_two_value.setText(detailsbean.type);
			// Only the first minus sign is removed, so "-0.5" becomes "0.5". Multiplying by 60
			// then gives "30.0元/小时", because a float joined to a string prints with a decimal
			// point.
			String price = detailsbean.price.replaceFirst("\\-", "");
			mTv_three_value.setText(Float.valueOf(price) * 60 + "元/小时");
			mTv_three_value.setTextColor(getResources().getColor(colorValue));
			mTv_consume_money.setText(detailsbean.money + " 元");
			mTv_consume_money.setTextColor(getResources().getColor(colorValue));
			mTv_four.setText("购买时长 :");
			mTv_four_value.setText(detailsbean.buy_length + "分钟");
			// `Float.valueOf` accepts a leading sign, so "+12" counts as positive and shows the
			// remaining-time row, while "-30" hides that row and its divider.
			if (Float.valueOf(detailsbean.money)>0) {
				mLt_five.setVisibility(View.VISIBLE);
				mTv_five.setText("剩余时长 :");
				mView_line_four.setVisibility(View.VISIBLE);
				mTv_five_value.setText(detailsbean.leave_length + "分钟");
			} else {
				mLt_five.setVisibility(View.GONE);
				mView_line_four.setVisibility(View.GONE);
			}
			// Only a `use_coupon` of exactly 1 shows the coupon row; any other value hides it.
			if (detailsbean.use_coupon==1) {
				mLt_conpon.setVisibility(View.VISIBLE);
				mTv_conpon_money.setText(detailsbean.conpon_money+" 元");
				mView_line_conpon.setVisibility(View.VISIBLE);
			} else{
				mLt_conpon.setVisibility(View.GONE);
				mView_line_conpon.setVisibility(View.GONE);
			}
			
			break;
		case 2:
			// 充值
			mTv_one.setText("充值金额 :");
			// Every plus sign is stripped for the amount row, while the headline keeps the sign,
			// so "+100" shows as "100元" in row one and "+100元" at the top.
			mTv_one_value.setText(detailsbean.money.replaceAll("\\+", "") + "元");
			mTv_one_value.setTextColor(getResources().getColor(colorValue));
			mTv_consume_money.setText(detailsbean.money + "元");
			mTv_consume_money.setTextColor(getResources().getColor(colorValue));
			mTv_two.setText("充值方式 :");
			mTv_two_value.setText(detailsbean.type);
			// When the method text equals 微信充值, row three and the dividers around it are hidden.
			// Any other method shows the paying account in row three, with its divider left
			// hidden.
			if (detailsbean.type.equals("微信充值")) {
				mView_line_two.setVisibility(View.GONE);
				mLt_three.setVisibility(View.GONE);
				mView_line_three.setVisibility(View.GONE);
			} else {
				mLt_three.setVisibility(View.VISIBLE);
				mView_line_three.setVisibility(View.GONE);
				mTv_three.setText("支付账户 :");
				mTv_three_value.setText(detailsbean.pay);
			}
			break;
		case 3:
			// 赠送
			mTv_one.setText("赠送金额 :");
			mTv_one_value.setText(detailsbean.money.replaceAll("\\+", "") + "元");
			mTv_one_value.setTextColor(getResources().getColor(colorValue));
			mTv_consume_money.setText(detailsbean.money + " 元");
			mTv_consume_money.setTextColor(getResources().getColor(colorValue));
			mTv_two.setText("备       注 :");
			mTv_two_value.setText(detailsbean.remark);
			// This replaces the `remark` title set above, because for gifts the remark is shown in
			// row two instead.
			mTv_account_state.setText(detailsbean.remark_title);
			break;
		case 5:
			// 预约
			mTv_one_value.setText(detailsbean.nickname);
			mTv_two_value.setText(detailsbean.type);
			// The literal 面议 is shown as it is; any other price gets the per-hour suffix appended.
			if (detailsbean.price.equals("面议")) {
				mTv_three_value.setText(detailsbean.price);
			} else {
				mTv_three_value.setText(detailsbean.price + "元/小时");
			}
			mTv_four.setText("预约金 :");
			mTv_four_value.setTextColor(getResources().getColor(colorValue));
			mTv_consume_money.setText(detailsbean.money + " 元");
			mTv_consume_money.setTextColor(getResources().getColor(colorValue));
			// A positive amount means money came back, so row four shows the reserve money and row
			// five the returned amount without its plus sign. Otherwise, for example "-50", row
			// four shows "50 元" and row five shows the address.
			if (Float.valueOf(detailsbean.money)>0) {
				mTv_four_value.setText(detailsbean.reserve_money + " 元");
				mTv_five.setText("返还金额 :");
				mTv_five_value.setText(detailsbean.money.replaceAll("\\+", "")+" 元");
			} else {
				mTv_four_value.setText(detailsbean.money.replaceAll("\\-", "")+" 元");
				mTv_five.setText("咨询地址 :");
				mTv_five_value.setText(detailsbean.address);
			}
			if (detailsbean.use_coupon==1) {
				mLt_conpon.setVisibility(View.VISIBLE);
				mTv_conpon_money.setText(detailsbean.conpon_money+" 元");
				mView_line_conpon.setVisibility(View.VISIBLE);
			} else { 
				mLt_conpon.setVisibility(View.GONE);
				mView_line_conpon.setVisibility(View.GONE);
			}
			break;
			
		case 7:
			// 打赏
			if (detailsbean.reward_type!=3) {
				mLt_three.setVisibility(View.GONE);
				mView_line_three.setVisibility(View.GONE);
			} else {
				mTv_three.setText("笔记");
				mTv_three_value.setText(detailsbean.title);
				mTv_two.setText("咨询师");
				mTv_two_value.setText(detailsbean.real_name);
			}
			// For types 1 and 2 this chain sets row two's label and value. Type 4 hides row three
			// again, which the check above already did, and type 3 keeps the values set above. Any
			// other value leaves row two unset.
			if (detailsbean.reward_type==1) {
				mTv_two.setText("咨询师");
				mTv_two_value.setText(detailsbean.real_name);
			} else if (detailsbean.reward_type==2) {
				mTv_two.setText("用户");
				mTv_two_value.setText(detailsbean.real_name);
			} else if (detailsbean.reward_type==4) {
				mLt_three.setVisibility(View.GONE);
				mView_line_three.setVisibility(View.GONE);
			}
			mTv_one.setText("打赏金额 :");
			// Every minus sign is removed for the amount row, while the headline below keeps the
			// signed value.
			mTv_one_value.setText(detailsbean.money.replaceAll("\\-", "")+"元");
			mTv_one_value.setTextColor(getResources().getColor(colorValue));
			mTv_consume_money.setText(detailsbean.money + " 元");
			mTv_consume_money.setTextColor(getResources().getColor(colorValue));
			mTv_four.setText("留言");
			mTv_four_value.setText(detailsbean.brief);
			break;
		}
	}
}
