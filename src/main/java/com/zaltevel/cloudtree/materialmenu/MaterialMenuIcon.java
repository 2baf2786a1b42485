/*
 * Builds the menu drawable at the activity's screen density and, when the activity has an
 * ActionBar, shows it as the clickable home icon. Offset changes go straight to the drawable. The
 * offset survives recreation only if onSaveInstanceState is called from the activity's own
 * onSaveInstanceState and syncState is given the restored Bundle.
 */
package com.zaltevel.cloudtree.materialmenu;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

/**
 * 把 MaterialMenuDrawable 放到 Activity 的 ActionBar 上(没有 ActionBar 时只保存状态)。
 */
public class MaterialMenuIcon {
	private static final String STATE_KEY = "material_menu_icon_offset";
	private final MaterialMenuDrawable drawable;

	public MaterialMenuIcon(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
		drawable = new MaterialMenuDrawable(color, stroke, activity.getResources().getDisplayMetrics().density);
		ActionBar actionBar = activity.getActionBar();
		// Without an ActionBar the drawable is still kept and updated, but nothing shows it.
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setIcon(drawable);
		}
	}

	public void setTransformationOffset(MaterialMenuDrawable.AnimationState state, float value) {
		drawable.setTransformationOffset(state, value);
	}

	public void syncState(Bundle state) {
		if (state != null) {
			drawable.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW,
					state.getFloat(STATE_KEY, 0));
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat(STATE_KEY, drawable.getTransformationOffset());
	}
}
