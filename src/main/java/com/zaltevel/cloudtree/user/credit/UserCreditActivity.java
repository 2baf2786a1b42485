/*
 * Shows the signed-in user's credit screen. onCreate sets the layout and title, then requests the
 * score endpoint with the stored session id. The callback parses the JSON into the bean field,
 * fills the header views and, if rules came back, fills the rule list. The avatar comes from a
 * cached local file when one exists; otherwise it comes from the stored picture URL, which is also
 * saved to that file path. btnRule does nothing until a bean with a non-empty url has arrived.
 */
package com.zaltevel.cloudtree.user.credit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SaveImageUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Utility;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.ReboundScrollView;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.zaltevel.cloudtree.webView.WebActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class UserCreditActivity extends FinalActivity {
	@ViewInject(id = R.id.tv_current_scroe)
	TextView tv_current_scroe;
	@ViewInject(id = R.id.tv_update_scroe)
	TextView tv_update_scroe;
	@ViewInject(id = R.id.tv_current_level)
	TextView tv_current_level;
	@ViewInject(id = R.id.tv_hint)
	TextView tv_hint;
	@ViewInject(id = R.id.tv_name)
	TextView tv_name;
	@ViewInject(id = R.id.tv_level)
	TextView tv_level;
	@ViewInject(id = R.id.img_head)
	RoundedImageView img_head;
	@ViewInject(id = R.id.tv_next_level)
	TextView tv_next_level;
	@ViewInject(id = R.id.lv_score)
	ListView lv_score;
	@ViewInject(id = R.id.scrollView1)
	ReboundScrollView scrollView1;
	@ViewInject(id = R.id.tv_today_score)
	TextView tv_today_score;
	@ViewInject(id = R.id.bar_compelete)
	ProgressBar bar_compelete;
	@ViewInject(id = R.id.lt_rule_info)
	LinearLayout lt_rule_info;

	private SharePreferencesUser sharepreferencesUser;
	private String sid;
	private CreditBean bean;
	private AdapterCreditRule adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_credits);
		initActivity();
	}

	private void initActivity() {
		TopBar.back(this);
		TopBar.setTitle(this, "我的积分");
		getDataFromNet();
	}

	private void getDataFromNet() {
		// sharepreferencesUser is created here and later read by judgeHeadDisplay from the
		// response callback, so it must be set before the request is sent.
		sharepreferencesUser = new SharePreferencesUser(this);
		sid = sharepreferencesUser.GetSessionId();
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, sid);
		WebServiceUtil wbs = new WebServiceUtil();
		wbs.getJsonFormNet(this, map, "https://www.sample-host.example/api/my/score", true,
				new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json) {
						bean = new JSONUtil<CreditBean>().JsonStrToObject(json,
								CreditBean.class);
						// If parsing yields null, no view is filled and bean stays null, which
						// also keeps btnRule inert.
						if (bean != null) {
							setTopView();
							if (bean.list != null) {
								setRuleView();
							}
						}
					}
				});
	}

	private void setTopView() {
		scrollView1.setVisibility(View.VISIBLE);
		judgeHeadDisplay();
		tv_current_level.setText(bean.lv);
		tv_current_scroe.setText(bean.score + "");
		tv_hint.setText("距离升级还需 " + bean.need_score + " 分");
		tv_level.setText(bean.lv);
		tv_name.setText("Hello, " + bean.nickname);
		tv_next_level.setText(bean.next_lv);
		tv_today_score.setText(bean.day_score + "");
		tv_update_scroe.setText(bean.next_score + "");
		// 先设最大值，否则进度会被截断到默认最大值
		bar_compelete.setMax(bean.next_score);
		// For example, a next_score of 500 and a score of 320 fill the bar to 64 percent.
		bar_compelete.setProgress(bean.score);
	}

	private void setRuleView() {
		adapter = new AdapterCreditRule(this, bean.list);
		lv_score.setAdapter(adapter);
		new Utility().setListViewHeightBasedOnChildren(lv_score);
	}

	/**
	 * Public, with a single View parameter, which is the form Android requires for a layout
	 * onClick handler.
	 */
	public void btnRule(View v) {
		if (bean != null && !TextUtils.isEmpty(bean.url)) {
			Intent webIntent = new Intent(this, WebActivity.class);
			webIntent.putExtra(CST.URL_TYPE, WebActivity.TYPE_RULE);
			webIntent.putExtra(CST.CTCOUNSELOR_URL, bean.url);
			webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			UserCreditActivity.this.startActivity(webIntent);
		}
	}

	private void judgeHeadDisplay() {
		// The cached avatar path is built from CST.HeadUrl, CST.UserHeadName and ".JPEG"; the same
		// directory and name are passed to SaveImagefromNet below.
		File file = new File(CST.HeadUrl + CST.UserHeadName + ".JPEG");
		if (file.exists()) {
			ImageLoader.getInstance().displayImage(
					"file://" + CST.HeadUrl + CST.UserHeadName + ".JPEG",
					img_head);
		} else {
			String strUrl = sharepreferencesUser.getUserPic();
			// With no local file and no stored URL, the bundled default head drawable is shown.
			if (TextUtils.isEmpty(strUrl)) {
				img_head.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_default_head));
			} else {
				ImageLoader.getInstance().displayImage(strUrl, img_head);
				SaveImageUtil.SaveImagefromNet(strUrl, CST.UserHeadName,
						CST.HeadUrl);
			}
		}
	}

}
