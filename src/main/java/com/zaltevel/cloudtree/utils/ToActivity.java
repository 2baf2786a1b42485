/*
 * Helpers for moving between activities and showing centred custom toasts. startActivity launches
 * at once, while the withStartToast overloads first show the success toast, then start the target
 * from a new thread after 2 seconds, optionally finishing the caller. isFirst and
 * updateFirstSingal keep a first-launch flag per version name in the CST.IS_FIRST_TIME
 * preferences.
 */
package com.zaltevel.cloudtree.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.untils.cst.CST;

public class ToActivity {

	public static void startActivity(Activity activity, Class<?> clazz,
			Boolean tfFinishOld) {

		Intent mIntent = new Intent(activity, clazz);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target in the task to the
		// front and finishes the activities above it.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(mIntent);
		// tfFinishOld is a boxed Boolean, so null throws NullPointerException here, after the new
		// activity has already been started.
		if (tfFinishOld) {
			activity.finish();
		}
	}

	public static void withStartToast(final Activity activity,
			String toastText, final Class<?> clazz, final Boolean tfFinishOld) {
		showWarnToast(activity, toastText);
		Thread timer = new Thread() {
			public void run() {
				try {
					// The 2000 ms wait lets the short toast show before leaving; the launch then
					// runs on this background thread, and any exception, including a null
					// tfFinishOld, is only printed.
					sleep(2000);
					Intent intent = new Intent();
					intent.setClass(activity, clazz);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					if (tfFinishOld) {
						activity.finish();
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		};
		timer.start();
	}

	public static void withStartToast(final Activity activity,
			final Intent intent, String toastText, final Class<?> clazz,
			final Boolean tfFinishOld) {
		showWarnToast(activity, toastText);
		Thread timer = new Thread() {
			public void run() {
				try {
					sleep(2000);
					// The caller's intent is started as given; no flags are added here.
					activity.startActivity(intent);
					if (tfFinishOld) {
						activity.finish();
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		};
		timer.start();
	}

	public static void showWarnToast(Activity activity, String toastText) {
		// Both toasts inflate dialog_loading and differ only in the icon: ic_do_success here,
		// ic_no_net in showErrorToast.
		View convertView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_loading, null);
		ImageView mImageView = (ImageView) convertView
				.findViewById(R.id.img_loading);
		mImageView.setImageResource(R.drawable.ic_do_success);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_loading_hint);
		tv.setText(toastText);
		Toast toast = new Toast(activity);
		toast.setView(convertView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showErrorToast(Activity activity, String toastText) {
		View convertView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_loading, null);
		ImageView mImageView = (ImageView) convertView
				.findViewById(R.id.img_loading);
		mImageView.setImageResource(R.drawable.ic_no_net);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_loading_hint);
		tv.setText(toastText);
		Toast toast = new Toast(activity);
		toast.setView(convertView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static boolean isFirst(Context context) {
		// The key is the app's version name string, so each new version name reads true until
		// updateFirstSingal stores false for it.
		boolean isFirst = new SharePreferenceUtil(context).getPreferences(
				CST.IS_FIRST_TIME).getBoolean(
				context.getResources().getString(R.string.app_version_name),
				true);

		return isFirst;
	}

	public static void updateFirstSingal(Context context) {
		new SharePreferenceUtil(context).setPreferences(CST.IS_FIRST_TIME,
				context.getResources().getString(R.string.app_version_name),
				false);
	}

}
