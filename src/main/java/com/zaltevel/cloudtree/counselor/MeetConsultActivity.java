/*
 * Lets the user book a face-to-face consultation by picking a day, then one of the consultant's
 * free half-hour slots, then writing a short description, and passes these to
 * MeetReservationListActivity. Picking a day, from the day dialog or the date popup listener,
 * opens the time dialog with showDialog and then calls getAvailableTime, whose web callback turns
 * the returned schedule into time strings in timeList and binds them through fillData. showDialog
 * must run first, because the callback and fillData use the dialog views it stores in fields.
 * requestSeq lets only the newest schedule request update the screen.
 */
package com.zaltevel.cloudtree.counselor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.ReservationTimeAdapter;
import com.zaltevel.cloudtree.bean.IndexBean;
import com.zaltevel.cloudtree.dialogeffects.Effectstype;
import com.zaltevel.cloudtree.timepick.TimePopupWindow;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.DateUtil;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.ManageActivity;
import com.zaltevel.cloudtree.utils.Methods;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.ModelDialog;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MeetConsultActivity extends Activity implements
		View.OnClickListener {
	private TextView tv_remark, et_description,
			Consult_Time, tv_cloudtree_phone, tv_phone_number,
			tv_cancel;
	private Button bt_launch_reservation;
	/**
	 * consult_id and reserve_money come from the launching intent and default to 0 when the extras
	 * are missing.
	 */
	private int colorValue,consult_id,reserve_money;
	private LinearLayout lt_launch ;
	private LinearLayout verification_code;
	private IndexBean indexbean ; // 预约时间
	private String nickName, address,SessionId,Description; // 昵称-地址-返回信息
	private AnimationDrawable animationDrawable;
	private ImageView imgLoading;
	private LinearLayout ltAnimLoading;
	private ListView listTime;
	/**
	 * Holds the free slots for the selected day as "H:MM" strings; it is reused by the
	 * consult-time click until a new request clears it.
	 */
	private List timeList = new LinkedList();
	/**
	 * Raised on every schedule request; each callback keeps its own copy and is ignored once a
	 * newer request has raised this.
	 */
	private int requestSeq; // 最近一次可预约时间请求
	private TimePopupWindow pwTime;// 封装好的时间选择器
	private boolean popupWindow = true;
	private ModelDialog SelectTimeDialog, SelectDayDialog;
	private LinearLayout ltTimeList;
	private Drawable drawable; // 圆角背景
	private TextView tv_counselor_name, tv_consult_time, tv_reservation_date,
			tv_Address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_appoint);// xml布局
		initActivity();
		ManageActivity.getInstance().addConsultActivity(MeetConsultActivity.this);
	}

	// 一些初始化控件
	private void initActivity() {
		getIntentData();
		SessionId = new SharePreferencesUser(this).GetSessionId();
		// The popup picks year, month and day only, limited to the years 2015 to 2050.
		pwTime = new TimePopupWindow(MeetConsultActivity.this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		pwTime.setRange(2015, 2050);
		findView();
	}
	private void getIntentData(){
		Intent intent = getIntent();
		nickName = intent.getStringExtra(CST.USERNICKNAME);
		address = intent.getStringExtra(CST.ADDRESS);
		consult_id =intent.getIntExtra(CST.CONSULTANT_ID,0);//咨询师ID
		reserve_money=intent.getIntExtra(CST.RESERVE_MONEY,0); //咨询师的收费标准
	}
	protected void onPause() {
		UserApi.setUmengStaticOnPause(this);// 统计时长
		super.onPause();
	}

	protected void onResume() {
		UserApi.setUmengStaticOnResume(this);
		super.onResume();
	}

	private void findView() {
		TopBar.back(this);
		TopBar.setTitle(this, "预约见面咨询");
		colorValue = R.color.background_green; // 绿色
		TopBar.setbackgroundColor(this, colorValue);
		drawable = Validate.SetDrawable(this, colorValue, 10);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		et_description = (TextView) findViewById(R.id.et_description);
		// 选择时间
		tv_consult_time = (TextView) findViewById(R.id.tv_consult_time);
		// 选择日期
		tv_reservation_date = (TextView) findViewById(R.id.tv_reservation_date);
		//云树智能联系电话
		tv_cloudtree_phone=(TextView)findViewById(R.id.tv_cloudtree_phone);

		tv_counselor_name = (TextView)findViewById(R.id.tv_counselor_name);
		// The view with id tv_user_phone displays the consultant's address passed in the intent,
		// not a phone number.
		tv_Address =(TextView)findViewById(R.id.tv_user_phone);
		lt_launch = (LinearLayout) findViewById(R.id.lt_launch);
		tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		Consult_Time = (TextView) findViewById(R.id.consult_time);
		bt_launch_reservation = (Button) findViewById(R.id.bt_launch);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		Consult_Time.setText("咨询时间 : ");
		tv_phone_number.setText("咨询地址 : ");
		tv_reservation_date.setOnClickListener(this);
		tv_cloudtree_phone.setVisibility(View.GONE);   //先隐藏
		bt_launch_reservation.setOnClickListener(this);
		// 监听
		tv_consult_time.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		lt_launch.setBackgroundDrawable(drawable);
		tv_counselor_name.setText(nickName);//咨询师名称
		tv_Address.setText(address);//咨询师的地址
		tv_remark.setText("咨询师接受您的预约后，您可在预约时间到达咨询师所在地址进行心理咨询，咨询费用由咨询师现场收取");
		tv_counselor_name.setTextColor(getResources().getColor(colorValue));
		
		// 时间选择器
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				System.out.println( date+"");
				tv_reservation_date.setText(Methods.getTime(date));
				// The dialog is built before the request so that the callback finds ltTimeList,
				// ltAnimLoading, animationDrawable and listTime bound to this dialog.
				showDialog(date);
				ltTimeList.setVisibility(View.GONE);
				ltAnimLoading.setVisibility(View.VISIBLE);
				getAvailableTime(date);  //获得咨询师可预约时间
			}
		});
	}
	
	
	// 网络请求返回json str串后处理
	private void getAvailableTime(Date date) {
		// Example: the user picks day A (seq 1), then day B (seq 2); if A's response arrives last,
		// 1 != 2 and it is dropped.
		final int seq = ++requestSeq;
		timeList.clear();
		tv_consult_time.setText("");
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		map.put(CST.JSON_UCODE, consult_id+"");
		// The period sent is the same formatted day string shown in tv_reservation_date.
		map.put(CST.JSON_PERIOD, Methods.getTime(date));
		new WebServiceUtil().getJsonFormNet(MeetConsultActivity.this,
				map, "https://www.consult-service.example/api/consultant/schedule", false,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						// Drops responses from requests that a later date choice has replaced.
						if (seq != requestSeq) {
							return;
						}
						indexbean = new JSONUtil<IndexBean>()
								.JsonStrToObject(json, IndexBean.class);
						/**
						 * 见面咨询可预约时间, 每项为半小时
						 * hour==1 可预约  hour==0 不可预约
						 */
						if (indexbean != null && indexbean.status == 0) { 
							// Cleared when the request starts and again here; on failure the list
							// stays empty, so the consult-time click fetches again.
							if (timeList.size() != 0) {  
								timeList.clear();  
							}
							// Each schedule index i is one half hour: an odd i+1 gives "(i/2):30",
							// an even i+1 gives "((i+1)/2):00", so i=0 gives 0:30, i=1 gives 1:00
							// and i=3 gives 2:00.
							for (int i =0;i <indexbean.schedule.size();i++) {
								
								if (indexbean.schedule.get(i).hour==1) {
									if ((i+1)%2==0) {
										timeList.add(((i+1)/2)+":00");										
									}else{
										timeList.add((i/2)+":30");	
									}
								}
							}
							
							// Stops the loading animation and swaps the loading view for the slot
							// list before the list is filled.
							animationDrawable.stop();
							ltTimeList.setVisibility(View.VISIBLE);
							ltAnimLoading.setVisibility(View.GONE);
							fillData();
						}else{
							return;
						}
					}
				});
	}
	
	// 时间 dialog
	private void showDialog(Date selectDate) {
		// Every call builds a new dialog and replaces the shared view fields, so later callbacks
		// and fillData act on the newest dialog only.
		SelectTimeDialog = new ModelDialog(MeetConsultActivity.this, R.layout.dialog_select_time,
				R.style.dialog_tran);
		SelectTimeDialog.setCancelable(true);
		LinearLayout lt_dialog = (LinearLayout) SelectTimeDialog
				.findViewById(R.id.lt_dialog);
		Effectstype effect = Effectstype.SlideTop;
		ModelDialog.start(effect, lt_dialog, 700);
		SelectTimeDialog.show();
		ltTimeList = (LinearLayout) SelectTimeDialog
				.findViewById(R.id.lt_time_list);  //选择时间
		ltAnimLoading = (LinearLayout) SelectTimeDialog
				.findViewById(R.id.lt_anim_loading);  //加载动画lt控件
		imgLoading = (ImageView) SelectTimeDialog
				.findViewById(R.id.img_loading);
		// The cast needs the image in img_loading to carry an AnimationDrawable.
		animationDrawable = (AnimationDrawable) imgLoading.getDrawable(); //动画加载
		animationDrawable.start();  //动画加载
		TextView tv_time = (TextView) SelectTimeDialog.findViewById(R.id.tv_time);
		tv_time.setText(Methods.getTime(selectDate)); //设置时间
		listTime = (ListView) SelectTimeDialog.findViewById(R.id.list_time);
		LinearLayout lt_cancel = (LinearLayout) SelectTimeDialog
				.findViewById(R.id.lt_cancel);
		//OnClickListener 点击事件监听回调
		lt_cancel.setOnClickListener(mDialogClickListener);

	}
	// Dialog OnClickListener 回调
	View.OnClickListener mDialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_time_select:
				SelectTimeDialog.dismiss();
				// The chosen slot string is read from the row's tag stored under R.id.doSetting.
				String ReservationTime = (String) v.getTag(R.id.doSetting);
				tv_consult_time.setText(ReservationTime);  //设置时间
				break;
			case R.id.lt_cancel:
				SelectTimeDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	// listview 填充数据
	private void fillData() {
		// A new adapter is made on each call and set on the listTime of the latest time dialog, so
		// showDialog must have run first.
		ReservationTimeAdapter reservationAdapter = new ReservationTimeAdapter(
				MeetConsultActivity.this, timeList, mDialogClickListener);
		reservationAdapter.notifyDataSetChanged();
		listTime.setAdapter(reservationAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reservation_date:
			showDayDialog(); //选择日期
			break;
		case R.id.tv_consult_time:
			// The date text set by either picker is parsed back into a Date; a ParseException is
			// only logged and no dialog opens.
			String default_time =tv_reservation_date.getText().toString().trim();
			Date default_date;
			try {
				if (!TextUtils.isEmpty(default_time)) {
					default_date = Methods.getDateTime(default_time);
					// Slots already loaded for the current date are shown at once; an empty list
					// means the fetch is repeated.
					if (timeList.size() != 0) {
						showDialog(default_date);
						ltTimeList.setVisibility(View.VISIBLE);
						ltAnimLoading.setVisibility(View.GONE);
						fillData();
					}else{
						showDialog(default_date);
						ltTimeList.setVisibility(View.GONE);
						ltAnimLoading.setVisibility(View.VISIBLE);
						getAvailableTime(default_date);
					}
					
				}else{
					Validate.Toast(MeetConsultActivity.this, "请先选择咨询日期!");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case R.id.bt_launch:
			Description = et_description.getText().toString().trim();
			// A reservation needs a non-empty description, date and time; each missing part shows
			// its own toast instead.
			if (!TextUtils.isEmpty(Description)) {
				String date = tv_reservation_date.getText().toString().trim();
				String time = tv_consult_time.getText().toString().trim();
				if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(time)) {
					Intent reservationIntent = new Intent(
							MeetConsultActivity.this,
							MeetReservationListActivity.class);
					reservationIntent.putExtra(CST.ADDRESS, address); //咨询师所在地址
					reservationIntent.putExtra(CST.USERNICKNAME, nickName); //咨询师名字
					reservationIntent.putExtra(CST.DESCRIBLE, Description); //预约描述
					// Date and slot are joined by one space, such as the date text followed by "
					// 1:30".
					reservationIntent.putExtra(CST.RESERVATION_TIME, date+" "+time); //预约时间
					reservationIntent.putExtra(CST.RESERVE_MONEY, reserve_money);//预约价格
					// The consultant id is sent as a String while the money extra stays an int, so
					// the receiver must read them with matching types.
					reservationIntent.putExtra(CST.CONSULTANT_ID, consult_id + ""); //咨询师id
					startActivity(reservationIntent);
				} else {
					Validate.Toast(MeetConsultActivity.this, "请选择预约时间");
				}
			}else {
				Validate.Toast(MeetConsultActivity.this, "请简述您的情况和心理状态 !");
			}
			break;
		case R.id.tv_cancel:
			finish();
			break;
		default:
			break;
		}

	}
	// 选择日期
	View.OnClickListener onClickDay = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_time_select:
				String ReservationTime = (String) v.getTag(R.id.doSetting);
				tv_reservation_date.setText(ReservationTime);
				SelectDayDialog.dismiss();
				// The day string is turned back into a Date once for the dialog title and again
				// for the request.
				showDialog(DateUtil.getStringToDay(ReservationTime));  // 弹出时间选择dialog
				ltTimeList.setVisibility(View.GONE);
				ltAnimLoading.setVisibility(View.VISIBLE);
				getAvailableTime(DateUtil.getStringToDay(ReservationTime)); // 发网络请求
				break;
			case R.id.lt_cancel:
				SelectDayDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Builds the day dialog from the same layout as the time dialog, relabels the header, hides
	 * the date line and fills the list from DateUtil.getFiveDayFromNow.
	 */
	private void showDayDialog() {
		SelectDayDialog = new ModelDialog(MeetConsultActivity.this, R.layout.dialog_select_time,
				R.style.dialog_tran);
		SelectDayDialog.setCancelable(true);
		LinearLayout lt_dialog = (LinearLayout) SelectDayDialog
				.findViewById(R.id.lt_dialog);
		Effectstype effect = Effectstype.SlideTop;
		ModelDialog.start(effect, lt_dialog, 700);
		SelectDayDialog.show();
		LinearLayout ltDayList = (LinearLayout) SelectDayDialog
				.findViewById(R.id.lt_time_list);
		// This overwrites the shared ltAnimLoading and imgLoading fields; showDialog binds them
		// again before any schedule request starts.
		ltAnimLoading = (LinearLayout) SelectDayDialog
				.findViewById(R.id.lt_anim_loading);
		imgLoading = (ImageView) SelectDayDialog
				.findViewById(R.id.img_loading);
		ltAnimLoading.setVisibility(View.GONE);
		
		TextView tv_day = (TextView) SelectDayDialog.findViewById(R.id.tv_select_time);
		TextView tv_time = (TextView) SelectDayDialog.findViewById(R.id.tv_time);
		tv_day.setText("可选日期");
		tv_day.setGravity(Gravity.CENTER);
		tv_time.setVisibility(View.GONE);
		
		ListView listDay = (ListView) SelectDayDialog.findViewById(R.id.list_time);
		LinearLayout lt_cancel = (LinearLayout) SelectDayDialog
				.findViewById(R.id.lt_cancel);
		lt_cancel.setOnClickListener(onClickDay);
		ltDayList.setVisibility(View.VISIBLE);
		ReservationTimeAdapter reservationAdapter = new ReservationTimeAdapter(
				MeetConsultActivity.this, DateUtil.getFiveDayFromNow(), onClickDay);
		reservationAdapter.notifyDataSetChanged();
		listDay.setAdapter(reservationAdapter);
	}
}
