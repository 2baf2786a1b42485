/*
 * Feedback form built on the publish-evaluate layout: the score row is hidden, and the hint and
 * submit row are shown. The submit row and its inner button share one listener, which rejects
 * empty text. Otherwise shits posts the content with type "1" and the session id. A reply with
 * status 0 leads to SettingActivity with a success toast, any other status shows an error toast,
 * and an unparseable reply shows nothing.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.CustomButton;

import java.util.HashMap;
import java.util.Map;

public class ShitsActivity extends Activity{
	
	private EditText etContent;
	
	private Button btnShits;
	
	private LinearLayout ltShits;
	
	private int colorValue;
	
	private Drawable drawable;
	
	private TextView tvHint;
	
	private CustomButton btn;
	
	private LinearLayout ltScore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_evaluate);
		findView();
	}
	
	private void findView(){
		TopBar.back(this);
		TopBar.setTitle(this, "意见反馈");
		colorValue=R.color.background_green;
		TopBar.setbackgroundColor(this, colorValue);
		// The drawable built from the green color resource becomes the submit row's background.
		drawable=Validate.SetDrawable(this,colorValue, 10);
		tvHint=(TextView) findViewById(R.id.tv_hint);
		tvHint.setVisibility(View.VISIBLE);
		ltScore=(LinearLayout) findViewById(R.id.lt_score);
		etContent=(EditText) findViewById(R.id.et_evaluate_content);
		// The layout's default hint is cleared for this screen.
		etContent.setHint("");
		ltShits=(LinearLayout) findViewById(R.id.lt_sure);
		ltShits.setVisibility(View.VISIBLE);
		ltShits.setBackgroundDrawable(drawable);
		// The container and the button both get the same listener, so tapping either one submits.
		ltShits.setOnClickListener(onClick);
		btnShits=(Button) findViewById(R.id.bt_sure);
		btnShits.setOnClickListener(onClick);
		ltScore=(LinearLayout) findViewById(R.id.lt_score);
		// Feedback has no rating, so the score row is hidden.
		ltScore.setVisibility(View.GONE);
		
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
	View.OnClickListener onClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// TextUtils.isEmpty checks only for zero length, so text made only of spaces passes
			// and is sent.
			if (TextUtils.isEmpty(etContent.getText().toString())) {
				ToActivity.showErrorToast(ShitsActivity.this, "至少得吐槽几句吧！");
				return;
			}
			shits();
		}
	};
	
	private void shits(){
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_CONTENT, etContent.getText().toString());
		map.put(CST.JSON_TYPE, "1");
		map.put(CST.JSON_SESSIONID,new SharePreferencesUser(ShitsActivity.this).GetSessionId());
		WebServiceUtil wbs=new WebServiceUtil();
		// Shown as the loading text, since this request passes true to show the dialog.
		wbs.loadingHint="正在反馈";
		wbs.getJsonFormNet(ShitsActivity.this, map, "https://www.app-host.example/api/about/feedback",true, new WebServiceUtil.HttpCallBack() {

			@Override
			public void callback(String json) {
				BaseBean bean=new JSONUtil<BaseBean>().JsonStrToObject(json, BaseBean.class);
				// A null bean means the reply could not be parsed; no message is shown in that
				// case.
				if (bean!=null){
					if (bean.status==0){
						// On status 0, a success toast is shown and SettingActivity is opened
						// through ToActivity.withStartToast.
						ToActivity.withStartToast(ShitsActivity.this, "反馈成功 ! ", SettingActivity.class, true);
					}else{
						ToActivity.showErrorToast(ShitsActivity.this, "反馈失败 !");
					}
				}
			}
		});
	}
}
