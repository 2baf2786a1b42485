/*
 * Lets the user search counselors by name or organization keyword and shows the results in a list.
 * Tapping the search layout calls StartGetData. It removes spaces from the input, builds a search
 * URL from the percent-encoded keyword and page, and sends the session id when one exists. The
 * callback parses an IndexBean, replaces the shared mList, and rebuilds or refreshes the adapter.
 * The error hint serves as the list's empty view, showing the server message or default text. The
 * adapter receives this activity as its click listener, so row taps reach onClick, which reads
 * view tags to open consult-way selection or the counselor profile.
 */
package com.zaltevel.cloudtree.counselor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.PsychiatristAdapter;
import com.zaltevel.cloudtree.bean.IndexBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 查找咨询师页面
 */
public class SearchCounselorActivity extends Activity implements View.OnClickListener{

	private LinearLayout mLt_search;
	private EditText mEt_input;
	private Drawable drawable;
	/**
	 * Appended to every search URL; nothing in this class changes it from 1.
	 */
	private int page=1;
	private IndexBean indexbean;
	/**
	 * The adapter holds a reference to this list, so replacing it needs a new adapter, as SetView
	 * does.
	 */
	private List<IndexBean.Consultant> mList =new LinkedList<IndexBean.Consultant>();
	private ListView mLv_counselor;
	private PsychiatristAdapter psychiatristadapter;
	private LinearLayout mError_hint;
	private ImageView mImg_error_hint;
	private TextView mTv_error_hint;
	private String SessionId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_counselor);
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		SessionId=new SharePreferencesUser(this).GetSessionId();
		mEt_input=(EditText)findViewById(R.id.et_input);
		mLt_search=(LinearLayout)findViewById(R.id.lt_search);
		mLv_counselor=(ListView)findViewById(R.id.lv_counselor);
		mError_hint=(LinearLayout)findViewById(R.id.error_hint);
		mError_hint.setVisibility(View.GONE);
		mImg_error_hint=(ImageView)findViewById(R.id.img_error_hint);
		mTv_error_hint=(TextView)findViewById(R.id.tv_error_hint);
		drawable=Validate.SetDrawable(this, R.color.green_background, 8);
		mLt_search.setBackgroundDrawable(drawable);
		mLt_search.setOnClickListener(this);
		TopBar.back(this);
		TopBar.setTitle(this, "查找咨询师");
		SetHint();
	}

	private void SetView() {
		// Passing this as the listener routes row button and row clicks from the adapter to
		// onClick below.
		psychiatristadapter =new PsychiatristAdapter(this, mList, this, 0, 0);
		mLv_counselor.setAdapter(psychiatristadapter);
	}

	
	private void StartGetData() {
		// The raw text is checked before spaces are removed. Input of only spaces passes here,
		// becomes empty after stripping, and so requests the search with an empty keyword segment.
		if (!TextUtils.isEmpty(mEt_input.getText().toString())) {
			Map<String, String> map=new HashMap<String, String>();
			if (!TextUtils.isEmpty(SessionId)) {
				map.put(CST.JSON_SESSIONID, SessionId);
			}
			String SearchContent=mEt_input.getText().toString();
			// Only the plain space character is removed; other whitespace stays in the keyword.
			SearchContent=SearchContent.replace(" ", "");
			String Url;
			if (!TextUtils.isEmpty(SearchContent)) {
				// Uri.encode percent-escapes the keyword, so Chinese names or slashes stay inside
				// a single path segment.
				Url="https://www.counsel-host.example/api/consult/search/keyword/"+Uri.encode(SearchContent)+"/p/"+page;
			}else {
				Url="https://www.counsel-host.example/api/consult/search//p/"+page;
			}
			new WebServiceUtil().getJsonFormNet(this, map, Url, true, new WebServiceUtil.HttpCallBack() {
				
				@Override
				public void callback(String json) {
					// Set as the empty view, the hint shows only while the adapter has no rows, so
					// it stays hidden when results arrive.
					mError_hint.setVisibility(View.VISIBLE);
					mLv_counselor.setEmptyView(mError_hint);
					indexbean = new JSONUtil<IndexBean>().JsonStrToObject(json,IndexBean.class);
					// Clearing first means a failed or empty search empties the list the current
					// adapter shows, and the refresh below then reveals the error hint.
					mList.clear();
					if (indexbean!=null) {
						if (indexbean.status==0) {
							if (indexbean.consultant.size()>0) {
								// An empty result list leaves mList cleared and keeps the hint
								// text from the layout or an earlier search.
								mList=indexbean.consultant;
								SetView();
							}
						}else {
							if (!TextUtils.isEmpty(indexbean.msg)) {
								mTv_error_hint.setText(indexbean.msg);
							}else {
								mTv_error_hint.setText("暂无该咨询师");
							}
						}
					}else {
						mTv_error_hint.setText("网络异常,请连接后重试");
					}
					// On the first search without results this creates the adapter; otherwise the
					// existing adapter is notified, which on success already points at the new
					// list.
					if (psychiatristadapter==null) {
						SetView();
					}else{
						psychiatristadapter.notifyDataSetChanged();
					}
				}
			});
		}else {
			Validate.Toast(this, "请输入关键字");
		}
	}

	@SuppressWarnings("deprecation")
	private void SetHint() {
		//在EditText的hint中设置不同的字体大小
	   SpannableString Search = new SpannableString("请输入咨询师名称或机构名称");
       // 13 dip, applied to the hint only, so typed text keeps the EditText's own size.
       AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
       Search.setSpan(ass, 0, Search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       mEt_input.setHint(new SpannableString(Search));
       mEt_input.setHintTextColor(getResources().getColor(R.color.hint_color));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lt_search:
			StartGetData();
			break;
		case R.id.img_consult_way:
			// Each tag must be set on the view by the adapter with exactly these types; a missing
			// tag fails on unboxing and a wrong type fails on the cast.
			int State=(Integer)v.getTag(R.id.consultState);
			String ConsultId=(String)v.getTag(R.id.ConsultantId);
			float price=(Float)v.getTag(R.id.PRICE);
			String price2=(String)v.getTag(R.id.PRICE2);
			int cert_status=(Integer)v.getTag(R.id.CERT_STATUS);
			String avatars=(String)v.getTag(R.id.AVATARS);
			String Certificate=(String)v.getTag(R.id.Certificate);
			String NickName=(String)v.getTag(R.id.NickName);
			UserApi.ConsultWaySelect(this, State, ConsultId, price, price2, cert_status, avatars, Certificate,NickName);
			break;

		case R.id.lt_counselor:
			// Opens the counselor's profile using the id tag set on the row.
			String consultantId = (String) v.getTag(R.id.ConsultantId);
			Intent personCenterIntent = new Intent(this,CounselorPersonActivity.class);
			personCenterIntent.putExtra(CST.CONSULTANT_ID, consultantId);
			startActivity(personCenterIntent);
			break;
		default:
			break;
		}
	}
}
