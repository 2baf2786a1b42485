/*
 * Sets up an activity's shared top bar: shows the back button and wires it to hide the soft
 * keyboard and finish, shows a title, paints the bar green and picks a banner drawable. Each
 * method looks views up by id in the given activity, so that layout must contain lt_topbar,
 * menu_top_left and menu_top_title, or findViewById returns null and the call throws. The static
 * fields are public shared state.
 */
package com.zaltevel.cloudtree.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;

/**头部工具栏
 */
public class TopBar {
	public static int ColorValue;
	public static String strTopMenuTitle = "";
	
	/**后退按钮
	 * @param activity 当前Activity
	 */
	public static void back(final Activity activity) {
		ImageView back = (ImageView) activity.findViewById(R.id.menu_top_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus returns null when no view has focus; the resulting exception
					// is swallowed so the activity still finishes.
					imm.hideSoftInputFromWindow(activity.getCurrentFocus()
							.getApplicationWindowToken(), 0);
				} catch (Exception e) {
				}
				activity.finish();
			}
		});
	}
	
	/**设置title
	 * @param activity
	 * 				:当前Activity
	 * @param title
	 * 				:title的文字内容
	 */
	public static void setTitle(final Activity activity,String title) {
		LinearLayout topbarLayout = (LinearLayout) activity.findViewById(R.id.lt_topbar);
		// The bar is always painted background_green, so setTitle also resets any earlier
		// background.
		topbarLayout.setBackgroundColor(activity.getResources().getColor(R.color.background_green));
		TextView tvTitle = (TextView)activity.findViewById(R.id.menu_top_title);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(title);
	}
	
	/**设置头部背景色（固定为绿色）
	 * @param activity
	 * 				:当前Activity
	 * @param color
	 * 				:未使用
	 */
	public static void setbackgroundColor(final Activity activity,int color) {
		LinearLayout topbarLayout = (LinearLayout) activity.findViewById(R.id.lt_topbar);
		topbarLayout.setBackgroundColor(activity.getResources().getColor(R.color.background_green));
	}
	
	/**返回按钮并隐藏输入法
	 * @param activity 当前Activity
	 */
	public static void backHideInputMethor(final Activity activity, final EditText edit) {
		//显示返回按钮
		ImageView back = (ImageView) activity.findViewById(R.id.menu_top_left);
		back.setVisibility(View.VISIBLE);
		//为返回按钮添加监听
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The token is taken from the given EditText, not from the focused view as in
				// back, and any exception here stops finish from running.
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				activity.finish();
			}
		});
	}
	
	public static Drawable getTopBanner(Context context, int type) {
		// Yellow counselor image is the result only if no case below matches.
		Drawable drawable = context.getResources().getDrawable(R.drawable.bg_counselor_yellow);
		// colorValue is fixed to background_green, so the switch always takes the green case: type
		// 0 gives bg_counselor_green and any other type bg_help_green.
		int colorValue = R.color.background_green;
		switch (colorValue) {
		case R.color.background_yellow:  
			// In every branch, type 0 selects the counselor image and any other value the help
			// image.
			if (type == 0) {
				drawable = context.getResources().getDrawable(R.drawable.bg_counselor_yellow);
			} else {
				drawable = context.getResources().getDrawable(R.drawable.bg_help_yellow);
			}
			break;
		case R.color.background_blue:  
			if (type == 0) {
				drawable = context.getResources().getDrawable(R.drawable.bg_counselor_blue);
			} else {
				drawable = context.getResources().getDrawable(R.drawable.bg_help_blue);
			}
			break;
		case R.color.background_purple:  
			if (type == 0) {
				drawable = context.getResources().getDrawable(R.drawable.bg_counselor_purple);
			} else {
				drawable = context.getResources().getDrawable(R.drawable.bg_help_purple);
			}
			break;
		case R.color.background_green:  
			if (type == 0) {
				drawable = context.getResources().getDrawable(R.drawable.bg_counselor_green);
			} else {
				drawable = context.getResources().getDrawable(R.drawable.bg_help_green);
			}
			break;
		case R.color.background_red:  
			if (type == 0) {
				drawable = context.getResources().getDrawable(R.drawable.bg_counselor_red);
			} else {
				drawable = context.getResources().getDrawable(R.drawable.bg_help_red);
			}
			break;
		}
		return drawable;
	}
	
}
