/*
 * Shows one consultant's basic profile (nickname, real name, sex, education, specialty and an HTML
 * brief) for the id passed in the launching intent. judgeDisplayData first fills the views from
 * that consultant's cache entry, if one exists. When the device is online it also requests fresh
 * JSON, whose callback repaints the same views and overwrites the cache. The cache manager,
 * consultant id and views must all be set up before judgeDisplayData runs, since it uses each of
 * them.
 */
package com.zaltevel.cloudtree.counselor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.ConsultantHomeBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

public class CounselorPersonalInfoActivity extends Activity{

	private TextView tv_Name,tv_Sex,tv_brief,tv_Major,tv_NickName,
	tv_Education,tv_educational,tv_experience;
	
	private int colorValue;

	/**
	 * Stays true on a first load. judgeDisplayData clears it once cached content is on screen, so
	 * the refresh request is built with false.
	 */
	private boolean isOpenDialog = true;

	/**
	 * Read from the intent and used both as the cache key suffix and in the request path.
	 */
	private int ConsultantId;

	private ConsultantHomeBean consultantHomebean;

	private CacheDataManage mCacheDataManage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		initActivity();
	}

	/**
	 * 设置Activity
	 */
	private void initActivity() {

		// Created before judgeDisplayData, which reads the cache through it.
		mCacheDataManage = new CacheDataManage(this);

		// 得到intent
		GetIntentData();

		findView();

		TopBar.back(this);

		TopBar.setTitle(this, "基本信息");

		// 颜色设置
		colorValue = new SharePreferenceUtil(this).getPreferences(
				CST.COLOR).getInt(CST.COLOR_VALUE, R.color.yellow);
		// The stored preference is a color resource id, falling back to R.color.yellow when none
		// was saved.
		TopBar.setbackgroundColor(this, colorValue);
		// 判断显示数据的来源
		judgeDisplayData();
	}

	/**
	 * 初始化得到Intent的数据
	 */
	private void GetIntentData() {
		// 得到ConsulantId
		Intent intent = getIntent();
		// A missing extra gives 0, so the screen would use cache key suffix "_0" and request
		// consultant 0.
		ConsultantId = intent.getIntExtra(CST.CONSULTANT_ID, 0);
		LogUtil.LogE("ConsultantId", ConsultantId + "");
	}

	@Override
	protected void onPause() {
		// Paired with the call in onResume, so each resume has a matching pause.
		UserApi.setUmengStaticOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		UserApi.setUmengStaticOnResume(this);
		super.onResume();
	}

	/**
	 * 刷新基本信息
	 */
	private void StartGetInfo() {
		// The map is empty because the id travels in the path; id 42 ends the path with "/id/42".
		Map<String, String> map = new HashMap<String, String>();
		new WebServiceUtil().getJsonFormNet(this, map,
				"https://www.counsel.example/public/consultant/content/id/" + ConsultantId, isOpenDialog,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String resultStr) {
						consultantHomebean = new JSONUtil<ConsultantHomeBean>()
								.JsonStrToObject(resultStr,
										ConsultantHomeBean.class);

						// Returning before the cache write means a failed or unparsable reply
						// never replaces a good cached copy, and the views keep what they already
						// show.
						if ((consultantHomebean == null)
								|| (consultantHomebean.status != 0)) {
							return;
						}
						
						// This key must match the one judgeDisplayData reads; id 42 gives
						// CACHE_PENSONINFO + "_42".
						mCacheDataManage.CacheData(resultStr,
								CST.CACHE_PENSONINFO + "_" + ConsultantId);

						tv_NickName.setText(consultantHomebean.nickname + "");
						tv_Name.setText(consultantHomebean.real_name + "");
						tv_brief.setText(Html.fromHtml(consultantHomebean.brief
								+ ""));
						// 获得性别
						if (consultantHomebean.sex == 1) {
							// Sex code 1 maps to the male label, 2 to the female label, and any
							// other value, 0 included, to unknown.
							tv_Sex.setText("男");
						} else if (consultantHomebean.sex == 2) {
							tv_Sex.setText("女");
						} else {
							tv_Sex.setText("未知");
						}
						tv_Education.setText(consultantHomebean.learning);
						tv_Major.setText(consultantHomebean.specialty);
					}
				});
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		tv_NickName = (TextView) findViewById(R.id.tv_nickname);
		tv_Name = (TextView) findViewById(R.id.tv_name);
		tv_Sex = (TextView) findViewById(R.id.tv_sex);
		tv_Education = (TextView) findViewById(R.id.tv_education);
		tv_Major = (TextView) findViewById(R.id.tv_major);
		tv_brief = (TextView) findViewById(R.id.tv_brief);
		tv_educational = (TextView) findViewById(R.id.tv_educational);
		tv_experience = (TextView) findViewById(R.id.tv_experience);
	}

	/**
	 * 使用缓存数据
	 */
	private void useCacheData(String resultStr) {
		// Same parse, status check and view filling as the network callback, but without a cache
		// write, since the string came from the cache.
		consultantHomebean = new JSONUtil<ConsultantHomeBean>()
				.JsonStrToObject(resultStr, ConsultantHomeBean.class);

		if ((consultantHomebean == null) || (consultantHomebean.status != 0)) {
			return;
		}

		tv_NickName.setText(consultantHomebean.nickname + "");
		tv_Name.setText(consultantHomebean.real_name + "");
		tv_brief.setText(Html.fromHtml(consultantHomebean.brief + ""));
		// 获得性别
		if (consultantHomebean.sex == 1) {
			tv_Sex.setText("男");
		} else if (consultantHomebean.sex == 2) {
			tv_Sex.setText("女");
		} else {
			tv_Sex.setText("未知");
		}
		tv_Education.setText(consultantHomebean.learning);
		tv_Major.setText(consultantHomebean.specialty);
	}

	/**
	 * 判断数据的来源
	 */
	private void judgeDisplayData() {
		// 读取缓存数据
		String resultStr = mCacheDataManage.getCacheData(CST.CACHE_PENSONINFO + "_" + ConsultantId);

		// With a cached copy, data appears at once and an online refresh replaces it. With none,
		// nothing is filled in until a reply arrives, and offline the layout defaults stay.
		if (!TextUtils.isEmpty(resultStr)) {
			// 使用缓存数据
			useCacheData(resultStr);
			// Must be cleared before StartGetInfo, which reads it when making the request.
			isOpenDialog = false;
			if (NetWorkManager.isOnLine(this)) {
				StartGetInfo();
			}
		} else {
			// 网络判断
			if (NetWorkManager.isOnLine(this)) {
				// 拉取当前数据
				StartGetInfo();
			}
		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};
}
