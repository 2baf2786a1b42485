/*
 * Shows a calling screen with the counselor's avatar and the user's own avatar between a metaball
 * view, and gives no way out except the close icon. start() passes the counselor head string as an
 * extra, and onCreate reads it before initView loads it into the accept image. initView also
 * caches the TelephonyManager that onStop reads, so it must run before the activity can stop. Both
 * the close icon and a stop during a ringing or active call navigate to AdvisoryWholeFragment.
 */
package com.zaltevel.cloudtree.counselor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.advisory.AdvisoryWholeFragment;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.view.MetaballView;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CommunicateInterfaceActivity extends Activity {

	private RoundedImageView mImg_launch, mImg_accept;
	private DisplayImageOptions options;
	private String consultHead;
	private MetaballView mMetaball;
	private ImageView img_close;
	private TelephonyManager telephonymanager;

	/**
	 * With FLAG_ACTIVITY_SINGLE_TOP, a launch while this screen is already on top reuses it. This
	 * class does not override onNewIntent, so the reused screen keeps its earlier avatar.
	 */
	public static void start(Context context, String consultHead) {
		Intent intent = new Intent();
		intent.putExtra(CST.CONSULT_HEAD, consultHead);
		intent.setClass(context, CommunicateInterfaceActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communicate_interface);
		initActivity();
	}

	private void initActivity() {
		// The head string must be read before initView, which passes it to the image loader.
		getIntentInfo();
		initView();
	}

	private void getIntentInfo() {
		Intent intent = getIntent();
		consultHead = intent.getStringExtra(CST.CONSULT_HEAD);
	}

	private void initView() {
		mImg_launch = (RoundedImageView) findViewById(R.id.img_launch);
		mMetaball = (MetaballView) findViewById(R.id.metaball);
		mImg_accept = (RoundedImageView) findViewById(R.id.img_accept);
		img_close = (ImageView) findViewById(R.id.img_close);
		// The options built from the default head drawable go, with consultHead, to the loader
		// that fills the accept image.
		options = PickerlImageLoadTool
				.getDisplayImageOptions(R.drawable.ic_default_head);
		PickerlImageLoadTool
				.disPlayImageView(consultHead, mImg_accept, options);
		UserApi.judgeHeadDisplay(this, mImg_launch);
		img_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToActivity.startActivity(
						CommunicateInterfaceActivity.this,
						AdvisoryWholeFragment.class, true);
			}
		});
		telephonymanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * The empty body swallows the back key, so only the close icon or the call-state check in
	 * onStop leaves this screen.
	 */
	@SuppressWarnings("null")
	@Override
	public void onBackPressed() {
		
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStop() {
		super.onStop();
		// The state is read twice, and either a ringing or an off-hook result triggers navigation.
		// In the idle state nothing happens and the activity simply stays stopped.
		if(telephonymanager.getCallState() == TelephonyManager.CALL_STATE_RINGING || telephonymanager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK){
			ToActivity.startActivity(CommunicateInterfaceActivity.this,
					AdvisoryWholeFragment.class, true);
		}
	}

}
