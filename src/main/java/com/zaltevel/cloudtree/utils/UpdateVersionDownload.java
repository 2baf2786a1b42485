/*
 * Checks a remote endpoint for a newer app release and, when the reply carries a download URL,
 * shows a dialog offering the upgrade. All state lives in static fields. CkeckVersion stores the
 * context and the manual-check flag, its callback parses the reply into versionbean, UpdateDialog
 * binds the dialog views, and the shared click listener either installs an APK already on disk,
 * downloads it inside the dialog with FinalHttp, or hands the download to a service. Download
 * progress writes the expected size to preferences and sets the global CST.IS_DOWMLOAD flag, which
 * later dialogs read to show progress instead of the upgrade button. UpdateDialog and the listener
 * need versionbean to have been set by an earlier successful check.
 */
package com.zaltevel.cloudtree.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.CheckVersionBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.view.CustomButton;
import com.zaltevel.cloudtree.view.ModelDialog;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 
 * 
 * 检查新版本
 */
public class UpdateVersionDownload {
	
	/**
	 * Replaced by each check's callback and read by the dialog, the click handler and the download
	 * callbacks.
	 */
	private static CheckVersionBean versionbean;
	private static ModelDialog modeldialog ;
	private static TextView tv_version;
	private static Context mContext;
	private static TextView tv_update_content;
	private static Button customButton;
	private static ProgressBar progressBar;
	private static ImageView tv_cancel;
	private static CustomButton backgroundDownload;
	/**
	 * True for a user-started check: the "latest version" toast is shown, the dialog stays open on
	 * upgrade, and the download runs in the dialog instead of through the notification service.
	 */
	public static boolean isdismiss;
	
	/**
	 * 检测新版本
	 * @param context
	 * @param i  判断是是否主动刷新
	 */
	public static void CkeckVersion(final Context context,boolean i) {
		
		// Kept statically because the listener and download callbacks have no other context; later
		// code casts it to Activity.
		mContext = context;
		String version = "V2.2.2";
		isdismiss=i;
		WebServiceUtil wbs = new WebServiceUtil();
		wbs.loadingHint = "正在检测新版本";
		wbs.getJsonFormNet(context, null, "https://www.app-updates.example/api/about/release/v/" + version + "/type/1", i,new WebServiceUtil.HttpCallBack() {

			@Override
			public void callback(String result) {

				// A reply that parses to null ends the check with no message.
				versionbean = new JSONUtil<CheckVersionBean>().JsonStrToObject(result, CheckVersionBean.class);
				if (versionbean != null) {
					// An empty download_url means there is no newer release.
					if (!TextUtils.isEmpty(versionbean.download_url)) {
						UpdateDialog(context);

					} else {
						if (isdismiss) {
							ToActivity.showWarnToast((Activity) context, "已经是最新版本");
						}
					}

				}
			}
		});
		
	}
	/**
	 * 显示提示dialog
	 */
	public static void UpdateDialog(Context mContext) {

		// A new dialog is built on every call and replaces the previous static reference.
		modeldialog = new ModelDialog((Activity) mContext, R.layout.find_new_version_dialog, R.style.dialog_tran);

		modeldialog.setCancelable(true);
		modeldialog.setCanceledOnTouchOutside(false);

		LinearLayout ll = (LinearLayout) modeldialog.findViewById(R.id.lt_dialog);

		modeldialog.show();
		tv_version = (TextView) modeldialog.findViewById(R.id.tv_version);
		tv_cancel = (ImageView) modeldialog.findViewById(R.id.tv_cancel);
		tv_update_content = (TextView) modeldialog.findViewById(R.id.tv_update_content);
		customButton = (Button) modeldialog.findViewById(R.id.custom_button);
		customButton.setText("立即升级");
		backgroundDownload = (CustomButton) modeldialog.findViewById(R.id.background_download);
		progressBar = (ProgressBar) modeldialog.findViewById(R.id.download_progress);

		tv_cancel.setOnClickListener(mOnClickListener);
		customButton.setOnClickListener(mOnClickListener);
		backgroundDownload.setOnClickListener(mOnClickListener);

		tv_version.setText(versionbean.version);

		// Remark entries are split on ";\r\n", pieces equal to "\r\n" are dropped, and the rest
		// are joined with "\n"; for example "a;\r\nb" becomes "a\nb\n".
		String[] str = versionbean.remark.split(";\r\n");
		String UpdateInfo = "";
		for (int i = 0; i < str.length; i++) {
			if (str[i].equals("\r\n")) {
				continue;
			} else {
				UpdateInfo = UpdateInfo + str[i] + "\n";
			}
		}
		tv_update_content.setText(UpdateInfo);
		// Reopening the dialog while a download is running shows progress instead of the upgrade
		// button.
		initViewState();

	}

	private static void initViewState() {
		
		if (CST.IS_DOWMLOAD) {
			customButton.setVisibility(View.GONE);
			backgroundDownload.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			tv_cancel.setVisibility(View.GONE);
		} else {
			customButton.setVisibility(View.VISIBLE);
			backgroundDownload.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			tv_cancel.setVisibility(View.VISIBLE);
		}

	}

	static View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.custom_button:

				if (!isdismiss) {
					modeldialog.dismiss();
				}
				// Built the same way in the download target and its callbacks, so an earlier
				// download of this version is found here.
				File apkfile = new File(CST.UpdatePath + versionbean.version + "cloudtree" + ".apk");

				if (apkfile.exists()) {
					try {

						long apkSize = new SharePreferencesUser(mContext).getApkSize();
						long fileSize = FileUtils.getFileSize(apkfile);
						// The stored size is the total reported by the last onLoading. A shorter
						// file counts as partial and is deleted before downloading again; for
						// example, stored 10,000,000 and file 6,000,000 gives a delete and a new
						// download.
						if (fileSize < apkSize) {
							apkfile.delete();
							if (!isdismiss) {
								OpenLoadByNotification(versionbean.download_url,versionbean.version);
								
							} else {
								downloadNewApk();
							}

						} else {
							// A file at least the stored size is treated as complete: the
							// installer is launched and the dialog closed.
							Methods.APKopenFile(mContext, apkfile);
							modeldialog.dismiss();
						}

					} catch (Exception e) {
						e.printStackTrace();
						Validate.Toast(mContext, "安装包读取失败，请稍后重试");
					}

				} else {
					if (!isdismiss) {
						OpenLoadByNotification(versionbean.download_url,versionbean.version);
						
					} else {
						downloadNewApk();
					}
					
				}

				break;

			case R.id.tv_cancel:
				// When release is 1, closing clears the app-open preferences, re-enables message
				// notifications and finishes the activity instead of only dismissing.
				if (versionbean.release == 1) {
					UserApi.enableMsgNotification(true);
					SharePreferenceUtil notification = new SharePreferenceUtil(mContext);
					notification.getPreferences(CST.APPOPENINFO).edit().clear().commit();
					((Activity) mContext).finish();
					
				} else {
					modeldialog.dismiss();
				}

				break;
			case R.id.background_download:
				// Only hides the dialog; nothing here stops a running download.
				modeldialog.dismiss();
				
				break;

			default:
				break;
			}

		}
	};
	
	private static void downloadNewApk() {
		// 下载apk
		downloadNewVersion(versionbean.download_url);
		// Switches the views to the same download layout that initViewState shows when IS_DOWMLOAD
		// is set.
		customButton.setVisibility(View.GONE);
		tv_cancel.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		backgroundDownload.setVisibility(View.VISIBLE);
		tv_version.setText("下载中");
	}

	private static void downloadNewVersion(String apkUrl) {

		FinalHttp finalHttp = new FinalHttp();
		finalHttp.download(WebServiceUtil.serverUrl(apkUrl), CST.UpdatePath + versionbean.version + "cloudtree" + ".apk", false,
				new AjaxCallBack<File>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// On failure the flag is cleared, the message toasted, and a file shorter
						// than the stored size is deleted so it is not installed later.
						super.onFailure(t, errorNo, strMsg);
						CST.IS_DOWMLOAD = false;
						Validate.Toast(mContext, strMsg);
						File apkfile = new File(CST.UpdatePath + versionbean.version + "cloudtree" + ".apk");
						if (apkfile.exists()) {

							try {

								long apkSize = new SharePreferencesUser(mContext).getApkSize();
								long fileSize = FileUtils.getFileSize(apkfile);
								if (fileSize < apkSize) {
									apkfile.delete();
								} 
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
						// count is the total length; it is stored on every tick so later checks
						// can spot a partial file.
						new SharePreferencesUser(mContext).setApkSize(count);
						LogUtil.LogE("SettingActivity", "下载进度：" + current + "/" + count);
						CST.IS_DOWMLOAD = true;
						progressBar.setVisibility(View.VISIBLE);
						// Both sizes are narrowed to int for the bar.
						progressBar.setMax((int) count);
						progressBar.setProgress((int) current);

						// For example, 2,500,000 of 10,000,000 bytes shows 25%.
						tv_update_content.setText("下载进度：" + Math.round((float) current / (float) count * 100) + "%");

					}

					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						// The flag is cleared before the size check; a complete file is installed,
						// a short one is deleted.
						CST.IS_DOWMLOAD = false;
						File apkfile = new File(CST.UpdatePath + versionbean.version + "cloudtree" + ".apk");
						if (apkfile.exists()) {
							try {
								long apkSize = new SharePreferencesUser(mContext).getApkSize();
								long fileSize = FileUtils.getFileSize(apkfile);
								if (fileSize < apkSize) {
									apkfile.delete();

								} else {

									Methods.APKopenFile(mContext, apkfile);
									modeldialog.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}

					@Override
					public AjaxCallBack<File> progress(boolean progress, int rate) {
						return super.progress(progress, rate);
					}

				});
	}
	
	/**
	 * 创建根缓存目录
	 * 
	 * @param filePath
	 */
	public static void makeRootDirectory(String filePath) {
		// mkdir creates only the last path level, and any exception is ignored.
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {

		}
	}
	
	private static void OpenLoadByNotification(String Url,String version) {
		
		// The service gets the URL and version as extras and does its own download, so the dialog
		// shows no progress for it.
		Intent updateIntent =new Intent(mContext,DownAPKByNotification.class);
		updateIntent.putExtra("APK_URL", Url);
		updateIntent.putExtra("APK_VERSION", version);
        mContext.startService(updateIntent);
        Toast.makeText(mContext, "正在后台进行下载，稍后会自动安装", Toast.LENGTH_SHORT).show();
	}

}
