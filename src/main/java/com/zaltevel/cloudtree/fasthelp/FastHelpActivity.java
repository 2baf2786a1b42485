/*
 * Collects a person's situation (state description, duration, age, profession, sex, marital
 * status, accident, peer consultation) and posts it to a remote endpoint. onCreate reads an
 * optional counselor code, binds the views and radio defaults, then sets the title, button text
 * and tip from the "isCounselor" extra. Radio changes update int fields that onClick reads when it
 * builds the request map. On a successful reply a toast is shown. The screen then finishes, or, if
 * a counselor code was given and the chat client is logged in, it opens a P2P chat first.
 */
package com.zaltevel.cloudtree.fasthelp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.bean.QuickHelpBean;
import com.zaltevel.cloudtree.session.main.NimUIKit;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.LineEditText;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Class: 发布任务/个人情况填写界面
 * isCounselor==true:个人情况填写
 * isCounselor==false:发布任务
 * 传递了咨询方ucode时，成功之后跳转到聊天界面，否则直接关闭
 */
public class FastHelpActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private EditText et_state_des, et_input_age, et_input_profession, et_des;
	private LineEditText  et_how_long;
	private RadioGroup  rg_sex, rg_marry_state, rg_is_accident, rg_is_accect;
	private Button btn_publish;
	private TextView tv_tip;
	/**
	 * Text values are re-read from the inputs on every publish tap. Counselor_ucode comes from the
	 * intent and may be null until onClick normalises it.
	 */
	private String brief, time_long, age, accect_brief, profession,
	Counselor_ucode, SessionId;

	/**
	 * These initial values must match the buttons checked in initView, because those checks happen
	 * before the listener is attached and so never reach onCheckedChanged. mtype is handed to
	 * IsEmpty, so the consultation note is only required when it is 1.
	 */
	private int sex = 1, marry_state = 1, is_accident = 0, is_accect = 0,
	mtype = 0; // is_accect是否向同行咨询 0 否 1是

	private BaseBean bean;
	boolean isCounselor=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_help);
		// Order matters: initTopBar uses btn_publish and tv_tip, so it must run after initView has
		// bound them.
		getIntentData();
		initView();
		initTopBar();
	}

	// 获取咨询方ucode
	private void getIntentData() {
		Intent intent = getIntent();
		// This stays null when the caller passes no counselor code.
		Counselor_ucode = intent.getStringExtra(CST.CONSULTANTID);
	}

	private void initView() {
		et_how_long = (LineEditText) findViewById(R.id.et_how_long); // 持续时间
		et_state_des = (EditText) findViewById(R.id.et_state_des); // 状态描述
		et_input_age = (EditText) findViewById(R.id.et_input_age); // 年龄
		et_input_profession = (EditText) findViewById(R.id.et_input_profession); // 职业
		et_des = (EditText) findViewById(R.id.et_des); // 咨询情况说明
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex); // 性别
		rg_marry_state = (RadioGroup) findViewById(R.id.rg_marry_state); // 婚姻状态
		rg_is_accident = (RadioGroup) findViewById(R.id.rg_is_accident); // 是否遭遇意外
		rg_is_accect = (RadioGroup) findViewById(R.id.rg_is_accect); // 是否向同行咨询
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		// 选中
		rg_sex.check(R.id.rb_man);
		rg_marry_state.check(R.id.rb_marry_state1);
		rg_is_accident.check(R.id.rb_no1);
		rg_is_accect.check(R.id.rb_no2);

		// Listeners are attached only after the default checks, so the field initializers alone
		// define the starting values.
		rg_sex.setOnCheckedChangeListener(this);
		rg_marry_state.setOnCheckedChangeListener(this);
		rg_is_accident.setOnCheckedChangeListener(this);
		rg_is_accect.setOnCheckedChangeListener(this);

		btn_publish = (Button) findViewById(R.id.btn_publish); // 发布/提交
		btn_publish.setOnClickListener(this);
	}
	private void initTopBar() {
		// 返回键
		TopBar.back(this);
		///判断是填写个人情况/发贴
		isCounselor=getIntent().getBooleanExtra("isCounselor", false);
		// The counselor mode changes only the title, the button label and the tip visibility; the
		// request built in onClick is the same in both modes.
		if(isCounselor){
			TopBar.setTitle(this, "个人情况填写");
			btn_publish.setText("提  交");
			tv_tip.setVisibility(View.GONE);
		} else{
			TopBar.setTitle(this, "快速求助");
			btn_publish.setText("发  布");
			tv_tip.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_publish: ///发布/提交
			brief = et_state_des.getText().toString();
			time_long = et_how_long.getText().toString();
			accect_brief = et_des.getText().toString();
			age = et_input_age.getText().toString();
			profession = et_input_profession.getText().toString();
			// The session id is read fresh on each tap and sent with the request.
			SessionId = new SharePreferencesUser(this).GetSessionId();
			Map<String, String> map = new HashMap<String, String>();
			
			// The && chain stops at the first failing field, so only one toast appears. The last
			// check passes mtype, so an empty consultation note is accepted while "No" is selected
			// for peer consultation.
			if (IsEmpty(brief, "请输入状态描述",1)
					&& IsEmpty(time_long, "请输入持续时间",1)
					&& IsEmpty(age, "请输入年龄",1)
					&& IsEmpty(profession, "请输入职业",1)
					&& IsEmpty(accect_brief, "请注明咨询情况", mtype)) {
				// A description of 49 characters is rejected here and no request is sent; 50 or
				// more passes.
				if(brief.length()<50){
					Toast.makeText(this, "状态描述不少于50个字", Toast.LENGTH_SHORT).show();
					break;
				}
				map.put(CST.JSON_SESSIONID, SessionId);
				map.put(CST.JSON_BRIEF, brief);
				map.put(CST.JSON_TIME_LONG, time_long);
				map.put(CST.JSON_SEX, sex + "");
				map.put(CST.JSON_AGE, age);
				map.put(CST.JSON_PROFESSION, profession);
				map.put(CST.JSON_MARY, marry_state + "");
				map.put(CST.JSON_ISACCIDENT, is_accident + "");
				map.put(CST.JSON_ISACCECT, is_accect + "");
				map.put(CST.JSON_ACCECT_BRIEF, accect_brief);
				// When peer consultation is "No", any text left in the hidden note field is
				// replaced with an empty string before sending.
				if(is_accect==0){
					accect_brief ="";
					map.put(CST.JSON_ACCECT_BRIEF, accect_brief);
				}
				// A missing counselor code is sent as "". The success branch below checks this
				// same field to decide whether to open a chat.
				if(TextUtils.isEmpty(Counselor_ucode)){
					Counselor_ucode = "";
				}
				map.put(CST.JSON_UCODE, Counselor_ucode);
				WebServiceUtil wbs = new WebServiceUtil();
				if(isCounselor){
					wbs.loadingHint="正在提交";
				}else{
					wbs.loadingHint="正在发布";
				}
				wbs.getJsonFormNet(this, map,
						"https://www.helpdesk.example/api/fast_hollow/post", true,
						new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json) {
						// If the reply cannot be parsed into a bean, nothing further happens and
						// no toast is shown.
						bean = new JSONUtil<BaseBean>().JsonStrToObject(
								json, BaseBean.class);
						if (bean != null) {
							// Status 0 means success; any other status shows the server's msg.
							if (bean.status == 0) {
								if(isCounselor){
									Validate.Toast(FastHelpActivity.this, "提交成功");
								}else{
									Validate.Toast(FastHelpActivity.this, "发布成功");
								}
								// Without a counselor code there is no one to chat with, so the
								// screen just closes.
								if(TextUtils.isEmpty(Counselor_ucode)){
									FastHelpActivity.this.finish();
									return;
								}
								// These flags travel with the chat start to describe this help
								// request.
								QuickHelpBean.HelpInfo info = new QuickHelpBean.HelpInfo();
								info.is_Counselor = 2;
								info.is_First = true;
								// The chat opens only when the client status name is "LOGINED".
								// Otherwise the success toast shows but the activity stays open.
								if (NIMClient.getStatus().name().equals("LOGINED") && !TextUtils.isEmpty(Counselor_ucode)) {
									NimUIKit.startChatting(FastHelpActivity.this, Counselor_ucode,
											SessionTypeEnum.P2P,
											null, info);

									FastHelpActivity.this.finish();
								}
							} else {
								ToActivity.showErrorToast(
										FastHelpActivity.this, bean.msg);
							}
						}
					}
				});
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 验证输入内容
	 */
	private boolean IsEmpty(String edit, String tip, int type) {
		// Returns false and shows the tip only when type is 1 and the text is empty. Any other
		// type skips the check and returns true.
		if (type == 1) {
			if (TextUtils.isEmpty(edit)) {
				Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One switch serves all four groups because every radio button id is distinct.
		switch (checkedId) {
		case R.id.rb_man:
			sex = 1;
			break;
		case R.id.rb_woman:
			sex = 2;
			break;
		case R.id.rb_marry_state1:
			marry_state = 1;
			break;
		case R.id.rb_marry_state2:
			marry_state = 2;
			break;
		case R.id.rb_marry_state3:
			marry_state = 3;
			break;
		case R.id.rb_marry_state4:
			marry_state = 4;
			break;
		case R.id.rb_marry_state5:
			marry_state = 5;
			break;
		case R.id.rb_yes1:
			is_accident = 1;
			break;
		case R.id.rb_no1:
			is_accident = 0;
			break;
		// Choosing "Yes" shows the note field and sets mtype to 1, which makes the note required
		// in onClick; "No" below reverses both.
		case R.id.rb_yes2:
			is_accect = 1;
			et_des.setVisibility(View.VISIBLE);
			mtype = 1;
			break;
		case R.id.rb_no2:
			is_accect = 0;
			et_des.setVisibility(View.GONE);
			mtype = 0;
			break;
		}

	}
}
