/*
 * Shows a dialog that lets the user pick a consultation type for one consultant, then turns each
 * pick into a server request whose reply leads either to a balance-shortfall screen or to the
 * matching consultation screen. Showdialog stores the consultant id, context, session id and a
 * tinted background drawable in static fields, and initView wires every clickable view to the one
 * shared listener, which later reads those fields. Showdialog must therefore run before any click,
 * and a later call overwrites the state that an earlier dialog's buttons would use. Each network
 * callback stores its parsed reply in the static registerbean.
 */
package com.zaltevel.cloudtree.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.SoftRegisterBean;
import com.zaltevel.cloudtree.counselor.BalanceLackActivity;
import com.zaltevel.cloudtree.counselor.ImmediatelyConsultActivity;
import com.zaltevel.cloudtree.counselor.MeetConsultActivity;
import com.zaltevel.cloudtree.counselor.ReservationActivity;
import com.zaltevel.cloudtree.dialogeffects.Effectstype;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.UsingHelpActivity;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

public class ConsultSelectDialog {

	/**
	 * Holds only the most recently shown dialog, and the listener dismisses this one.
	 */
	static Dialog dialog;
	static int id;
	static Context mContext;
	static String sessionId;
	private static Drawable drawable;
	private static int colorValue;
	static SoftRegisterBean registerbean;
	private static int price;

	/**
	 * Stops with a toast when offline, and stops silently when the login check fails, so no dialog
	 * or static state is set up in either case.
	 */
	public static void Showdialog(Activity context, int state,
			int ConsultantId, float price, int cert_status, String meetPrice,int type) {

		if (NetWorkManager.isOnLine(context)) {// 判断网络是否正常

			if(!UserApi.isLogin(context,"您尚未登录,请登录后重试")){
				return;
			}

			View view = context.getLayoutInflater().inflate(
					R.layout.dialog_select_call_way, null);
			dialog = new Dialog(context, R.style.dialog_tran);
			dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout lt_select_dialog = (LinearLayout) view.findViewById(R.id.lt_select_dialog);
			// Plays the Emerge entrance effect on the dialog's content container, with 600 passed
			// as the effect's duration argument.
			ModelDialog.start(Effectstype.Emerge, lt_select_dialog,600);

			Window window = dialog.getWindow();

			// These statics must be set before initView runs, because initView reads drawable and
			// the click listener later reads id, mContext and sessionId.
			id = ConsultantId;
			mContext = context;
			// Falls back to the R.color.yellow resource id when no colour has been stored.
			colorValue = new SharePreferenceUtil(context).getPreferences(
					CST.COLOR).getInt(CST.COLOR_VALUE, R.color.yellow);
			sessionId = new SharePreferencesUser(context).GetSessionId();
			drawable = Validate.SetDrawable(context, colorValue, 50);
			TextView ImmediatelyPrice=(TextView)view.findViewById(R.id.tv_immediately_price);
			TextView ReservationPrice=(TextView)view.findViewById(R.id.tv_reservation_price);
			TextView TvMeetPrice=(TextView)view.findViewById(R.id.tv_meet_price);
			
			// The price argument is multiplied by 60 to give an hourly label, so a price of 2.5f
			// shows as "150.0元/小时".
			ImmediatelyPrice.setText((60*price)+"元/小时");
			ReservationPrice.setText((60*price)+"元/小时");

			// The "面议" text is shown unchanged and any other value gets the hourly suffix; a null
			// meetPrice throws NullPointerException here.
			if(meetPrice.equals("面议")){
				TvMeetPrice.setText(meetPrice);
			}else{
			TvMeetPrice.setText(meetPrice+"元/小时");
			}
			initView(view, state, cert_status);

			WindowManager.LayoutParams params = window.getAttributes();
			// Stretches the dialog window to the full display width, centred.
			params.width = context.getWindowManager().getDefaultDisplay()
					.getWidth();
			params.gravity = Gravity.CENTER;

			window.setAttributes(params);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

		} else {
			Validate.Toast(context, "请检查网络设置 !");
		}

	}

	/**
	 * The immediate-consult row is hidden only when State is 1, and the face-to-face row is shown
	 * only when cert_status is exactly 1.
	 */
	private static void initView(View view,int State,int cert_status) {
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView immediatelyPrice=(TextView)view.findViewById(R.id.tv_immediately_price);
		TextView reservationPrice=(TextView)view.findViewById(R.id.tv_reservation_price);
		LinearLayout lt_appoint = (LinearLayout) view.findViewById(R.id.lt_appoint);
		LinearLayout lt_immediately_consult = (LinearLayout) view.findViewById(R.id.lt_immediately_consult);
		LinearLayout lt_immediately = (LinearLayout) view.findViewById(R.id.lt_immediately);
		LinearLayout lt_meet = (LinearLayout) view.findViewById(R.id.lt_meet);
		LinearLayout lt_meet_consult = (LinearLayout) view.findViewById(R.id.lt_meet_consult);
		LinearLayout lt_cost=(LinearLayout) view.findViewById(R.id.lt_cost_pay_explain);

		Button bt_immediately = (Button) view.findViewById(R.id.bt_immediately_consult);
		Button bt_reservation = (Button) view.findViewById(R.id.bt_reservation_consult);
		Button bt_meet = (Button) view.findViewById(R.id.bt_meet_consult);

		if(State==1){
			lt_immediately_consult.setVisibility(View.GONE);;
		}else{
		lt_immediately_consult.setVisibility(View.VISIBLE);;
		}
		if(cert_status==1){
			lt_meet_consult.setVisibility(View.VISIBLE);
		}else{
			lt_meet_consult.setVisibility(View.GONE);
		}
		// One drawable instance is shared as the background of all three option rows.
		lt_immediately.setBackgroundDrawable(drawable);
		lt_appoint.setBackgroundDrawable(drawable);
		lt_meet.setBackgroundDrawable(drawable);
		bt_reservation.setOnClickListener(dialogListener);
		bt_immediately.setOnClickListener(dialogListener);
		bt_meet.setOnClickListener(dialogListener);
		lt_cost.setOnClickListener(dialogListener);
		tv_cancel.setOnClickListener(dialogListener);
	}

	/**
	 * A single listener serves every clickable view in the dialog and picks an action from the
	 * clicked view's id.
	 */
	static View.OnClickListener dialogListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.tv_cancel:
				dialog.dismiss();
				break;
			// Dismisses the dialog first, then checks the login again before posting the session
			// id and the consultant id (as a string) to the first step of the immediate order.
			case R.id.bt_immediately_consult:// 立即咨询
				dialog.dismiss();
				if(UserApi.isLogin(mContext, "您还没有登录")){
					//请求服务端，根据情况判断跳转到立即咨询页面或金额不足提示
					Map<String, String> immediatelyMap = new HashMap<String, String>();
				immediatelyMap.put(CST.JSON_SESSIONID, sessionId);
				immediatelyMap.put(CST.JSON_CONSULTANT_ID,id+"");
				WebServiceUtil web = new WebServiceUtil();
				web.getJsonFormNet(mContext, immediatelyMap,"https://www.consult-app.example/public/order/m2c_immediate_step1", true,
						new WebServiceUtil.HttpCallBack() {

							@Override
							public void callback(String json) {
								JSONUtil<SoftRegisterBean> util = new JSONUtil<SoftRegisterBean>();
								
								registerbean = util.JsonStrToObject(json,
										SoftRegisterBean.class);
								
								// Only a parsed reply with status 0 leads anywhere; a null or
								// failed reply ends without any navigation or message.
								if (null != registerbean&&registerbean.status==0) {
									int price=registerbean.price;
									float balance=registerbean.money;
									// The balance must cover five times the server's price, so
									// with price 3 a balance of 14.5 (below 15) opens the
									// shortfall screen, while 15 proceeds.
									if(balance<price*5){
										Intent immedatelyIntent=new Intent(mContext,BalanceLackActivity.class);
										// The type extra tells the shortfall screen which flow
										// sent the user: 1 for immediate, 0 for reservation, 2 for
										// face-to-face.
										immedatelyIntent.putExtra(CST.JSON_TYPE, 1);
										mContext.startActivity(immedatelyIntent);
									}else{
									Intent immeIntent = new Intent(mContext,ImmediatelyConsultActivity.class);
									immeIntent.putExtra(CST.USERNICKNAME, registerbean.nickname);
									immeIntent.putExtra(CST.CONSULTANT_ID, id);
									// Passes the price from the server reply, not the price the
									// dialog displayed.
									immeIntent.putExtra(CST.PRICE,registerbean.price);
									immeIntent.putExtra(CST.BALANCE, balance);
									mContext.startActivity(immeIntent);
									}
								} 
							}
						});
				}
				break;
			// Runs the same request-and-balance flow as the immediate case, but against the
			// reservation endpoint, with type 0 and ReservationActivity as the target.
			case R.id.bt_reservation_consult:// 预约咨询
				dialog.dismiss();
				if(UserApi.isLogin(mContext, "您还没有登录")){
					Map<String, String> reservationMap = new HashMap<String, String>();
					reservationMap.put(CST.JSON_SESSIONID, sessionId);
					reservationMap.put(CST.JSON_CONSULTANT_ID,id+"");
					WebServiceUtil web = new WebServiceUtil();
					web.getJsonFormNet(mContext, reservationMap,"https://www.consult-app.example/public/order/m2c_reserve_step1", true,
							new WebServiceUtil.HttpCallBack() {

								@Override
								public void callback(String json) {
									JSONUtil<SoftRegisterBean> util = new JSONUtil<SoftRegisterBean>();
									
									registerbean = util.JsonStrToObject(json,
											SoftRegisterBean.class);
									
									if (null != registerbean&&registerbean.status==0) {
										int price=registerbean.price;
										float balance=registerbean.money;
										if(balance<price*5){
											Intent reservationIntent=new Intent(mContext,BalanceLackActivity.class);
											reservationIntent.putExtra(CST.JSON_TYPE, 0);
											mContext.startActivity(reservationIntent);
										}else{
									Intent reservationIntent = new Intent(mContext,ReservationActivity.class);
									reservationIntent.putExtra(CST.USERNICKNAME, registerbean.nickname);
									reservationIntent.putExtra(CST.CONSULTANT_ID, id);
									reservationIntent.putExtra(CST.PRICE,registerbean.price);
									reservationIntent.putExtra(CST.BALANCE, balance);
									mContext.startActivity(reservationIntent);
										}
									} 
								}
							});
					
				}
				break;
			// Face-to-face orders compare the balance directly to the server's reserve_money
			// instead of to a multiple of a price.
			case R.id.bt_meet_consult:// 面对面咨询
				dialog.dismiss();
				if(UserApi.isLogin(mContext, "您还没有登录")){
					Map<String, String> meetMap = new HashMap<String, String>();
					meetMap.put(CST.JSON_SESSIONID, sessionId);
					meetMap.put(CST.JSON_CONSULTANT_ID,id+"");
				WebServiceUtil web = new WebServiceUtil();
				web.getJsonFormNet(mContext, meetMap,"https://www.consult-app.example/public/order/m2c_meet_step1", true,
						new WebServiceUtil.HttpCallBack() {

							@Override
							public void callback(String json) {
								JSONUtil<SoftRegisterBean> util = new JSONUtil<SoftRegisterBean>();
								
								registerbean = util.JsonStrToObject(json,
										SoftRegisterBean.class);
								
								if (null != registerbean&&registerbean.status==0) {
									String address = registerbean.address;
									int reserve_money = registerbean.reserve_money;
									float money=registerbean.money;
									// With reserve_money 100, a balance of 99.5 opens the
									// shortfall screen and carries the required amount along with
									// it.
									if(money<reserve_money){
										Intent meetIntent=new Intent(mContext,BalanceLackActivity.class);
										meetIntent.putExtra(CST.JSON_TYPE, 2);
										meetIntent.putExtra(CST.RESERVE_MONEY, reserve_money);
										mContext.startActivity(meetIntent);
									}else{
									Intent meetIntent = new Intent(mContext,MeetConsultActivity.class);
									meetIntent.putExtra(CST.USERNICKNAME, registerbean.nickname);
									meetIntent.putExtra(CST.CONSULTANT_ID, id);
									meetIntent.putExtra(CST.ADDRESS, address);
									meetIntent.putExtra(CST.RESERVE_MONEY, reserve_money);
									mContext.startActivity(meetIntent);
								}
									} 
							}
						});
					
				}
				break;
			// Opens the payment help page without dismissing the dialog, so the dialog is still
			// there when the user returns.
			case R.id.lt_cost_pay_explain:
				Intent help = new Intent();
				help.setClass(mContext, UsingHelpActivity.class);
				// With CLEAR_TOP, if a help activity is already in the task, the activities above
				// it are cleared.
				help.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				help.putExtra(CST.JSON_ID, CST.HELP_PAY_ID);
				mContext.startActivity(help);
				
				break;
			}

		}
	};

}
