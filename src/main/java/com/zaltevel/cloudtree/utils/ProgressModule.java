/*
 * Fills a three-step progress bar in an activity with each step's text and icon, and tints the
 * steps before the given step number with a saved theme colour. The activity's layout must contain
 * all six progress views, since each lookup is used without a null check.
 */
package com.zaltevel.cloudtree.utils;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.untils.cst.CST;

/**
 * 三步进度条:每步一个图标和一行文字,已到达的步骤文字用主题色。
 */
public class ProgressModule {

	public static void setProgressStep(Activity activity, int step, String textOne, String textTwo,
			String textThree, int imgOne, int imgTwo, int imgThree) {
		int[] textIds = { R.id.tv_progress_one, R.id.tv_progress_two, R.id.tv_progress_three };
		int[] imgIds = { R.id.img_progress_one, R.id.img_progress_two, R.id.img_progress_three };
		String[] texts = { textOne, textTwo, textThree };
		int[] imgs = { imgOne, imgTwo, imgThree };
		// Falls back to background_green when no colour has been saved in the CST.COLOR store.
		int colorValue = new SharePreferenceUtil(activity).getPreferences(CST.COLOR)
				.getInt(CST.COLOR_VALUE, R.color.background_green);
		for (int i = 0; i < 3; i++) {
			TextView tv = (TextView) activity.findViewById(textIds[i]);
			tv.setText(texts[i]);
			// For step 2, steps one and two take the saved colour and step three the hint colour.
			// Step 0 greys all three, and 3 or more colours all three.
			tv.setTextColor(activity.getResources().getColor(i < step ? colorValue : R.color.hint_color));
			((ImageView) activity.findViewById(imgIds[i])).setImageResource(imgs[i]);
		}
	}
}
