/*
 * Shows one counseling order and lets the user act on it according to its status. onCreate reads
 * the order id and counselor extras from the launching Intent, styles the views, then posts the
 * session id and order id to the order detail service. The parsed OrderBean is kept in the bean
 * field and drives two steps: setView fills the fields by order type, and updateOrderStauts sets
 * the progress steps and rewires the two bottom buttons by status, order side and member type. The
 * accept, reject and cancel listeners call AdvisoryApi and update the screen on success. Back
 * navigation opens the splash screen when the order came from a push and the app is not marked
 * open.
 */
package com.zaltevel.cloudtree.counselor;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.SplashActivity;
import com.zaltevel.cloudtree.bean.OrderBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.advisory.AdvisoryApi;
import com.zaltevel.cloudtree.user.advisory.AdvisoryApi.AdvisoryCallBack;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.ManageActivity;
import com.zaltevel.cloudtree.utils.ProgressModule;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.utils.WebServiceUtil.HttpCallBack;
import com.zaltevel.cloudtree.view.JustifyTextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ListDetailsActivity extends FinalActivity {

	@ViewInject(id = R.id.lt_brief) LinearLayout lt_brief;
	@ViewInject(id = R.id.lt_order_time) LinearLayout lt_order_time;
	private LinearLayout lt_affrim, lt_adr, lt_book, lt_hint;
	private Button bt_Cancel, bt_affirm;
	private JustifyTextView tv_brief;
	private TextView tv_consult_price, tv_hint, 
			tv_reservation_price, tv_consult_local, tv_my_phonenmber,
			tv_consult_type, tv_consultlor_name, tv_consult_time,
			tv_listdetails_tip, tv_consult_cost, tv_consult_duration;
	private RelativeLayout rl_consult_cost, rl_consult_duration, rlt_myphone;
	private View vline1,vline2,vline3;
	/**
	 * Order id taken from the Intent; it defaults to 0 when the extra is absent, and it is sent to
	 * the detail, cancel, accept and reject calls.
	 */
	private int listId;
	/**
	 * Milliseconds the default click listener sleeps on its worker thread before acting on a
	 * click.
	 */
	private int Delaty = 200;
	private Drawable drawable;
	private TextView mTv_orders_number_value,mTv_creation_time_value;
	/**
	 * Holds a color resource id, not a resolved color, so every use goes through
	 * getResources().getColor or a helper that takes the id.
	 */
	private int colorValue;
	private String SessionId;
	private int cert_state = 0, cur_state = 0; private String couneslor_id;
	private OrderBean bean;
	private String certificate, avatars;
	/**
	 * True when the screen was opened from a push; backActivity then decides whether to go back to
	 * the splash screen instead of just finishing.
	 */
	private boolean isPush = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_details);
		ManageActivity.getInstance().addConsultActivity(this);
		initActivity();
	}
	/**
	 * 获得上个页面传过来的id值
	 */
	private void getListId(){
		Intent intent = getIntent();
		// Each extra falls back to its default when missing: 0 for ints, false for isPush, and
		// null for the strings.
		listId = intent.getIntExtra(CST.LISTID, 0);
		isPush = intent.getBooleanExtra(CST.IS_PUSH, false);
		cert_state = intent.getIntExtra(CST.CERT_STATUS, 0);
		cur_state = intent.getIntExtra(CST.CUR_STATUS, 0);
		couneslor_id = intent.getStringExtra(CST.COUNSELOR_ID);
		certificate = intent.getStringExtra(CST.CERTIFICATE);
		avatars = intent.getStringExtra(CST.CONSULTAVATARS);
	}
	
	protected void onPause() {
		UserApi.setUmengStaticOnPause(this);
		super.onPause();
	}
	protected void onResume() {
		UserApi.setUmengStaticOnResume(this);
		super.onResume();
	}
	private void initActivity(){
		getListId();
		// Read before StartGetData, because the detail request sends this session id.
		SessionId =  new SharePreferencesUser(this).GetSessionId();
		TopBar.setTitle(this, "订单详情");
		ImageView back = (ImageView) findViewById(R.id.menu_top_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(mOnClickListener);
		colorValue = R.color.background_green;
		TopBar.setbackgroundColor(this,colorValue);
		// Built from colorValue, which must be set first; findView then uses it as the background
		// of the confirm bar.
		drawable = Validate.SetDrawable(this,colorValue, 10);
		// Must run before StartGetData so every view field is bound before the callback reaches
		// setView.
		findView();
		StartGetData();
	}

	private void findView() {
		lt_affrim = (LinearLayout) findViewById(R.id.lt_affrim);
		lt_adr =  (LinearLayout) findViewById(R.id.lt_adr);
		lt_book =  (LinearLayout) findViewById(R.id.lt_book);
		bt_affirm = (Button) findViewById(R.id.bt_affrim);
		bt_Cancel = (Button) findViewById(R.id.bt_cancel);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		lt_hint = (LinearLayout) findViewById(R.id.lt_hint);
		mTv_orders_number_value = (TextView) findViewById(R.id.tv_orders_number_value);
		mTv_creation_time_value = (TextView) findViewById(R.id.tv_creation_time_value);
		
		rlt_myphone = (RelativeLayout) findViewById(R.id.rlt_myphone);
		rl_consult_cost = (RelativeLayout) findViewById(R.id.rl_consult_cost);
		rl_consult_duration = (RelativeLayout) findViewById(R.id.rl_consult_duration);
		tv_consult_price = (TextView) findViewById(R.id.tv_consult_price);
		tv_listdetails_tip = (TextView) findViewById(R.id.tv_listdetails_tip);
		tv_brief = (JustifyTextView) findViewById(R.id.tv_brief);
		tv_reservation_price = (TextView) findViewById(R.id.tv_reservation_price);
		tv_consult_local = (TextView) findViewById(R.id.tv_consult_local);
		tv_my_phonenmber = (TextView) findViewById(R.id.tv_my_phonenmber);
		tv_consult_type = (TextView) findViewById(R.id.tv_consult_type);
		tv_consultlor_name = (TextView) findViewById(R.id.tv_consultlor_name);
		tv_consult_time = (TextView) findViewById(R.id.tv_consult_time);
		tv_consult_cost = (TextView) findViewById(R.id.tv_consult_cost);
		tv_consult_duration = (TextView) findViewById(R.id.tv_consult_duration);
		vline1 = findViewById(R.id.v_line1);
		vline2 = findViewById(R.id.v_line2);
		vline3 = findViewById(R.id.v_line3);
		// Tints the price and tip texts with the theme color before any data arrives.
		tv_reservation_price.setTextColor(getResources().getColor(colorValue));
		tv_consult_price.setTextColor(getResources().getColor(colorValue));
		tv_listdetails_tip.setTextColor(getResources().getColor(colorValue));
		lt_affrim.setBackgroundDrawable(drawable);
		bt_affirm.setText("继 续 等 待");
		bt_Cancel.setText("取 消 预 约");
		bt_Cancel.setTextColor(getResources().getColor(colorValue));
		bt_affirm.setOnClickListener(mOnClickListener);
		bt_Cancel.setOnClickListener(mOnClickListener);
		// The confirm bar stays hidden until updateOrderStauts decides which statuses show it.
		lt_affrim.setVisibility(View.GONE);
	}
	/**
	 * setOnClickListener
	 */
	
	OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(final  View v) {
			// Each click starts a new thread, which sleeps Delaty and then dispatches on the
			// clicked view's id.
			new Thread(new Runnable()  {
				
				@Override
				public void run() {
					try {
						Thread.sleep(Delaty);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// Both bottom buttons simply finish the screen here. updateOrderStauts may
					// later replace their listeners with the accept, reject, cancel or evaluate
					// handlers, and the back arrow goes through backActivity.
					switch (v.getId()) {
					case R.id.bt_cancel:
						finish();
						break;
					case R.id.menu_top_left:
						backActivity();
						break;
					case R.id.bt_affrim:
						finish();
						break;
					default:
						break;
					}
				}
			}).start();
		}
	};
	/**
	 * 网络请求数据
	 */
	private void StartGetData() {
		// The request body carries only the session id and the order id as a string, for example
		// id 42 becomes "42".
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		map.put(CST.JSON_ID, listId+"");

		WebServiceUtil service = new WebServiceUtil();
		service.getJsonFormNet(this, map, "https://www.counsel-app.example/api/order/detail", true,new HttpCallBack() {
			
			@Override
			public void callback(String json) {
				JSONUtil<OrderBean> orderBean = new JSONUtil<OrderBean>();
				// If parsing yields null, setView is skipped and the screen keeps the placeholder
				// layout from findView.
				bean = orderBean.JsonStrToObject(json, OrderBean.class);
				if (bean != null) {
					setView();
				}
			}
		});
	}

	private void setView() {
		// These tags attach counselor state, prices, certificate, avatar and nickname to the
		// confirm button. That button is handed to AdvisoryApi.btnReCall in the rejected and
		// unfinished states.
		bt_affirm.setTag(R.id.CERT_STATUS, cert_state);
		bt_affirm.setTag(R.id.CUR_STATUS, cur_state);
		bt_affirm.setTag(R.id.tag_member_id, couneslor_id);
		bt_affirm.setTag(R.id.PRICE, bean.price);
		bt_affirm.setTag(R.id.PRICE2, bean.price2);
		bt_affirm.setTag(R.id.Certificate, certificate);
		bt_affirm.setTag(R.id.AVATARS, avatars);
		bt_affirm.setTag(R.id.NickName, bean.nickname);
		// Resets the confirm bar to hidden and the cancel button to visible so that
		// updateOrderStauts starts from a known state.
		lt_affrim.setVisibility(View.GONE);
		bt_Cancel.setVisibility(View.VISIBLE);
		// Any type other than 3 shows the cost and duration rows and the balance hint and hides
		// the address and booking sections. Type 3 does the reverse and shows an hourly price.
		if (bean.type !=3) {
			vline1.setVisibility(View.VISIBLE);
			vline2.setVisibility(View.VISIBLE);
			rl_consult_cost.setVisibility(View.VISIBLE);
			rl_consult_duration.setVisibility(View.VISIBLE);
			tv_consult_cost.setText(bean.charge + "元");
			tv_consult_duration.setText(bean.buy_length + "分钟");
			lt_adr.setVisibility(View.GONE);
			lt_book.setVisibility(View.GONE);	
			tv_hint.setText(getBalanceHint(bean.money, bean.price));
			tv_consult_price.setText(AdvisoryApi.getPrice(bean.price));
			// Type 0 also hides the brief and the order time sections.
			if (bean.type == 0) {
				lt_brief.setVisibility(View.GONE);
				lt_order_time.setVisibility(View.GONE);
			}
		}else {
			vline1.setVisibility(View.GONE);
			vline2.setVisibility(View.GONE);
			rl_consult_cost.setVisibility(View.GONE);
			rl_consult_duration.setVisibility(View.GONE);
			rlt_myphone.setVisibility(View.GONE);
			vline3.setVisibility(View.GONE);
			lt_adr.setVisibility(View.VISIBLE);
			tv_hint.setText("咨询师接受您的预约后，系统自动扣除您的预约金。");
			// The negotiable-price marker is shown as is; any other value gets the per-hour unit
			// appended, so "200" becomes "200元/小时".
			if (bean.price2.equals("面议")) {
				tv_consult_price.setText(bean.price2);
			}else{
				tv_consult_price.setText(bean.price2 + "元/小时");
			}
		}
		tv_consult_time.setText(bean.book_date);
		tv_consultlor_name.setText(bean.nickname);
		tv_consult_type.setText(AdvisoryApi.getOrderTtpe(bean.type));
		tv_my_phonenmber.setText(bean.mobile);
		tv_consult_local.setText(bean.address);
		tv_reservation_price.setText(AdvisoryApi.getReserveMoney(bean.reserve_money));
		tv_brief.setText(bean.brief);
		// Runs after the common fields are filled, so status-driven visibility overrides the
		// defaults set above.
		updateOrderStauts(bean.position,bean.member_type,bean.order_status);
		mTv_orders_number_value.setText(bean.order_no);
		mTv_creation_time_value.setText(bean.add_time);
	}
	/**
	 * 根据订单状态更新显示
	 * @param position 自己发的订单还是咨询师发给自己的订单
	 * @param memberType 自己是普通人还是咨询师
	 * @param orderStauts 订单状态
	 */
	private void updateOrderStauts(int position, int memberType,int orderStauts){
		// Statuses 1 to 6 are handled below. Any other value leaves the buttons and progress bar
		// as setView left them.
		switch (orderStauts) {
		case 1:  //发起订单
			ProgressModule.setProgressStep(this, 1, "已发起", "被接受", "已完成", 
					R.drawable.ic_launched, R.drawable.ic_unaccept, R.drawable.icon_mod_phone_three);
			// Position 1 means the user placed this order; otherwise the order was sent to the
			// user and the user must accept or reject it.
			if (position == 1){ //自己的发起订单
				bt_Cancel.setText("取消预约");
				bt_Cancel.setOnClickListener(onClickCancel);
			}else {	//别人发给自己的订单
				lt_affrim.setVisibility(View.VISIBLE);
				bt_affirm.setText("接受");
				bt_Cancel.setText("拒绝");
				bt_Cancel.setOnClickListener(onClickReject);
				bt_affirm.setOnClickListener(onClickAccept);
			}
			break;
		case 2: //被接受订单
			// Both member types get the same cancel button here; the counselor branch only
			// re-hides the confirm bar.
			if (position == 1){ //自己发的订单
				ProgressModule.setProgressStep(this, 2, "已发起", "被接受", "已完成", 
						R.drawable.ic_launched, R.drawable.ic_accepted, R.drawable.icon_mod_phone_three);
				if (memberType == 1) {//普通人
					bt_Cancel.setText("取消预约");
					bt_Cancel.setOnClickListener(onClickCancel);
				}else { //咨询师
					lt_affrim.setVisibility(View.GONE);
					bt_Cancel.setText("取消预约");
					bt_Cancel.setOnClickListener(onClickCancel);
				}
			}else {	//别人发的订单
				ProgressModule.setProgressStep(this, 2, "已发起", "已接受", "已完成", 
						R.drawable.ic_launched, R.drawable.ic_accepted, R.drawable.icon_mod_phone_three);
				lt_affrim.setVisibility(View.GONE);
				bt_Cancel.setVisibility(View.GONE);
			}
			break;
		case 3: //被拒绝订单
			if (position == 1){ //自己发的订单
				ProgressModule.setProgressStep(this, 3, "已发起", "被拒绝", "失败", 
						R.drawable.ic_launched, R.drawable.ic_accepted, R.drawable.icon_modfail_three);
				lt_affrim.setVisibility(View.VISIBLE);
				bt_affirm.setText("重新约");
				AdvisoryApi.btnReCall(this, bt_affirm);
				bt_Cancel.setVisibility(View.GONE);
			}else {	//别人发的订单
				ProgressModule.setProgressStep(this, 3, "已发起", "已拒绝", "失败", 
						R.drawable.ic_launched, R.drawable.ic_accepted, R.drawable.icon_modfail_three);
				lt_affrim.setVisibility(View.GONE);
				bt_Cancel.setVisibility(View.GONE);
			}
			break;
		case 4: //完成订单
			// Completed and unfinished orders hide the hint row with INVISIBLE, so its space in
			// the layout is kept.
			lt_hint.setVisibility(View.INVISIBLE);
			ProgressModule.setProgressStep(this, 3, "已发起", "被接受", "已完成", 
					R.drawable.ic_launched, R.drawable.ic_accepted, R.drawable.icon_moded_phone_three);
			if (position == 1){ //自己发的订单
				// Both sides get the evaluate listener. The confirm bar is visible only while
				// is_evaluate is 0, so an order that has been rated shows no action.
				if (bean.is_evaluate == 0) {//未评价
					lt_affrim.setVisibility(View.VISIBLE);
					bt_affirm.setText("去评价");
					bt_affirm.setOnClickListener(onClickEvaluate);
					bt_Cancel.setVisibility(View.GONE);
				}else {//已评价
					lt_affrim.setVisibility(View.GONE);
					bt_affirm.setText("去评价");
					bt_affirm.setOnClickListener(onClickEvaluate);
					bt_Cancel.setVisibility(View.GONE);
				}
			}else {	//别人发的订单
				if (bean.is_evaluate == 0) {//未评价
					lt_affrim.setVisibility(View.VISIBLE);
					bt_affirm.setText("去评价");
					bt_affirm.setOnClickListener(onClickEvaluate);
					bt_Cancel.setVisibility(View.GONE);
				}else {//已评价
					lt_affrim.setVisibility(View.GONE);
					bt_affirm.setText("去评价");
					bt_affirm.setOnClickListener(onClickEvaluate);
					bt_Cancel.setVisibility(View.GONE);
				}
			}
			break;
		case 5: //未完成订单
			lt_hint.setVisibility(View.INVISIBLE);
			ProgressModule.setProgressStep(this, 3, "已发起", "被接受", "未完成", 
					R.drawable.ic_launched, R.drawable.ic_accepted, R.drawable.icon_modfail_three);
			if (position == 1){ //自己发的订单
				lt_affrim.setVisibility(View.VISIBLE);
				AdvisoryApi.btnReCall(this, bt_affirm);
				bt_affirm.setText("重新约");
				bt_Cancel.setVisibility(View.GONE);
			}else {	//别人发的订单
				lt_affrim.setVisibility(View.GONE);
				bt_Cancel.setVisibility(View.GONE);
			}
			break;
		case 6: //取消订单
			// A cancelled order hides both actions for either side. onClickCancel relies on this
			// when it switches to status 6 locally.
			ProgressModule.setProgressStep(this, 3, "已发起", "已取消", "失败", 
					R.drawable.ic_launched, R.drawable.ic_accepted, R.drawable.icon_modfail_three);
			if (position == 1){ //自己发的订单
				lt_affrim.setVisibility(View.GONE);
				bt_Cancel.setVisibility(View.GONE);
			}else {	//别人发的订单
				lt_affrim.setVisibility(View.GONE);
				bt_Cancel.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}
	
	/*
	 * 评价跳转
	 */
	OnClickListener onClickEvaluate = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra(CST.COUNSELOR_ID, couneslor_id);
			intent.putExtra(CST.COUNSEL_TRADE_NO, listId);
			// Clears any activities above an existing evaluation screen; the order id is sent
			// under the trade number key.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(ListDetailsActivity.this, PublishEvaluateActivity.class);
			startActivity(intent);
			// Closes the details screen so going back from the evaluation does not return to it.
			finish();
		}
	};
	/*
	 * 取消
	 */
	OnClickListener onClickCancel = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// On success the status is set to cancelled locally and the screen is redrawn, without
			// a new fetch. On failure the server message is shown as a toast.
			AdvisoryApi.cancel(ListDetailsActivity.this,listId,new AdvisoryCallBack() {
				
				@Override
				public void callback(boolean isSuccess, String msg) {
					if (isSuccess) {
						bean.order_status = 6;
						updateOrderStauts(bean.position,bean.member_type,bean.order_status);
					}else {
						Validate.Toast(ListDetailsActivity.this, msg);
					}
				
				}
			});
		}

	};
	
	/*
	 * 接受
	 */
	OnClickListener onClickAccept = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AdvisoryApi.accept(ListDetailsActivity.this, listId, new AdvisoryCallBack() {
				
				@Override
				public void callback(boolean isSuccess, String msg) {
					// A successful accept only hides the action bar and the address section. The
					// status and progress bar keep their earlier values until the screen is
					// reloaded.
					if (isSuccess) {
						lt_affrim.setVisibility(View.GONE);
						lt_adr.setVisibility(View.GONE);
					}else {
						Validate.Toast(ListDetailsActivity.this, msg);
					}
				}
			});
		}
	};
	/*
	 * 拒绝
	 */
	OnClickListener onClickReject = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AdvisoryApi.reject(ListDetailsActivity.this, listId, new AdvisoryCallBack() {
				
				@Override
				public void callback(boolean isSuccess, String msg) {
					// Like accept, a successful reject hides the action bar and the address
					// section without changing bean.order_status.
					if (isSuccess) {
						lt_affrim.setVisibility(View.GONE);
						lt_adr.setVisibility(View.GONE);
					}else {
						Validate.Toast(ListDetailsActivity.this, msg);
					}
				}
			});
		}
	};
	

	/**
	 * 获得余额提示
	 * @param balance 余额
	 * @param consult_price 咨询价格
	 * @return
	 */
	private String getBalanceHint(float balance, float consult_price){
		String hint ;
		// The pattern prints at least two and at most three decimals, so 25.5 prints as "25.50".
		DecimalFormat format = new DecimalFormat("####0.00#"); 
		String strBalance = format.format(balance);
		hint = "您的云树话费余额：" + strBalance + " 元";
		// The minutes estimate is added only for a positive price, which avoids dividing by zero.
		// Example: balance 25.5 at price 2 gives (int) 12.75 = 12 minutes.
		if (consult_price > 0) {
			int time = (int) (balance/consult_price);
			hint = hint + "，预计可通话 " + time + " 分钟";
		}
		return hint;
	}
	private void backActivity(){
		// A screen not opened from a push just finishes. A pushed screen also just finishes when
		// the app is marked open; otherwise it opens the splash screen with CLEAR_TOP, finishes,
		// and plays a slide transition.
		if (!isPush) {
			finish();
		}else {
			if(AppisOpen()){
				finish();
			}else {
				Intent mIntent = new Intent(ListDetailsActivity.this, SplashActivity.class);
	            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(mIntent);
	            finish();
	            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
	}
	
	/**
	 * 判断应用是否是打开状态
	 * 
	 * @return
	 */
	private boolean AppisOpen() {
		// The open flag is read from the APPOPENINFO preferences and defaults to false, so a
		// missing value sends pushed screens to the splash screen.
		boolean Isopen = new SharePreferenceUtil(
				ListDetailsActivity.this).getPreferences(CST.APPOPENINFO)
				.getBoolean(CST.APPISOPEN, false);
		return Isopen;
	}
	@Override
	public void onBackPressed() {
		// backActivity runs before the default back handling, so a pushed order can still open the
		// splash screen before this activity closes.
		backActivity();
		super.onBackPressed();
	}
}
