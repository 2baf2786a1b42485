/*
 * Wires up a screen's agreement area. The checkbox reports each change of its checked state to the
 * caller's SelectedListener, and the agreement text opens ConsultantAgreementActivity. The
 * activity's layout must contain both views, since the findViewById results are used without a
 * null check.
 */
package com.zaltevel.cloudtree.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.ConsultantAgreementActivity;

/**
 * 咨询下单页的协议区:勾选框 check_whether_agree 与查看协议 tv_agreement。
 */
public class AgreementModule {

	public interface SelectedListener {
		void Select(boolean selected);
	}

	public static void CheckConsult(final Activity activity, final SelectedListener listener) {
		CheckBox checkBox = (CheckBox) activity.findViewById(R.id.check_whether_agree);
		// The listener fires only on later changes, not with the box's current state, so callers
		// start from whatever state the layout sets.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listener.Select(isChecked);
			}
		});
		activity.findViewById(R.id.tv_agreement).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// type 2:咨询服务协议
				Intent intent = new Intent(activity, ConsultantAgreementActivity.class);
				intent.putExtra(CST.JSON_TYPE, 2);
				activity.startActivity(intent);
			}
		});
	}
}
