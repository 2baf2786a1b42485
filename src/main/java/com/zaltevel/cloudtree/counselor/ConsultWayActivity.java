/*
 * Lets a user pick one of three ways to consult a counselor: an immediate call (type 1), a
 * scheduled call (type 2) or a scheduled meeting (type 3). After collecting duration, date, time
 * and a description, it hands off to ConsultExpensesPayActivity. Header data comes first from the
 * launching Intent and is then overwritten by a server call in onResume. Tapping a tab in onClick
 * sets consultType, and every later listener, the fee text and btLaunch branch on it. Date and
 * time come from two chained dialogs, a day list and then a slot list fetched from the schedule
 * endpoint and cached in timeList. Duration comes either from a preset grid or a free-text minutes
 * field, and both write selTime.
 */
package com.zaltevel.cloudtree.counselor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.ReservationTimeAdapter;
import com.zaltevel.cloudtree.bean.IndexBean;
import com.zaltevel.cloudtree.bean.SoftRegisterBean;
import com.zaltevel.cloudtree.dialogeffects.Effectstype;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.BindPhoneActivity;
import com.zaltevel.cloudtree.user.ExpensesActivity;
import com.zaltevel.cloudtree.utils.DateUtil;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.Methods;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.utils.WebServiceUtil.HttpCallBack;
import com.zaltevel.cloudtree.view.ModelDialog;
import com.zaltevel.cloudtree.view.MyGridView;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 选择咨询方式页面
 */
public class ConsultWayActivity extends Activity implements OnClickListener, OnItemClickListener{
	private LinearLayout ll_define;							//定制时长的linearlayout
	private LinearLayout ll_buy_time;						//购买时长布局
    private RoundedImageView mImg_head;						//咨询师头像
    private TextView mTv_counselor_name;					//咨询师昵称
    private TextView mTv_counselor_accreditation;			//咨询师简介
    private ImageView mImg_meet_price;						// 约见面价格
    private TextView mTv_meet_price;						//约见面价格
    private TextView mTv_meet_price_value;					//约见面价格value
    private ImageView mImg_phone_price;						// 打电话价格
    private TextView mTv_phone_price;							//打电话价格
    private TextView mTv_phone_price_value;						//打电话价格value
    private LinearLayout mLt_immediately_phone;	//立即通话
    private LinearLayout mLt_reservation_phone;	//预约通话
    private LinearLayout mLt_reservation_meet;	//预约见面
    private LinearLayout mLt_balance_lack;				//余额不足
    private View mBalance_line;
    private ImageView mImg_remark;						//图标
    private TextView mTv_explain;						//文字说明
    private LinearLayout mLt_pay;						//左边
    private Button mBt_pay;								//付款
    private LinearLayout mLt_consult;					//中间咨询
    private LinearLayout mLt_one;						//第一排左侧
    private TextView mTv_one;							//第一排标题
    private TextView mTv_one_value;					//第一排value
    private View mView_line_one;						//分隔线
    private LinearLayout mLt_two;						//第二排左侧
    private TextView mTv_two;							//咨询费
    private TextView mTv_two_value;					//咨询费value
    private View mView_line_two;
    private LinearLayout mLt_three;						//第三排左侧
    private TextView mTv_three;							//日期
    private TextView mTv_three_value;					//日期value
    private View mView_line_three;
    private LinearLayout mLt_four;						//第四排左侧
    private TextView mTv_four;							//时间
    private TextView mTv_four_value;					//时间value
    private LinearLayout mLt_five;						//第五排左侧
    private TextView mTv_five;							//时间
    private TextView mTv_five_value;					//时间value
    private View mView_line_five;
    private View mView_line_four;
    private LinearLayout mLt_launch;					//底部按钮整体背景
    private Button mBt_launch;							//底部按钮
    private Drawable mDrawable;
    private LinearLayout mLt_brief;						//情况简述布局
    private EditText mEt_brief;							//请简述你的情况
    private TextView mTv_warn;							//温馨提示
    private TextView mTv_hint;							//提示
    private RelativeLayout mRlt_hint;					//提示背景
    private ImageView mImg_hint;						//提示背景图标
    private TextView mTv_immediately_phone;
    private TextView mTv_reservation_phone;
    private TextView mTv_reservation_meet;
    private MyGridView grid_select_time;
    /**
     * Half-hour slot strings for the currently chosen date; emptied at the start of each schedule
     * request and reused by the time row while non-empty.
     */
    private List timeList = new LinkedList();			//时间列表
    /**
     * Incremented on every schedule request so that a callback can tell whether a newer request
     * has replaced it.
     */
    private int requestSeq; // 最近一次可预约时间请求
    private EditText et_time;							//购买时间输入框
    private SelectAdapter sAdapter;
    private List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
    /**
     * Preset durations in minutes, parallel to data_list; onItemClick parses the entry at the
     * tapped position into selTime.
     */
    private String[] time = { "30", "40", "50", "60" };
    /**
     * Index of the highlighted preset duration; -1 means none is highlighted, which the
     * custom-minutes field and Consultinfo both restore.
     */
    private int selePosition = -1;
    private AnimationDrawable animationDrawable;
    private ImageView imgLoading;
    private ModelDialog SelectDayDialog;
    private ModelDialog SelectTimeDialog;
    private LinearLayout ltTimeList;
    private LinearLayout ltAnimLoading;
    private ListView listTime;
    private IndexBean indexbean;
    private String inputTime;
    private boolean isFirst = true;
    private TextView tv_minute;
    private boolean isPay = true;

    /**头部咨询方式相关**/
    private String price2;//面谈费
    /**
     * Per-minute call price as an integer; the header multiplies it by 60 for an hourly rate and
     * the fee multiplies it by selTime.
     */
    private int Price;//电话费
    private float balance;//用户余额
    private int State;//咨询师当前状态
    private int cert_status;//预约见面是否开启
    private String Certificate;//咨询师简介
    /**
     * Holds a color resource id, not a color, so every use passes it through
     * getResources().getColor or the drawable helpers.
     */
    private int ColorValue;//变量颜色
    private String nickName;
    private String avatars;
    private String sessionId;//用户会话id
    /**
     * 1 = immediate call, 2 = scheduled call, 3 = scheduled meeting; 0 until a tab is tapped.
     */
    private int consultType;//用哪种方式咨询的标志
    private String address;
    private int reserve_money;
    private String phoneNumber;//用户手机号
    private String ConsultId;
    /**
     * Static, so the last parsed response is shared by every instance of this activity.
     */
    private static SoftRegisterBean registerbean;//咨询方式接收对象
    /**
     * Chosen duration in minutes; 0 means nothing chosen, and the launch checks reject it.
     */
    private int selTime = 0;

    //圆角背景
    private Drawable aroundDrawable;
    private DisplayImageOptions options;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_way);
		initActivity();
		// Must run before setGridView so that the grid's adapter already has its four preset
		// entries when attached.
		getSelectMoneyData();
		setGridView();
	}
	/**
	 * 设置时间数据列表
	 */
	private void setGridView() {
		sAdapter = new SelectAdapter();
		grid_select_time.setAdapter(sAdapter);
		sAdapter.notifyDataSetChanged();
		grid_select_time.setOnItemClickListener(this);
	}
	
	/**
	 * 初始化
	 */
	private void initActivity(){
		// Reads the session id and builds the green drawables before findView, because findView
		// applies mDrawable to the pay and launch bars.
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
		ColorValue = R.color.background_green;
		sessionId = new SharePreferencesUser(this).GetSessionId();
		mDrawable=Validate.SetDrawable(this, ColorValue, 10);
		aroundDrawable = Validate.SetDrawableByAround(this, ColorValue, 6,1);
		TopBar.back(this);
		TopBar.setTitle(this, "预约咨询师");
		getIntentData();
		findView();
	}
	
	/**
	 * 接收上一个页面传过来的数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
        State = intent.getIntExtra(CST.CONSULTSTATE, -1);
        ConsultId=intent.getStringExtra(CST.CONSULTANTID);
        // The price arrives as a float and is truncated, e.g. 2.9 becomes 2.
        Price = (int) intent.getFloatExtra(CST.CONSULTPRICE, 0);
        price2 = intent.getStringExtra(CST.CONSULTPRICE2);
        // -1 is the default when an extra is absent, and setTopInfo then leaves that tab's
        // visibility untouched.
        cert_status = intent.getIntExtra(CST.CERT_STATUS, -1);
        Certificate = intent.getStringExtra(CST.CERTIFICATE);
        avatars = intent.getStringExtra(CST.CONSULTAVATARS);
        nickName= intent.getStringExtra(CST.USERNICKNAME);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isPay starts true and is set true again before leaving for the recharge page, so
		// returning from it refetches the balance and clears any chosen tab.
		if (isPay) {
			// The response arrives asynchronously; the view resets below run immediately, before
			// it.
			judgeConsultWay();
			mRlt_hint.setVisibility(View.VISIBLE);
			mLt_consult.setVisibility(View.GONE);
			mLt_balance_lack.setVisibility(View.GONE);
			mLt_immediately_phone.setBackgroundDrawable(getResources().getDrawable(R.drawable.whiterounded_half_bg));
			mLt_reservation_phone.setBackgroundDrawable(getResources().getDrawable(R.drawable.whiterounded_half_bg));
			mLt_reservation_meet.setBackgroundDrawable(getResources().getDrawable(R.drawable.whiterounded_half_bg));
			mTv_immediately_phone.setTextColor(getResources().getColor(R.color.cloudTree_drak_text));
			mTv_reservation_phone.setTextColor(getResources().getColor(R.color.cloudTree_drak_text));
			mTv_reservation_meet.setTextColor(getResources().getColor(R.color.cloudTree_drak_text));
		}
	}
	/**
	 * 查找所需控件id
	 */
	private void findView() {
        mImg_head = (RoundedImageView) findViewById(R.id.img_head);
        mTv_counselor_name = (TextView) findViewById(R.id.tv_counselor_name);
        mTv_counselor_accreditation = (TextView) findViewById(R.id.tv_counselor_accreditation);
        mImg_meet_price = (ImageView) findViewById(R.id.img_meet_price);
        mTv_meet_price = (TextView) findViewById(R.id.tv_meet_price);
        mTv_meet_price_value = (TextView) findViewById(R.id.tv_meet_price_value);
        mImg_phone_price = (ImageView) findViewById(R.id.img_phone_price);
        mTv_phone_price = (TextView) findViewById(R.id.tv_phone_price);
        mTv_phone_price_value = (TextView) findViewById(R.id.tv_phone_price_value);
        mLt_immediately_phone = (LinearLayout) findViewById(R.id.lt_immediately_phone);
        mLt_reservation_phone = (LinearLayout) findViewById(R.id.lt_reservation_phone);
        mLt_reservation_meet = (LinearLayout) findViewById(R.id.lt_reservation_meet);
        mLt_balance_lack = (LinearLayout) findViewById(R.id.lt_balance_lack);
        mBalance_line = findViewById(R.id.balance_line);
        mImg_remark = (ImageView) findViewById(R.id.img_remark);
        mTv_explain = (TextView) findViewById(R.id.tv_explain);
        mLt_pay = (LinearLayout) findViewById(R.id.lt_pay);
        mBt_pay = (Button) findViewById(R.id.bt_pay);
        mLt_consult = (LinearLayout) findViewById(R.id.lt_consult);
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
        mLt_five=(LinearLayout) findViewById(R.id.lt_five);
        mTv_five=(TextView) findViewById(R.id.tv_five);
        mTv_five_value=(TextView) findViewById(R.id.tv_five_value);
        mView_line_five=findViewById(R.id.view_line_five);
        mView_line_four = findViewById(R.id.view_line_four);
        mLt_launch = (LinearLayout) findViewById(R.id.lt_launch);
        mBt_launch = (Button) findViewById(R.id.bt_launch);
        mRlt_hint = (RelativeLayout) findViewById(R.id.rlt_hint);
        mImg_hint = (ImageView) findViewById(R.id.img_hint);
        mTv_hint = (TextView) findViewById(R.id.tv_hint);
        mLt_brief = (LinearLayout) findViewById(R.id.lt_brief);
        mEt_brief = (EditText) findViewById(R.id.et_brief);
        mTv_immediately_phone=(TextView) findViewById(R.id.tv_immediately_phone);
        mTv_reservation_phone=(TextView) findViewById(R.id.tv_reservation_phone);
        mTv_reservation_meet=(TextView) findViewById(R.id.tv_reservation_meet);
        grid_select_time = (MyGridView) findViewById(R.id.grid_select_time);
        ll_buy_time = (LinearLayout) findViewById(R.id.ll_buy_time);
        ll_define = (LinearLayout) findViewById(R.id.ll_define);
        mTv_warn = (TextView) findViewById(R.id.tv_warn);
        tv_minute = (TextView) findViewById(R.id.tv_minute);
        et_time = (EditText) findViewById(R.id.et_time);
		// Both listeners on the custom-minutes field reach sAdapter, which setGridView creates
		// later in onCreate; they only fire on user input, after it exists.
		et_time.addTextChangedListener(watcher);
		et_time.setOnFocusChangeListener(mOnFocusChangeListener);
        mEt_brief.setHint("请描述自己的情况和心理状态");
        mLt_pay.setBackgroundDrawable(mDrawable);
        mLt_launch.setBackgroundDrawable(mDrawable);
        mRlt_hint.setVisibility(View.VISIBLE);
        mBt_launch.setOnClickListener(mOnclickDateSelect);
        mLt_immediately_phone.setOnClickListener(this);
        mLt_reservation_phone.setOnClickListener(this);
        mLt_reservation_meet.setOnClickListener(this);
        mBt_pay.setOnClickListener(mOnclickDateSelect);
        setTopInfo();
	}

	private void SetHint() {
		// Builds the "at least 5 minutes" hint at 12dip; the second span argument makes the size
		// density-independent.
		SpannableString ss = new SpannableString("至少咨询5分钟");  
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12,true);//第二个参数boolean dip
        ss.setSpan(ass, 0,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		// Also called after focus loss, so this sized hint replaces whatever plain hint the focus
		// listener restored from the tag.
		et_time.setHint(new SpannableString(ss));
	}
    /**
	 * 填充头部数据
	 */
    private void arrangeTopData() {
		// Header fields are filled only once a nickname is known, whether from the Intent or the
		// server response.
		if (!TextUtils.isEmpty(nickName)) {
			PickerlImageLoadTool.disPlayImageView(avatars, mImg_head, options);//头像
	        mTv_counselor_name.setText(nickName);//昵称
	        mTv_counselor_accreditation.setText(Certificate);//认证
	        mTv_meet_price_value.setTextColor(getResources().getColor(ColorValue));
	        mTv_phone_price_value.setTextColor(getResources().getColor(ColorValue));
		}
	}
    
        /**
     * 刷新头部咨询方式数据
     */
    private void setTopInfo() {
        // State 1 hides the immediate-call tab; any other supplied value shows it.
        if (State!=-1) {
			if (State==1 ) {//立即通话是否显示
				mLt_immediately_phone.setVisibility(View.GONE);
			}else {
				mLt_immediately_phone.setVisibility(View.VISIBLE);
			}
		}
        // The meeting tab is shown only when cert_status is exactly 1.
        if (cert_status!=-1) {
			if (cert_status==1) {//预约见面是否显示
				mLt_reservation_meet.setVisibility(View.VISIBLE);
			}else {
				mLt_reservation_meet.setVisibility(View.GONE);
			}
		}	
        // The phone price is also written only when price2 is non-empty; for example, Price 3
        // shows "180元/小时".
        if (!TextUtils.isEmpty(price2)) {
			if (price2.equals("面议")) {
				mTv_meet_price_value.setText(price2);
			}else {
				mTv_meet_price_value.setText(price2+"元/小时");
			}
			mTv_phone_price_value.setText(Price*60+"元/小时");
		}
        arrangeTopData();
	}

    /**
     * 点击咨询方式
     */
	@Override
	public void onClick(View v) {
		// Re-read on every tap so that a phone bound on BindPhoneActivity counts as soon as the
		// user returns.
		phoneNumber = new SharePreferencesUser(this).getUserPhone();
		// Resets all three tabs and hides both panels, then highlights just the tapped one below.
		mLt_immediately_phone.setBackgroundDrawable(getResources().getDrawable(R.drawable.whiterounded_half_bg));
		mLt_reservation_phone.setBackgroundDrawable(getResources().getDrawable(R.drawable.whiterounded_half_bg));
		mLt_reservation_meet.setBackgroundDrawable(getResources().getDrawable(R.drawable.whiterounded_half_bg));
		mTv_immediately_phone.setTextColor(getResources().getColor(R.color.cloudTree_drak_text));
		mTv_reservation_phone.setTextColor(getResources().getColor(R.color.cloudTree_drak_text));
		mTv_reservation_meet.setTextColor(getResources().getColor(R.color.cloudTree_drak_text));
		mLt_consult.setVisibility(View.GONE);
		mLt_balance_lack.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.lt_immediately_phone:// 立即通话
			consultType=1;
			mTv_immediately_phone.setTextColor(getResources().getColor(ColorValue));
			mLt_immediately_phone.setBackgroundDrawable(aroundDrawable);
			mRlt_hint.setVisibility(View.GONE);
			// Both call types need a bound phone; without one, the bind panel replaces the consult
			// form and the pay button leads to BindPhoneActivity.
			if (TextUtils.isEmpty(phoneNumber)) {
				mLt_balance_lack.setVisibility(View.VISIBLE);
				mTv_explain.setText("为了心理咨询顺利进行,请绑定一个确保能接通电话的手机号。");
				mTv_warn.setText("此咨询方式需要先绑定手机号,请绑定");
				mBt_pay.setText("去 绑 定");
			} else {
				mLt_balance_lack.setVisibility(View.GONE);
				ConsultinfoShow(consultType);
			}
			break;
		case R.id.lt_reservation_phone://预约通话
			consultType=2;
			mTv_reservation_phone.setTextColor(getResources().getColor(ColorValue));
			mLt_reservation_phone.setBackgroundDrawable(aroundDrawable);
			mRlt_hint.setVisibility(View.GONE);
			if (TextUtils.isEmpty(phoneNumber)) {
				mLt_balance_lack.setVisibility(View.VISIBLE);
				mTv_explain.setText("为了心理咨询顺利进行,请绑定一个确保能接通电话的手机号。");
				mTv_warn.setText("此咨询方式需要先绑定手机号,请绑定");
				mBt_pay.setText("去 绑 定");
			} else {
				mLt_balance_lack.setVisibility(View.GONE);
				ConsultinfoShow(consultType);
			}
			break;
		case R.id.lt_reservation_meet://预约见面
			consultType=3;
			mTv_reservation_meet.setTextColor(getResources().getColor(ColorValue));
			mLt_reservation_meet.setBackgroundDrawable(aroundDrawable);
			mRlt_hint.setVisibility(View.GONE);
			// Meetings skip the phone check and open the form directly.
			mLt_balance_lack.setVisibility(View.GONE);
			ConsultinfoShow(consultType);
			break;
		default:
			break;
		}
	
	}
	/**
	 * 请求咨询方式接口
	 */
    private void judgeConsultWay() {
    	Map<String, String> ReservationMap = new HashMap<String, String>();
		ReservationMap.put(CST.JSON_SESSIONID, sessionId);
		ReservationMap.put(CST.JSON_UCODE, ConsultId);
		new WebServiceUtil().getJsonFormNet(this, ReservationMap, "https://api-host.example/api/order/get_call_info", true,
				new HttpCallBack() {	
					@Override
					public void callback(String json) {
						// A response with a non-zero status or one that fails to parse leaves the
						// current header values unchanged.
						registerbean = new JSONUtil<SoftRegisterBean>().JsonStrToObject(json,
								SoftRegisterBean.class);
						if (registerbean != null) {
							if (registerbean.status == 0) {
								Price = registerbean.price;//电话费
								price2 = registerbean.price2;//面谈费	
								balance = registerbean.money;
								reserve_money = registerbean.reserve_money;
								address = registerbean.address;
								// Assumes price2 is present; "面议" is shown as-is, and any other
								// value gets an hourly unit appended.
								if (price2.equals("面议")) {
									mTv_meet_price_value.setText(price2);
								}else {
									mTv_meet_price_value.setText(price2+"元/小时");
								}
								mTv_phone_price_value.setText(Price*60+"元/小时");
								State=registerbean.cur_status;
								cert_status=registerbean.identity_status;
								Certificate=registerbean.certificate;
								avatars=registerbean.avatars;
								nickName= registerbean.nickname;
								// Re-applies tab visibility and header text from the refreshed
								// State, cert_status and profile fields.
								setTopInfo();
							}
						}
					}
				});
    }
    /**
     * 余额判断
     * @param type
     */
    private void judgeBalance(int type) {
    	// Meetings need a balance of at least 20 and show the deposit amount when it is short.
    	if (type == 3){
			if(balance<20){
				mLt_balance_lack.setVisibility(View.VISIBLE);
				mTv_warn.setText("对不起,您的账户余额不足,请充值。");
				mBt_pay.setText("去 充 值");
				mTv_explain.setText("为了确保心理咨询顺利开展并获得良好效果,预约见面咨询需收取预约金"+reserve_money+"元");
			}else{
				mLt_balance_lack.setVisibility(View.GONE);
				ConsultinfoShow(type);
			}
		}else{
			if (TextUtils.isEmpty(phoneNumber)) {
				mLt_balance_lack.setVisibility(View.VISIBLE);
				mTv_explain.setText("为了心理咨询顺利进行,请绑定一个确保能接通电话的手机号。");
				mTv_warn.setText("此咨询方式需要先绑定手机号,请绑定");
				mBt_pay.setText("去 绑 定");
			} else {
				// Calls need enough balance for five minutes; for example, Price 3 requires at
				// least 15.
				if (balance<(Price*5)) {
					mLt_balance_lack.setVisibility(View.VISIBLE);
					mTv_explain.setText("为了确保心理咨询顺利开展并获得良好效果，账户余额需满足至少能通话5分钟");
					mTv_warn.setText("对不起,您的账户余额不足,请充值。");
					mBt_pay.setText("去 充 值");
				} else {
					mLt_balance_lack.setVisibility(View.GONE);
					ConsultinfoShow(type);
				}
			}
		}
		
    	
    }
    /**
     * 根据不同的咨询方式显示不同的界面
     * 
     * @param type
     */
    private void ConsultinfoShow(int type) {
    	// Hides every row and divider first, so switching from type 3 to type 1 leaves no leftover
    	// rows visible.
    	mLt_consult.setVisibility(View.VISIBLE);
    	mLt_one.setVisibility(View.GONE);
        mLt_two.setVisibility(View.GONE);
        mLt_three.setVisibility(View.GONE);
        mLt_four.setVisibility(View.GONE);
        mLt_five.setVisibility(View.GONE);
        mLt_brief.setVisibility(View.GONE);
        mView_line_one.setVisibility(View.GONE);
        mView_line_two.setVisibility(View.GONE);
        mView_line_three.setVisibility(View.GONE);
        mView_line_four.setVisibility(View.GONE);
        mView_line_five.setVisibility(View.GONE);
    	if (type == 1) {
    		// Immediate call: phone row, fee row and the duration picker only.
    		mLt_one.setVisibility(View.VISIBLE);
            mView_line_one.setVisibility(View.VISIBLE);
            mLt_two.setVisibility(View.VISIBLE);
            mLt_brief.setVisibility(View.GONE);
            ll_buy_time.setVisibility(View.VISIBLE);
        }else if (type == 2) {
    		// Scheduled call: rows one to four, where row three is the date and row four the time,
    		// plus the description box and duration picker.
    		mLt_one.setVisibility(View.VISIBLE);
            mLt_two.setVisibility(View.VISIBLE);
            mLt_three.setVisibility(View.VISIBLE);
            mLt_four.setVisibility(View.VISIBLE);
            mLt_brief.setVisibility(View.VISIBLE);
            mView_line_one.setVisibility(View.VISIBLE);
            mView_line_two.setVisibility(View.VISIBLE);
            mView_line_three.setVisibility(View.VISIBLE);
            mView_line_four.setVisibility(View.VISIBLE);
            ll_buy_time.setVisibility(View.VISIBLE);
        }else if (type == 3) {
    		// Meeting: rows one to five with the description box, and no duration picker because
    		// the charge is the fixed deposit.
    		mLt_one.setVisibility(View.VISIBLE);
            mLt_two.setVisibility(View.VISIBLE);
            mLt_three.setVisibility(View.VISIBLE);
            mLt_four.setVisibility(View.VISIBLE);
            mLt_five.setVisibility(View.VISIBLE);
            mLt_brief.setVisibility(View.VISIBLE);
            mView_line_one.setVisibility(View.VISIBLE);
            mView_line_two.setVisibility(View.VISIBLE);
            mView_line_three.setVisibility(View.VISIBLE);
            mView_line_four.setVisibility(View.VISIBLE);
            mView_line_five.setVisibility(View.VISIBLE);
            ll_buy_time.setVisibility(View.GONE);
        }
        // Text and click handlers are set after visibility, so each row gets its labels for the
        // chosen type.
        Consultinfo(type);
    }

    /**
     * 不同的咨询方式信息更改
     */
    private void Consultinfo(int Type) {
    	if (Type == 1) {
            mTv_one.setText("我的电话 : ");
            mTv_one_value.setText(phoneNumber);
            mTv_two.setText("咨询费 : ");
            // Clears any earlier duration choice; clearing et_time also fires the watcher, which
            // sets selTime to 0, so the fee reads "0元".
            selePosition = -1;
			sAdapter.notifyDataSetChanged();
			et_time.setText("");
            selTime = 0;
            SetHint();
            mTv_two_value.setText("0元");
            mTv_two_value.setTextColor( getResources().getColor(ColorValue));
            mBt_launch.setText("确   定");
        }else if (Type == 2) {
        	mTv_one.setText("我的电话 : ");
            mTv_one_value.setText(phoneNumber);
            selePosition = -1;
            sAdapter.notifyDataSetChanged();
            et_time.setText("");
            selTime = 0;
            SetHint();
            mTv_two.setText("咨询费 : ");
            mTv_two_value.setText("0元");
            mTv_two_value.setTextColor(getResources().getColor(ColorValue));
            mTv_three.setText("咨询日期 : ");
            mTv_four.setText("咨询时间 : ");
            mTv_three_value.setText("");
            mTv_four_value.setText("");
            mTv_three_value.setHint("请选择咨询日期");
            mTv_three_value.setHintTextColor( getResources().getColor(R.color.color_Night_text));
            mTv_four_value.setHint("请选择咨询时间");
            mTv_four_value.setHintTextColor( getResources().getColor(R.color.color_Night_text));
            // Row three opens the day dialog and row four the time dialog; see mOnclickDateSelect.
            mLt_three.setOnClickListener(mOnclickDateSelect);
            mLt_four.setOnClickListener(mOnclickDateSelect);
        }else if (Type == 3) {
        	mTv_one.setText("咨询地址 : ");
            // Meetings reuse the rows: address in one, price in two, deposit in three, date in
            // four, time in five.
            mTv_one_value.setText(address);
            mTv_two.setText("咨询价格 : ");
            if (price2.equals("面议")) {
                mTv_two_value.setText(price2);
			}else {
	            mTv_two_value.setText(price2+"元/小时");
			}
            mTv_two_value.setTextColor(getResources().getColor(ColorValue));
            mTv_three.setText("预约金 : ");
            mTv_three_value.setText(reserve_money+"元");
            mTv_four.setText("咨询日期 : ");
            mTv_five.setText("咨询时间 : ");
            mTv_four_value.setText("");
            mTv_five_value.setText("");
            mTv_four_value.setHint("请选择咨询日期");
            mTv_five_value.setHint("请选择咨询时间");
            mTv_four_value.setHintTextColor( getResources().getColor(R.color.color_Night_text));
            mTv_five_value.setHintTextColor( getResources().getColor(R.color.color_Night_text));
            // For meetings, row four opens the day dialog and row five the time dialog.
            mLt_four.setOnClickListener(mOnclickDateSelect);
            mLt_five.setOnClickListener(mOnclickDateSelect);
            
        }
    }
    /**
     * 显示日期列表
     */
    private void showDayDialog()
    {
    	// Uses the same layout as the time dialog, hiding its time header and loading view, since
    	// the day list is built locally.
    	SelectDayDialog = new ModelDialog(this, R.layout.dialog_select_time, R.style.dialog_tran);
		SelectDayDialog.setCancelable(true);
		LinearLayout lt_dialog = (LinearLayout) SelectDayDialog.findViewById(R.id.lt_dialog);
		ModelDialog.start(Effectstype.SlideTop, lt_dialog, 700);
		SelectDayDialog.show();	
		LinearLayout ltDayList = (LinearLayout) SelectDayDialog.findViewById(R.id.lt_time_list);
		ltAnimLoading = (LinearLayout) SelectDayDialog.findViewById(R.id.lt_anim_loading);
		imgLoading = (ImageView)SelectDayDialog.findViewById(R.id.img_loading);
		ltAnimLoading.setVisibility(View.GONE);
		TextView tv_day = (TextView) SelectDayDialog.findViewById(R.id.tv_select_time);
		TextView tv_time = (TextView) SelectDayDialog.findViewById(R.id.tv_time);
		tv_day.setText("可选日期");
		tv_day.setGravity(Gravity.CENTER);
		tv_time.setVisibility(View.GONE);
		ListView listDay =  (ListView) SelectDayDialog.findViewById(R.id.list_time);
		LinearLayout lt_cancel = (LinearLayout) SelectDayDialog.findViewById(R.id.lt_cancel);
		lt_cancel.setOnClickListener(onClickDay);
		ltDayList.setVisibility(View.VISIBLE);
		/**从今天起的可选日期**/
		ReservationTimeAdapter reservationAdapter = new ReservationTimeAdapter(this, DateUtil.getFiveDayFromNow(),
				onClickDay);
		reservationAdapter.notifyDataSetChanged();
		listDay.setAdapter(reservationAdapter);
    }
    /**
     * 显示时间列表
     */
    private void showDialog(Date selectDate) 
	{
		// Builds the dialog, starts the loading animation and leaves the list empty;
		// getAvailableTime or fillData fills it later.
		SelectTimeDialog = new ModelDialog(this, R.layout.dialog_select_time, R.style.dialog_tran);
		SelectTimeDialog.setCancelable(true);
		LinearLayout lt_dialog = (LinearLayout) SelectTimeDialog.findViewById(R.id.lt_dialog);
		ModelDialog.start(Effectstype.SlideTop, lt_dialog, 700);
		SelectTimeDialog.show();	
		// These fields are overwritten on every call, so callers and the schedule callback always
		// act on the newest dialog.
		ltTimeList = (LinearLayout) SelectTimeDialog.findViewById(R.id.lt_time_list);
		ltAnimLoading = (LinearLayout) SelectTimeDialog.findViewById(R.id.lt_anim_loading);
		imgLoading = (ImageView)SelectTimeDialog.findViewById(R.id.img_loading);
		// Assumes the loading image's drawable is an AnimationDrawable; the schedule callback
		// stops it.
		animationDrawable=(AnimationDrawable)imgLoading.getDrawable();
		animationDrawable.start();
		TextView tv_time = (TextView) SelectTimeDialog.findViewById(R.id.tv_time);
		tv_time.setText(Methods.getTime(selectDate));
		listTime =  (ListView) SelectTimeDialog.findViewById(R.id.list_time);
		LinearLayout lt_cancel = (LinearLayout) SelectTimeDialog.findViewById(R.id.lt_cancel);
		lt_cancel.setOnClickListener(mDialogClickListener);
		
	}
    /**
     * 获取服务器空闲时间列表
     */
    private void  getAvailableTime(Date date) {
		// Captures this request's number; a reply whose number no longer matches requestSeq is
		// dropped, so a slow reply for an earlier date cannot overwrite the list.
		final int seq = ++requestSeq;
		// Cleared now so that the time rows treat the cache as empty while this request is in
		// flight.
		timeList.clear();
    	Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, sessionId);
		map.put(CST.JSON_UCODE, ConsultId);
		map.put(CST.JSON_PERIOD, Methods.getTime(date));
		new WebServiceUtil().getJsonFormNet(this, map, "https://api-host.example/api/consultant/schedule", false,
				new HttpCallBack() {

					@Override
					public void callback(String json) {
						if (seq != requestSeq) {
							return;
						}
						indexbean = new JSONUtil<IndexBean>().JsonStrToObject(json, IndexBean.class);
						if (indexbean!=null) {
							if (indexbean.status == 0) {
								// Cleared again because other requests may have run in the
								// meantime.
								if (timeList.size() != 0) {//填充时间前清空数据
									timeList.clear();
								}
								// 每项代表半小时,可用的时段转成"时:分"
								for (int i = 0; i < indexbean.schedule.size(); i++) {
									// Index i stands for a half-hour block and hour 1 marks it
									// free; odd i gives "(i+1)/2:00" and even i gives "i/2:30",
									// e.g. i=0 → "0:30", i=1 → "1:00", i=19 → "10:00".
									if (indexbean.schedule.get(i).hour == 1) {
										if ((i + 1)%2==0) {
											timeList.add((i+1)/2 + ":00");
										}else {
											timeList.add(i/2 + ":30");
										}
									}
								}
								// Uses the animation and views of the dialog most recently opened
								// by showDialog.
								animationDrawable.stop();
								ltTimeList.setVisibility(View.VISIBLE);
								ltAnimLoading.setVisibility(View.GONE);
								fillData();
							}
						}
					}
				});
	}
    /**
   	 * 绑定时间到listview
   	 */
   	private void fillData()
   	{
   		// A new adapter each time; its buttons report the tapped slot to mDialogClickListener.
   		ReservationTimeAdapter reservationAdapter = new ReservationTimeAdapter(this, timeList, mDialogClickListener);
   		reservationAdapter.notifyDataSetChanged();
   		listTime.setAdapter(reservationAdapter);
   	}
    /**
     * 根据不同的方式调用提交按钮
     * @param type
     */
    private void btLaunch(int type) {
    	if (type == 1) {
    		startGetData();
        }else if (type == 2) {
        	ReservationConsult();
        }else if (type == 3) {
        	MeetConsult();
        }
	}

	/**
	 * 立即通话
	 */
	private void startGetData() {
		if (selTime!=0) {
			if (selTime>=5) {
				// Amount is Price × minutes, e.g. 3 × 30 = 90; no date or description is sent for
				// an immediate call.
				ConsultExpensesPayActivity.start(this, ConsultId, avatars, Price * selTime, 1,selTime,null,null);
			}else {
				Validate.Toast(this, "每次咨询至少5分钟");
			}
		}else {
			Validate.Toast(ConsultWayActivity.this, "请选择购买时间");
		}
	  }

	/**
	 * 预约通话
	 */
	private void ReservationConsult() {
		// Checks in this order: duration chosen, at least 5 minutes, description present, then
		// both date and time set.
		String Description = mEt_brief.getText().toString().trim();
		if (selTime!=0) {
			if (selTime >=5) {
				if (!TextUtils.isEmpty(Description)) {
					String date = mTv_three_value.getText().toString().trim();
					String time = mTv_four_value.getText().toString().trim();
					if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(time)) {
						// Date and time are joined with one space into a single appointment
						// string.
						ConsultExpensesPayActivity.start(this, ConsultId, avatars, Price * selTime,
								2, selTime, date + " " + time,
								Description);
					} else {
						Validate.Toast(ConsultWayActivity.this, "请选择预约时间");
					}
				} else {
					Validate.Toast(ConsultWayActivity.this, "请描述自己的情况和心理状态!");
				}
			}else {
				Validate.Toast(this, "每次咨询至少5分钟");
			}
		}else {
			Validate.Toast(ConsultWayActivity.this, "请选择购买时间");
		}
	}

	/**
	 * 预约见面
	 */
	private void MeetConsult() {
		String Description = mEt_brief.getText().toString().trim();
		if (!TextUtils.isEmpty(Description)) {
			String date = mTv_four_value.getText().toString().trim();
			String time = mTv_five_value.getText().toString().trim();
			if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(time)) {
				// The charge is the fixed deposit and the duration is passed as 0.
				ConsultExpensesPayActivity.start(this, ConsultId, avatars, reserve_money,
						3, 0, date + " " + time, Description);
			} else {
				Validate.Toast(ConsultWayActivity.this, "请选择预约时间");
			}
		} else {
			Validate.Toast(ConsultWayActivity.this, "请简述您的情况和心理状态 !");
		}

	}
	
	TextWatcher watcher = new TextWatcher() {//购买时长输入监听
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			inputTime= et_time.getText().toString();
			int textSize = et_time.getText().toString().length();
				// A lone leading "0" is cleared; this edit fires onTextChanged again with empty
				// text, which sets selTime to 0.
				if (textSize==1) {
					if (inputTime.equals("0")) {
						et_time.getText().clear();
					}
				}
			if (!TextUtils.isEmpty(inputTime)) {
				// Parses the raw field text as minutes; e.g. "45" with Price 2 shows "90元" below.
				selTime = Integer.valueOf(inputTime);
			}else {
				selTime = 0;
			}
			// Fee text only applies to the two call types; for meetings row two shows the
			// counselor's price.
			if (consultType==1||consultType==2) {
				mTv_two_value.setText(Price*selTime+"元");
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
     };
	
    // 买时间的数据填充
 	public List<Map<String, Object>> getSelectMoneyData() {
 		// Each call appends four entries, "30分钟" to "60分钟", so calling it twice would duplicate
 		// the grid.
 		for (int i = 0; i < time.length; i++) {
 			Map<String, Object> map = new HashMap();
 			map.put("text", time[i] + "分钟");
 			data_list.add(map);
 		}
 		return data_list;
 	}
 	/**
 	 * Caches the item's text view on the recycled row to avoid repeated findViewById calls.
 	 */
 	public static class ViewHolder {
 		public TextView tv_time;
 	}
 	/**
  	 * 购买时长列表适配器
  	 */
  	public class SelectAdapter extends BaseAdapter 
  	{
  		@Override
  		public int getCount() {
  			// Rows come straight from data_list, so the grid shows whatever getSelectMoneyData has
  			// appended.
  			return data_list == null ? 0 : data_list.size();
  		}

  		@Override
  		public Object getItem(int position) {
  			return position;
  		}

  		@Override
  		public long getItemId(int position) {
  			return 0;
  		}

  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			ViewHolder viewHolder;
  			if (convertView == null) {
  				viewHolder = new ViewHolder();
  				convertView = LayoutInflater.from(ConsultWayActivity.this).inflate(
  						R.layout.select_time_item_layout, null);
  				viewHolder.tv_time = (TextView) convertView
  						.findViewById(R.id.tv_time);
  				convertView.setTag(viewHolder);
  			} else {
  				viewHolder = (ViewHolder) convertView.getTag();
  			}
  			viewHolder.tv_time.setText(data_list.get(position).get("text")
  					+ "");

  			// Only the row at selePosition is drawn green; with -1 every row uses the plain
  			// background.
  			if (selePosition == position) 
  			{
  				viewHolder.tv_time.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_rounded_bg));	
  				viewHolder.tv_time.setTextColor(getResources().getColor(R.color.background_green));
  			} 
  			else 
  			{
  				viewHolder.tv_time.setBackgroundDrawable(getResources().getDrawable(R.drawable.whiterounded_half_bg));
  				viewHolder.tv_time.setTextColor(getResources().getColor(R.color.text_drak));
  			}
  		return convertView;
  		}
  	}

  	@Override
  	public void onItemClick(AdapterView<?> parent, View view, int position,
  			long id) {
  		// The order matters: clearing et_time fires the watcher, which sets selTime to 0, so
  		// selTime must be set from the preset afterwards.
  		selePosition = position;
		et_time.setText("");
		// Dropping focus makes the focus listener restore the field's hint.
		et_time.clearFocus();
  		selTime= Integer.valueOf(time[selePosition]);
		if (consultType==1||consultType==2) {
			// Fee for the preset, e.g. Price 3 and "40" gives "120元".
			mTv_two_value.setText(Price*selTime+"元");
		}
  		// Redraws the grid so the new selePosition is highlighted.
  		sAdapter.notifyDataSetChanged();
  	}
	OnClickListener onClickDay = new OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.lt_cancel:
				SelectDayDialog.dismiss();
				break;
			case R.id.bt_time_select:
			{
				// The date string stored on the day row's button by ReservationTimeAdapter.
				String ReservationTime = (String) v.getTag(R.id.doSetting);
				//填充日期值
				if (consultType==2) {
					mTv_three_value.setText(ReservationTime);
					mTv_four_value.setText("");
				}else if (consultType==3) {
					mTv_four_value.setText(ReservationTime);
					mTv_five_value.setText("");
				}
				SelectDayDialog.dismiss();
				// showDialog must run first because it assigns ltTimeList and ltAnimLoading, which
				// the next two lines use.
				showDialog(DateUtil.getStringToDay(ReservationTime));
				ltTimeList.setVisibility(View.GONE);
				ltAnimLoading.setVisibility(View.VISIBLE);
				// Always refetches after a date is picked, replacing any cached slots from a
				// previous date.
				getAvailableTime(DateUtil.getStringToDay(ReservationTime));
				break;
			}
			}
		}
	};
	OnClickListener mDialogClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
			case R.id.lt_cancel:
				SelectTimeDialog.dismiss();
				break;
		case R.id.bt_time_select:
				SelectTimeDialog.dismiss();
				// The slot string such as "9:30", written into the time row for the current type.
				String ReservationTime = (String) v.getTag(R.id.doSetting);
				if (consultType==2) {
					mTv_four_value.setText(ReservationTime);
				}else if (consultType==3) {
					mTv_five_value.setText(ReservationTime);
				}
				break;
			}
		}
	};
	OnClickListener mOnclickDateSelect = new OnClickListener() {

		@Override
        public void onClick(View v) {
			Date date = null;
			switch (v.getId()) {
			// Row three is the date row only for scheduled calls; in a meeting it shows the
			// deposit and does nothing when tapped.
			case R.id.lt_three:
				if (consultType==2) {
					showDayDialog();
				}
				break;
			case R.id.lt_four:
				if (consultType==2) {
					// The time dialog needs a chosen date; it is parsed from the row's text, and a
					// ParseException is printed and no dialog opens.
					String defaultTime=mTv_three_value.getText().toString().trim();
				try {
					if (!TextUtils.isEmpty(defaultTime)) {
						date = Methods.getDateTime(defaultTime);
						// An empty cache means no slots for this date yet (or a fetch still
						// running), so it fetches; otherwise it reuses the cached list without a
						// network call.
						if (timeList.size()==0) {
							showDialog(date);
							ltTimeList.setVisibility(View.GONE);
							ltAnimLoading.setVisibility(View.VISIBLE);
							getAvailableTime(date);
						}else {
							showDialog(date);
							ltTimeList.setVisibility(View.VISIBLE);
							ltAnimLoading.setVisibility(View.GONE);
							fillData();
						}	
					}else {
						Validate.Toast(ConsultWayActivity.this, "请先选择咨询日期!");
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				}else if (consultType==3) {
					showDayDialog();
				}
				break;
			case R.id.lt_five:
				// Same flow as row four for calls, reading the meeting date from row four.
				if (consultType==3) {
					String default_time=mTv_four_value.getText().toString().trim();
					try {
						if (!TextUtils.isEmpty(default_time)) {
							date = Methods.getDateTime(default_time);
							if (timeList.size()==0) {
								showDialog(date);
								ltTimeList.setVisibility(View.GONE);
								ltAnimLoading.setVisibility(View.VISIBLE);
								getAvailableTime(date);
							}else {
								showDialog(date);
								ltTimeList.setVisibility(View.VISIBLE);
								ltAnimLoading.setVisibility(View.GONE);
								fillData();
							}	
						}else {
							Validate.Toast(ConsultWayActivity.this, "请先选择咨询日期!");
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.bt_launch:
            	btLaunch(consultType);//提交按钮
            	break;
            case R.id.bt_pay:
            	// The pay button leads to BindPhoneActivity when a call tab lacks a phone,
            	// otherwise to recharge.
            	if (consultType!=3) {//立即通话和预约通话
            		if (TextUtils.isEmpty(phoneNumber)) {
    					ToActivity.startActivity(ConsultWayActivity.this, BindPhoneActivity.class,
    							false);
    				}else {
    					// Keeps onResume refreshing the balance and resetting the form on return.
    					isPay = true;
    					ToActivity.startActivity(ConsultWayActivity.this, ExpensesActivity.class, false);
    				}
				}else {//预约见面直接去充值
					isPay = true;
					ToActivity.startActivity(ConsultWayActivity.this, ExpensesActivity.class, false);
				}
            	break;
			}
        }
	};
	OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText textView = (EditText) v;
			// Focusing the custom field cancels any preset: the hint is saved in the view's tag,
			// the grid highlight and selTime are cleared, the fee is zeroed and the minutes label
			// appears.
			if (hasFocus) {
				ll_define.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_rounded_bg));
				String hint = textView.getHint().toString();
				textView.setTag(hint);
				textView.setHint("");
				selePosition = -1;
				selTime = 0;
				sAdapter.notifyDataSetChanged();
				mTv_two_value.setText("0元");
				tv_minute.setVisibility(View.VISIBLE);
			} else {
				ll_define.setBackgroundDrawable(getResources().getDrawable(R.drawable.whiterounded_half_bg));
				// Relies on the tag stored when focus was gained; SetHint then replaces this
				// restored hint with the sized one.
				String hint = textView.getTag().toString();
				textView.setHint(hint);
				SetHint();
				tv_minute.setVisibility(View.GONE);
			}
		}
	};
}
