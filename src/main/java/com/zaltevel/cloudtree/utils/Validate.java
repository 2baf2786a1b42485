/*
 * Static helpers used across screens: input checks, a toast, rounded background drawables, date
 * strings for the current time or a seconds timestamp, a foreground check, a ListView height fix,
 * and one app-wide loading dialog. That dialog lives in a static field, so showLoadingDialog and
 * closeLoadingDialog can be called from different places. WebServiceUtil uses createLoadingDialog
 * to build its own per-request dialogs.
 */
package com.zaltevel.cloudtree.utils;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 常用校验、提示、加载框、时间格式与背景 Drawable。
 */
public class Validate {

	/**
	 * Holds at most one loading dialog at a time, and keeps the context it was built with until
	 * the dialog is closed.
	 */
	private static Dialog loadingDialog;

	public static void Toast(Context context, String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static boolean IsEmpty(String str) {
		// Blank or whitespace-only text counts as empty, and so does the exact text "null", but
		// not "NULL" or " null ".
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	public static boolean isMobileNO(String mobile) {
		// Needs eleven digits starting with 1, with a second digit from 3 to 9. "13812345678"
		// passes; "12812345678" and "1381234567" fail.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/** 0:少于6位;否则按含数字、小写、大写字母的种类数 1~3 */
	public static int getPwdStrength(String pwd) {
		if (pwd == null || pwd.length() < 6) {
			return 0;
		}
		int strength = 0;
		if (pwd.matches(".*\\d.*")) {
			strength++;
		}
		if (pwd.matches(".*[a-z].*")) {
			strength++;
		}
		if (pwd.matches(".*[A-Z].*")) {
			strength++;
		}
		// For example, "abcdef12" has digits and lowercase, giving 2, and "Abcdef12" gives 3. Six
		// or more characters with none of the three kinds, such as "!!!!!!", still give 1.
		return Math.max(strength, 1);
	}

	public static void DeleteFile(File file) {
		if (file != null && file.exists()) {
			// The result of delete is ignored, so a file that cannot be removed stays without
			// notice.
			file.delete();
		}
	}

	/** 填充色为颜色资源 colorRes 的圆角背景 */
	public static Drawable SetDrawable(Context context, int colorRes, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(context.getResources().getColor(colorRes));
		// The radius is used as pixels and is not converted from dp.
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/** 只有颜色资源 colorRes 描边的圆角背景 */
	public static Drawable SetDrawableByAround(Context context, int colorRes, int radius, int strokeWidth) {
		GradientDrawable drawable = new GradientDrawable();
		// The fill is fully transparent, so only the stroke shows.
		drawable.setColor(0x00000000);
		drawable.setStroke(strokeWidth, context.getResources().getColor(colorRes));
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/**
	 * Builds the dialog but does not show it.
	 */
	static Dialog createLoadingDialog(Context context, String hint) {
		Dialog dialog = new Dialog(context, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_loading);
		TextView tv = (TextView) dialog.findViewById(R.id.tv_loading_hint);
		if (tv != null) {
			tv.setText(hint);
		}
		// Back press and outside touches cannot close the dialog, so it stays until code dismisses
		// it.
		dialog.setCancelable(false);
		return dialog;
	}

	public static void showLoadingDialog(Context context, String hint) {
		// Closes any dialog already shown, so a second call replaces the dialog instead of
		// stacking another one.
		closeLoadingDialog();
		loadingDialog = createLoadingDialog(context, hint);
		loadingDialog.show();
	}

	public static void closeLoadingDialog() {
		if (loadingDialog != null) {
			try {
				// dismiss can throw when the dialog's window is already gone. The reference is
				// cleared either way.
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadingDialog = null;
		}
	}

	public static String getNowTimeCustomFormat(String format) {
		// Builds a new formatter on each call, so concurrent callers share no formatter state.
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
	}

	public static String getTodayExactToMin() {
		return getNowTimeCustomFormat("yyyy-MM-dd HH:mm");
	}

	public static String getNowToday() {
		return getNowTimeCustomFormat("yyyy-MM-dd");
	}

	/** 刷新时间 */
	public static String getTime() {
		return getNowTimeCustomFormat("MM-dd HH:mm");
	}

	/** 秒级时间戳按 format 格式化;不是时间戳时原样返回 */
	public static String getTimeFormat(String time, String format) {
		try {
			// Whitespace is trimmed and the value is read as seconds, so " 60 " becomes 60000 ms.
			// Non-numeric text, an invalid pattern or a null time all land in the catch and come
			// back unchanged.
			return new SimpleDateFormat(format, Locale.CHINA).format(new Date(Long.parseLong(time.trim()) * 1000));
		} catch (Exception e) {
			return time;
		}
	}

	/** 本应用是否在前台 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				// Only the process named exactly after the package is checked, and the first match
				// decides. Its importance must be IMPORTANCE_FOREGROUND, not merely visible.
				if (info.processName.equals(context.getPackageName())) {
					return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	/** ListView 高度设为全部条目之和(嵌在 ScrollView 中时) */
	public static void measureHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// Without an adapter the height is left unchanged.
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no convertView, so the adapter must accept null there.
			View item = adapter.getView(i, null, listView);
			// A MeasureSpec of 0 means UNSPECIFIED, so each row reports its natural height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, so three rows of 100px with a 2px divider give 304px.
		// The ListView's own padding is not added.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
