/*
 * Login screen with two routes. Phone login checks the input, posts mobile and password, and on
 * status 0 stores the returned profile and session, registers the push alias and signs in to the
 * instant-messaging service before closing. WeChat login runs as a chain of asynchronous steps,
 * each started only from the previous step's successful callback, and any failing step ends the
 * chain with its own toast. Closing through the exit icon, the back key or a successful phone
 * login plays the same slide-down transition.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.SoftRegisterBean;
import com.zaltevel.cloudtree.bean.WeiXinLoginBean;
import com.zaltevel.cloudtree.push.MyApplication;
import com.zaltevel.cloudtree.share.CONSTANT;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.untils.cst.CST_url;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SaveImageUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 * Opened over the screen that needs a login (UserApi.isLogin); a successful login saves the account
 * and returns to that screen.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText et_phone, et_password;
	private Button bt_login, bt_weixin_login;
	private TextView tv_register, tv_forget_password;
	private ImageView img_exit;
	private SharePreferencesUser sharePreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sharePreference = new SharePreferencesUser(this);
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

	private void findView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_weixin_login = (Button) findViewById(R.id.bt_weixin_login);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		img_exit = (ImageView) findViewById(R.id.img_exit);
		bt_login.setOnClickListener(this);
		bt_weixin_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
		img_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			startLogin();
			break;
		case R.id.bt_weixin_login:
			startWeixinLogin();
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		case R.id.img_exit:
			// The transition is applied right after finish so the screen slides down instead of
			// using the default animation.
			finish();
			overridePendingTransition(R.anim.out_to_buttom, R.anim.out_from_buttom);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order: phone present, phone format, password present. The first failure shows
	 * its toast and nothing is sent.
	 */
	private void startLogin() {
		String phone = et_phone.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		if (!TextUtils.isEmpty(phone)) {
			if (Validate.isMobileNO(phone)) {
				if (!TextUtils.isEmpty(password)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put(CST.JSON_MOBILE, phone);
					map.put(CST.JSON_PASSWORD, password);
					WebServiceUtil webServiceUtil = new WebServiceUtil();
					webServiceUtil.loadingHint = "正在登录";
					webServiceUtil.getJsonFormNet(this, map, CST_url.USER_LOGIN, true,
							new WebServiceUtil.HttpCallBack() {
								@Override
								public void callback(String json) {
									SoftRegisterBean loginBean = new JSONUtil<SoftRegisterBean>()
											.JsonStrToObject(json, SoftRegisterBean.class);
									// Three outcomes: an unparsable reply gives a generic toast, a
									// nonzero status shows the server's msg, and status 0 saves
									// and closes.
									if (loginBean != null) {
										if (loginBean.status == 0) {
											// Saved before finish, so the stored session and
											// profile are in place by the time this screen closes.
											saveLoginBean(loginBean);
											Validate.Toast(LoginActivity.this, "登录成功");
											finish();
											overridePendingTransition(R.anim.out_to_buttom,
													R.anim.out_from_buttom);
										} else {
											Validate.Toast(LoginActivity.this, loginBean.msg);
										}
									} else {
										Validate.Toast(LoginActivity.this, "登录失败,请稍后再试 !");
									}
								}
							});
				} else {
					Validate.Toast(this, "请输入密码");
				}
			} else {
				Validate.Toast(this, "请输入正确的手机号");
			}
		} else {
			Validate.Toast(this, "请输入手机号");
		}
	}

	/** 保存登录返回的用户信息，与注册、微信登录的保存方式一致 */
	private void saveLoginBean(SoftRegisterBean loginBean) {
		// Unread message and order counts go into static fields on CST, which the rest of the app
		// reads.
		CST.MESSAGE_NUM = loginBean.new_msgs;
		CST.CONSULTNUM = loginBean.new_orders;
		sharePreference.SaveSessionId(loginBean.session);
		sharePreference.setClientID(loginBean.ucode);
		sharePreference.SaveUserPhone(loginBean.mobile);
		sharePreference.SaveUserNickName(loginBean.nickname);
		sharePreference.SaveUserPic(loginBean.avatars);
		sharePreference.setLevel(loginBean.lv);
		// The avatar is downloaded and saved only when the server sent one.
		if (!TextUtils.isEmpty(loginBean.avatars)) {
			SaveImageUtil.SaveImagefromNet(loginBean.avatars, CST.UserHeadName, CST.HeadUrl);
		}
		// 推送别名使用ucode
		MyApplication.addAlias(loginBean.ucode);
		// 云信登录
		if (TextUtils.isEmpty(loginBean.yx_accid) || TextUtils.isEmpty(loginBean.yx_token)) {
			// Without both an accid and a token, UserApi.getYx_Accid is called instead; with both,
			// they are stored and used to log in at once.
			UserApi.getYx_Accid(this);
		} else {
			UserApi.saveLoginInfo(loginBean.yx_accid, loginBean.yx_token);
			UserApi.YXLogin(loginBean.yx_accid, loginBean.yx_token);
		}
	}

	/**
	 * 微信登录：WXEntryActivity hands the auth code to getCodeListener; the code is exchanged for the
	 * WeChat user info, which UserApi.startLogin sends to the server.
	 */
	private void startWeixinLogin() {
		// A null api and a missing WeChat app both end here with the same toast.
		if (MyApplication.api == null || !MyApplication.api.isWXAppInstalled()) {
			Validate.Toast(this, "您还未安装微信客户端");
			return;
		}
		UserApi.inti(this);
		// A static field: setting it replaces any earlier listener, and it keeps a reference to
		// this activity until it is replaced.
		WXEntryActivity.getCodeListener = new WXEntryActivity.WeixinCodeListener() {
			@Override
			public void getcode(String code) {
				getAccessToken(code);
			}
		};
		SendAuth.Req req = new SendAuth.Req();
		// The snsapi_userinfo scope is what later allows the userinfo call to return nickname and
		// avatar; state is sent with the request and comes back with the response.
		req.scope = "snsapi_userinfo";
		req.state = "cloudtree_login";
		MyApplication.api.sendReq(req);
	}

	private void getAccessToken(String code) {
		Map<String, String> map = new HashMap<String, String>();
		// OAuth code exchange: app id, app secret, the code just received and grant_type
		// authorization_code.
		map.put("appid", CONSTANT.WX_APP_ID);
		map.put("secret", CONSTANT.WX_APP_SECERT);
		map.put(CST.JSON_CODE, code);
		map.put("grant_type", "authorization_code");
		new WebServiceUtil().getJsonFormNet(this, map, CST_url.ACCESS_TOKEN, true,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						WeiXinLoginBean tokenBean = new JSONUtil<WeiXinLoginBean>()
								.JsonStrToObject(json, WeiXinLoginBean.class);
						// A reply that parses but has no access_token still counts as a failed
						// authorisation.
						if (tokenBean != null && !TextUtils.isEmpty(tokenBean.access_token)) {
							getWeixinUserInfo(tokenBean.access_token, tokenBean.openid);
						} else {
							Validate.Toast(LoginActivity.this, "微信授权失败");
						}
					}
				});
	}

	private void getWeixinUserInfo(String accessToken, final String openid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", accessToken);
		map.put(CST.JSON_OPENID, openid);
		new WebServiceUtil().getJsonFormNet(this, map, CST_url.USERINFO, true,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						WeiXinLoginBean userBean = new JSONUtil<WeiXinLoginBean>()
								.JsonStrToObject(json, WeiXinLoginBean.class);
						// Success is judged by a non-empty openid; nickname, unionid, avatar URL
						// and sex are passed on as received.
						if (userBean != null && !TextUtils.isEmpty(userBean.openid)) {
							UserApi.startLogin(userBean.nickname, userBean.openid,
									userBean.unionid, userBean.headimgurl, userBean.sex);
						} else {
							Validate.Toast(LoginActivity.this, "获取微信用户信息失败");
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The back key gets the same slide-down exit as the close icon.
		overridePendingTransition(R.anim.out_to_buttom, R.anim.out_from_buttom);
	}
}
