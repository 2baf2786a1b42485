/*
 * Lets a user rate and review a consultant for one order. The consultant id and trade number come
 * from the launching intent, and the star rating and trimmed text are posted together with the
 * stored session id. A reply with status 0 shows a success toast, then after two seconds opens the
 * consultant's profile with an evaluated flag, calls Consultexit on the shared ManageActivity and
 * finishes. The top-left cancel text finishes without sending anything.
 */
package com.zaltevel.cloudtree.counselor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.ManageActivity;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 发表评价
 * 
 */
public class PublishEvaluateActivity extends Activity implements
		View.OnClickListener {

	private TextView menu_right_publish, tv_cancel;
	private EditText et_evaluate_content;
	private String consultantId;// 咨询师id
	private String SessionId;// 用户session
	private HashMap<Integer, Boolean> map;// 评论标签

	private RatingBar rbScore;// 评价指数

	/**
	 * Stays -1 when the intent has no COUNSEL_TRADE_NO extra, and is then sent as the order id
	 * text "-1".
	 */
	private int tradeNo = -1;

	/**
	 * Holds the parsed reply of the last submit and is written only inside the network callback.
	 */
	private BaseBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_evaluate);
		initActivity();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		consultantId = intent.getStringExtra(CST.COUNSELOR_ID);
		tradeNo = intent.getIntExtra(CST.COUNSEL_TRADE_NO, -1);
	}

	/**
	 * 初始化Activity
	 */
	private void initActivity() {
		getIntentData();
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
	 * 控件初始化
	 */
	private void findView() {
		// The session id is read once here, so a session stored later is not seen until the screen
		// is created again.
		SessionId = new SharePreferencesUser(this).GetSessionId();
		TopBar.setTitle(this, "评价");
		int colorValue = R.color.background_green;
		TopBar.setbackgroundColor(this, colorValue);
		rbScore = (RatingBar) findViewById(R.id.rb_score);
		et_evaluate_content = (EditText) findViewById(R.id.et_evaluate_content);
		menu_right_publish = (TextView) findViewById(R.id.menu_top_right);
		tv_cancel = (TextView) findViewById(R.id.tv_menu_top_left);
		tv_cancel.setVisibility(View.VISIBLE);
		menu_right_publish.setVisibility(View.VISIBLE);
		menu_right_publish.setText("发表评价");
		menu_right_publish.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_top_right:
			// Trimming makes whitespace-only input count as empty, so such input shows the
			// validation toast and sends no request.
			String evaluateContent = et_evaluate_content.getText().toString()
					.trim();
			if (!TextUtils.isEmpty(evaluateContent)) {
				Map<String, String> map = new HashMap<String, String>();
				// Appending "" turns a null session id into the text "null" rather than leaving a
				// null map value.
				map.put(CST.JSON_SESSIONID,
						SessionId + "");
				map.put(CST.JSON_ORDER_ID, tradeNo + "");

				map.put(CST.JSON_UCODE, consultantId);
				// getRating returns a float, so four stars is sent as "4.0".
				map.put(CST.JSON_SCORE, rbScore.getRating() + "");
				map.put(CST.JSON_CONTENT, evaluateContent);

				WebServiceUtil wbs=new WebServiceUtil();
				wbs.loadingHint = "正在发表评价";
				wbs.getJsonFormNet(this,map, "https://www.counsel-service.example/api/consultant/evaluate", true,
						new WebServiceUtil.HttpCallBack() {
							@Override
							public void callback(String json) {
								bean = new JSONUtil()
										.JsonStrToObject(json, BaseBean.class);
								// Only status 0 counts as success. A null parse result or any
								// other status shows a failure message and stays on this screen.
								if (bean != null && bean.status == 0) {
									ToActivity.showWarnToast(
											PublishEvaluateActivity.this,
											"发表评价成功！");
									// The pause runs on a separate thread so the success toast
									// stays visible for two seconds without blocking the UI
									// thread; startActivity and finish are then called from that
									// thread.
									new Thread() {
										@Override
										public void run() {
											try {
												sleep(2000);
												Intent intent = new Intent();
												intent.putExtra(
														CST.CONSULTANT_ID,
														consultantId);
												intent.putExtra(
														CST.IS_Evaluate, true);
												intent.setClass(
														PublishEvaluateActivity.this,
														CounselorPersonActivity.class);
												// CLEAR_TOP removes the activities above an existing
												// CounselorPersonActivity in the task, so the user
												// lands on that profile instead of a new copy
												// stacked above this form.
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
												// ReservationActivity registers itself with this
												// same ManageActivity instance through
												// addConsultActivity.
												ManageActivity.getInstance()
														.Consultexit();
												finish();
											} catch (Exception e) {
												e.printStackTrace();
											}
										};
									}.start();

								} else {
									ToActivity.showWarnToast(
											PublishEvaluateActivity.this,
											"发表评价失败，请重试！");
								}
							}
						});

			} else {
				Validate.Toast(this, "评价内容不能为空!");
			}
			break;
		case R.id.tv_menu_top_left:
			finish();
			break;
		default:
			break;
		}
	}
}
