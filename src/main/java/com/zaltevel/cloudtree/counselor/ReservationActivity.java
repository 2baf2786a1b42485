/*
 * Books a phone consultation in two dialog steps: pick a day from a five-day list, then pick an
 * available half-hour slot fetched from the consultant's schedule for that day. The time dialog's
 * views, its spinner and the slot list live in fields that showDialog replaces each time it runs,
 * and the getAvailableTime callback writes into whichever dialog was created last, so every caller
 * runs showDialog before getAvailableTime. timeList caches the fetched slot labels, so reopening
 * the time picker for the same day skips the request. The launch button checks the description,
 * date and time, then forwards them with price, balance, consultant id, phone and nickname to
 * ReservationListActivity.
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
import android.widget.EditText;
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

/**
 * 电话预约咨询
 * 
 * 
 */
public class ReservationActivity extends Activity {
	/**
	 * The spinner of the current time dialog: taken from that dialog's loading image and started
	 * in showDialog, and stopped when the schedule reply arrives.
	 */
	private AnimationDrawable animationDrawable;
	
	private EditText et_description;// 描述
	private TextView tv_counselor_name;// 咨询师名字
	private TextView tv_reservation_date;// 预约时间
	private TextView tv_consult_time;// 预约时间
	private TextView tv_user_phone;// 用户手机号
	private TextView tv_cloudtree_phone;// 云树手机号

	private Button bt_launch;// 预约咨询
	private LinearLayout lt_launch;

	private String Description;
	private String phoneNumber;// 手机号码
	private String NickName;
	private int price;
	private String SessionId;
	private int consult_id;
	private IndexBean indexbean;
	private int colorValue;
	private Drawable drawable;
	private TextView tv_cancel;
	/**
	 * Price and balance are not used here and are only passed on unchanged to
	 * ReservationListActivity.
	 */
	private float balance;
	private boolean popupWindow = true;
	private TimePopupWindow pwTime;// 选择预约时间对话框
	private ListView listTime;
	private ModelDialog SelectTimeDialog;
	/**
	 * Both dialogs are rebuilt on every open, and these fields always point to the newest
	 * instance, which the dismiss calls act on.
	 */
	private ModelDialog SelectDayDialog;
	/**
	 * Holds slot labels such as "9:30" for the date fetched last. It is cleared when a schedule
	 * request starts and refilled on a successful response. The consult-time tap reuses it while it is non-empty.
	 */
	private List timeList = new LinkedList();
	private LinearLayout ltTimeList;
	private ImageView imgLoading;
	private LinearLayout ltAnimLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_appoint);
		initActivity();
		DateUtil.getFiveDayFromNow();
		// Registers this screen with the shared ManageActivity, on which PublishEvaluateActivity
		// later calls Consultexit after a successful review.
		ManageActivity.getInstance().addConsultActivity(this);
	}

	/**
	 * 初始化Activity
	 */
	private void initActivity() {
		getIntentData();
		SessionId = new SharePreferencesUser(this).GetSessionId();
		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		// Limits the years the picker offers to 2015 through 2050.
		pwTime.setRange(2015, 2050);
		findView();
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
	 * 根据上个Activtiy传来的数据，开始设置控件调用接口传递的信息
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		NickName = intent.getStringExtra(CST.USERNICKNAME);
		price = intent.getIntExtra(CST.PRICE, 0);
		balance = intent.getFloatExtra(CST.BALANCE, 0);
		// Defaults to 0 when the extra is missing, and that 0 is then sent as the consultant code
		// in schedule requests.
		consult_id = intent.getIntExtra(CST.CONSULTANT_ID, 0);
		// The phone number comes from stored preferences, not from the intent.
		phoneNumber = new SharePreferencesUser(this).getUserPhone();
	}

	/**
	 * 控件初始化
	 */
	private void findView() {
		TopBar.back(this);
		TopBar.setTitle(this, "预约电话咨询");
		colorValue = R.color.background_green;
		TopBar.setbackgroundColor(this, colorValue);
		drawable = Validate.SetDrawable(ReservationActivity.this, colorValue,
				10);

		et_description = (EditText) findViewById(R.id.et_description);
		tv_counselor_name = (TextView) findViewById(R.id.tv_counselor_name);
		tv_reservation_date = (TextView) findViewById(R.id.tv_reservation_date);
		tv_consult_time = (TextView) findViewById(R.id.tv_consult_time);
		tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
		tv_cloudtree_phone = (TextView) findViewById(R.id.tv_cloudtree_phone);
		bt_launch = (Button) findViewById(R.id.bt_launch);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		lt_launch = (LinearLayout) findViewById(R.id.lt_launch);
		bt_launch.setOnClickListener(mOnclickListener);
		tv_cancel.setOnClickListener(mOnclickListener);
		tv_reservation_date.setOnClickListener(mOnclickListener);
		tv_consult_time.setOnClickListener(mOnclickListener);

		lt_launch.setBackgroundDrawable(drawable);
		tv_counselor_name.setTextColor(getResources().getColor(colorValue));
		tv_user_phone.setTextColor(getResources().getColor(colorValue));
		tv_cloudtree_phone.setTextColor(getResources().getColor(colorValue));

		tv_counselor_name.setText(NickName);
		tv_user_phone.setText(phoneNumber);

		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				System.out.println("" + date);
				tv_reservation_date.setText(Methods.getTime(date));
				showDialog(date);
				ltTimeList.setVisibility(View.GONE);
				ltAnimLoading.setVisibility(View.VISIBLE);
				getAvailableTime(date);
			}
		});

	}

	/**
	 * 点击事件
	 */
	View.OnClickListener mOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_reservation_date:
				showDayDialog();
				break;

			case R.id.tv_consult_time:
				// The date label is parsed back to a Date; if parsing throws ParseException, the
				// exception is only printed and no dialog opens.
				String default_time = tv_reservation_date.getText().toString()
						.trim();
				try {
					if (!TextUtils.isEmpty(default_time)) {
						Date default_date = Methods
								.getDateTime(default_time);
						// Every date change refetches and clears the list first, so a non-empty
						// list always belongs to the shown date and can be displayed without a
						// request. An empty list means no fetch yet, a failed fetch or no free
						// slots, and it triggers a new request.
						if (timeList.size() != 0) {
							showDialog(default_date);
							ltTimeList.setVisibility(View.VISIBLE);
							ltAnimLoading.setVisibility(View.GONE);
							fillData();
						} else {
							showDialog(default_date);
							ltTimeList.setVisibility(View.GONE);
							ltAnimLoading.setVisibility(View.VISIBLE);
							getAvailableTime(default_date);
						}

					} else {
						Validate.Toast(ReservationActivity.this, "请先选择咨询日期!");
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

				break;
			case R.id.bt_launch:
				// Checks run in order (description, then date, then time), and the first failure
				// toasts and stops; a missing date and a missing time show the same message.
				Description = et_description.getText().toString().trim();
				if (!TextUtils.isEmpty(Description)) {
					String date = tv_reservation_date.getText().toString()
							.trim();
					String time = tv_consult_time.getText().toString().trim();
					if (!TextUtils.isEmpty(date)) {
						if (!TextUtils.isEmpty(time)) {
							Intent listIntent = new Intent(
									ReservationActivity.this,
									ReservationListActivity.class);
							listIntent.putExtra(CST.PRICE, price);
							listIntent.putExtra(CST.BALANCE, balance);
							// The consultant id arrives here as an int but is forwarded as a
							// String extra.
							listIntent.putExtra(CST.CONSULTANT_ID, consult_id + "");
							listIntent.putExtra(CST.PHONE_VALUE,
									tv_user_phone.getText().toString());
							listIntent.putExtra(CST.USERNICKNAME, NickName);
							listIntent.putExtra(CST.PRICE, price);
							listIntent.putExtra(CST.DESCRIBLE, Description);
							// Date and slot are joined with a single space, date first, into one
							// reservation-time extra.
							listIntent.putExtra(CST.RESERVATION_TIME,
									date + " " + time);
							startActivity(listIntent);
						} else {
							Validate.Toast(ReservationActivity.this, "请选择预约时间");
						}
					} else {
						Validate.Toast(ReservationActivity.this, "请选择预约时间");
					}

				} else {
					Validate.Toast(ReservationActivity.this, "请描述自己的情况和心理状态!");

				}
				break;

			case R.id.tv_cancel:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取咨询师可选预约时间
	 */
	private void getAvailableTime(Date date) {
		// Clearing at the start means that while a request is pending, or after it fails, the list
		// is empty, so a consult-time tap refetches instead of showing another day's slots.
		timeList.clear();
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		map.put(CST.JSON_UCODE, consult_id + "");
		map.put(CST.JSON_PERIOD, Methods.getTime(date));

		new WebServiceUtil().getJsonFormNet(this, map, "https://www.counsel-service.example/api/consultant/schedule", false,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						indexbean = new JSONUtil().JsonStrToObject(
								json, IndexBean.class);
						if (indexbean != null && indexbean.status == 0) {
							// If two requests overlap, this drops the slots added by the earlier
							// reply, so only the latest response's slots remain.
							if (timeList.size() != 0) {
								timeList.clear();
							}
							// each schedule entry is a half-hour slot; hour == 1 marks it available
							for (int i = 0; i < indexbean.schedule.size(); i++) {
								if (indexbean.schedule.get(i).hour == 1) {
									// The label is the time (i+1) half-hours after midnight,
									// without a leading zero. For example, i=18 gives 19, which is
									// odd, so 18/2 yields "9:30"; i=19 gives 20, which is even, so
									// "10:00"; i=0 gives "0:30".
									if ((i + 1) % 2 == 0) {
										timeList.add((i + 1) / 2 + ":00");
									} else {
										timeList.add(i / 2 + ":30");
									}
								}
							}
							// The spinner is stopped before the loading area is swapped for the
							// filled slot list.
							animationDrawable.stop();

							ltTimeList.setVisibility(View.VISIBLE);
							ltAnimLoading.setVisibility(View.GONE);
							fillData();
						} else {
							// On failure the whole time dialog closes and timeList stays empty, so
							// the next consult-time tap sends a new request.
							animationDrawable.stop();
							SelectTimeDialog.dismiss();
							Validate.Toast(ReservationActivity.this, "获取可选时间失败，请重试");
						}
					}
				});
	}

	/**
	 * Reuses the time-selection layout for day picking: the title is retitled, the time label is
	 * hidden, and the list is filled with DateUtil.getFiveDayFromNow, with taps going to
	 * onClickDay. It also points ltAnimLoading and imgLoading at this dialog, and showDialog
	 * repoints them on the next step.
	 */
	private void showDayDialog() {
		SelectDayDialog = new ModelDialog(ReservationActivity.this,
				R.layout.dialog_select_time, R.style.dialog_tran);

		SelectDayDialog.setCancelable(true);

		LinearLayout lt_dialog = (LinearLayout) SelectDayDialog
				.findViewById(R.id.lt_dialog);

		ModelDialog.start(Effectstype.SlideTop, lt_dialog, 700);

		SelectDayDialog.show();

		LinearLayout ltDayList = (LinearLayout) SelectDayDialog
				.findViewById(R.id.lt_time_list);
		ltAnimLoading = (LinearLayout) SelectDayDialog
				.findViewById(R.id.lt_anim_loading);
		imgLoading = (ImageView) SelectDayDialog.findViewById(R.id.img_loading);
		// No fetch happens for days, so the loading area is hidden and the list is shown at once.
		ltAnimLoading.setVisibility(View.GONE);

		TextView tv_day = (TextView) SelectDayDialog
				.findViewById(R.id.tv_select_time);
		TextView tv_time = (TextView) SelectDayDialog
				.findViewById(R.id.tv_time);
		tv_day.setText("可选日期");
		tv_day.setGravity(Gravity.CENTER);
		tv_time.setVisibility(View.GONE);
		ListView listDay = (ListView) SelectDayDialog
				.findViewById(R.id.list_time);
		LinearLayout lt_cancel = (LinearLayout) SelectDayDialog
				.findViewById(R.id.lt_cancel);
		lt_cancel.setOnClickListener(onClickDay);

		ltDayList.setVisibility(View.VISIBLE);
		ReservationTimeAdapter reservationAdapter = new ReservationTimeAdapter(
				ReservationActivity.this, DateUtil.getFiveDayFromNow(),
				onClickDay);
		reservationAdapter.notifyDataSetChanged();
		listDay.setAdapter(reservationAdapter);
	}

	View.OnClickListener onClickDay = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lt_cancel:
				SelectDayDialog.dismiss();

				break;
			case R.id.bt_time_select:
				String ReservationTime = (String) v
						.getTag(R.id.doSetting);
				tv_reservation_date.setText(ReservationTime);
				// The day dialog closes before showDialog so only the time dialog stays open, and
				// showDialog must come before getAvailableTime because it creates the views and
				// spinner that the callback updates.
				SelectDayDialog.dismiss();
				showDialog(DateUtil.getStringToDay(ReservationTime));
				ltTimeList.setVisibility(View.GONE);
				ltAnimLoading.setVisibility(View.VISIBLE);
				getAvailableTime(DateUtil.getStringToDay(ReservationTime));
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 弹出预约时间选择窗口
	 */
	private void showDialog(Date selectDate) {
		// Opens in its loading state with the spinner already running, and the callers then choose
		// whether to show the cached list or wait for a fetch.
		SelectTimeDialog = new ModelDialog(ReservationActivity.this,
				R.layout.dialog_select_time, R.style.dialog_tran);

		SelectTimeDialog.setCancelable(true);

		LinearLayout lt_dialog = (LinearLayout) SelectTimeDialog
				.findViewById(R.id.lt_dialog);

		ModelDialog.start(Effectstype.SlideTop, lt_dialog, 700);

		SelectTimeDialog.show();
		ltTimeList = (LinearLayout) SelectTimeDialog
				.findViewById(R.id.lt_time_list);
		ltAnimLoading = (LinearLayout) SelectTimeDialog
				.findViewById(R.id.lt_anim_loading);
		imgLoading = (ImageView) SelectTimeDialog.findViewById(R.id.img_loading);
		// Requires the img_loading image to hold an AnimationDrawable; any other drawable makes
		// this cast throw ClassCastException.
		animationDrawable = (AnimationDrawable) imgLoading.getDrawable();
		animationDrawable.start();
		TextView tv_time = (TextView) SelectTimeDialog
				.findViewById(R.id.tv_time);
		tv_time.setText(Methods.getTime(selectDate));
		listTime = (ListView) SelectTimeDialog.findViewById(R.id.list_time);
		LinearLayout lt_cancel = (LinearLayout) SelectTimeDialog
				.findViewById(R.id.lt_cancel);
		lt_cancel.setOnClickListener(mDialogClickListener);

	}

	View.OnClickListener mDialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lt_cancel:
				SelectTimeDialog.dismiss();

				break;
			case R.id.bt_time_select:
				// Picking a slot closes the dialog and only sets the label; timeList is kept, so
				// reopening shows the same slots.
				SelectTimeDialog.dismiss();
				String ReservationTime = (String) v
						.getTag(R.id.doSetting);
				tv_consult_time.setText(ReservationTime);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * ListView加载布局
	 */
	private void fillData() {
		// Builds a new adapter over the shared timeList each time, with mDialogClickListener
		// handling slot taps, and binds it to listTime of the newest time dialog.
		ReservationTimeAdapter reservationAdapter = new ReservationTimeAdapter(
				ReservationActivity.this, timeList, mDialogClickListener);
		reservationAdapter.notifyDataSetChanged();
		listTime.setAdapter(reservationAdapter);
	}

}
