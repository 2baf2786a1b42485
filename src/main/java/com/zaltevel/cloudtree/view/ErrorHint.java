/*
 * Shows and hides an error panel built from the views lt_error_hint, img_error_hint and
 * tv_error_hint, and shows short centered toasts. Both showErrorHint overloads pick an image from
 * the numeric error type through getErrorDrawable, set the message, then make the container
 * visible. One overload searches the whole activity and the other searches a given view. The
 * searched layout must contain all three ids, since findViewById returns null otherwise and the
 * casts and calls that follow would throw.
 */
package com.zaltevel.cloudtree.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevel.cloudtree.R;

public class ErrorHint {
	/**
	 * 全屏错误提示
	 */
	public static void showErrorHint(Activity activity, int errorType,
			String errorMsg) {
		ImageView imgError = (ImageView) activity
				.findViewById(R.id.img_error_hint);
		TextView tvError = (TextView) activity.findViewById(R.id.tv_error_hint);
		LinearLayout ltError = (LinearLayout) activity
				.findViewById(R.id.lt_error_hint);
		imgError.setImageDrawable(getErrorDrawable(activity, errorType));
		tvError.setText(errorMsg);
		ltError.setVisibility(View.VISIBLE);
	}

	/**
	 * 局部错误提示
	 */
	public static void showErrorHint(Activity activity, View view,
			int errorType, String errorMsg) {
		// Only the subtree of view is searched; activity is used only to reach resources for the
		// image.
		ImageView imgError = (ImageView) view.findViewById(R.id.img_error_hint);
		TextView tvError = (TextView) view.findViewById(R.id.tv_error_hint);
		LinearLayout ltError = (LinearLayout) view
				.findViewById(R.id.lt_error_hint);
		imgError.setImageDrawable(getErrorDrawable(activity, errorType));
		tvError.setText(errorMsg);
		ltError.setVisibility(View.VISIBLE);
	}

	public static void dismissErrorHint(Activity activity) {
		LinearLayout ltError = (LinearLayout) activity
				.findViewById(R.id.lt_error_hint);
		// Only the panel found from the activity's content is hidden, so one shown inside a
		// separate view must be hidden by the caller.
		ltError.setVisibility(View.GONE);
	}

	// 0: no data, 1: no network, 2: wrong
	private static Drawable getErrorDrawable(Context activity, int errorType) {
		// ic_no_data is the fallback, so any code other than 1 or 2 (for example 5 or -1) shows
		// the no-data image.
		Drawable drawable = activity.getResources().getDrawable(
				R.drawable.ic_no_data);
		switch (errorType) {
		case 0:
			drawable = activity.getResources().getDrawable(
					R.drawable.ic_no_data);
			break;
		case 1:
			drawable = activity.getResources().getDrawable(
					R.drawable.ic_no_net);
			break;
		case 2:
			drawable = activity.getResources().getDrawable(R.drawable.ic_wrong);
			break;
		default:
			break;
		}
		return drawable;
	}

	public static void showWarnToast(Context activity, String hint,
			int resouceID) {
		// The dialog_loading layout is reused as the toast's content, with its image replaced by
		// resouceID and its text by hint.
		View convertView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_loading, null);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.img_loading);
		imageView.setImageResource(resouceID);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_loading_hint);
		tv.setText(hint);
		Toast toast = new Toast(activity);
		toast.setView(convertView);
		// 设置toast显示的位置
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
