/*
 * Downloads an apk on a worker thread inside a Service while updating an ongoing notification.
 * Back on the main thread, it then either opens the installer or deletes the partial file and
 * shows a toast. The file path is built from CST.UpdatePath, the APK_VERSION extra and a fixed
 * suffix. The service stops itself when done.
 */
package com.zaltevel.cloudtree.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.untils.cst.CST;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本 apk(extras "APK_URL"、"APK_VERSION"),通知栏显示进度,完成后打开安装。
 */
public class DownAPKByNotification extends Service {
	private static final int NOTIFY_ID = 0x2001;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// There is nothing to download without an intent. START_NOT_STICKY keeps the system from
		// restarting the service after it is killed.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		final String url = intent.getStringExtra("APK_URL");
		final File apk = new File(CST.UpdatePath + intent.getStringExtra("APK_VERSION") + "cloudtree" + ".apk");
		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle("正在下载新版本").setOngoing(true);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					apk.getParentFile().mkdirs();
					conn = (HttpURLConnection) new URL(WebServiceUtil.serverUrl(url)).openConnection();
					conn.setConnectTimeout(15000);
					// getContentLength is -1 when the server sends no length, and the progress bar
					// then becomes indeterminate.
					long total = conn.getContentLength();
					in = conn.getInputStream();
					out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					long done = 0;
					int n, lastPercent = -1;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						// done * 100 is computed as a long, so large files cannot overflow:
						// 500,000 of 2,000,000 bytes gives 25.
						int percent = total > 0 ? (int) (done * 100 / total) : 0;
						// Notifying only when the percentage changes caps updates at 101, instead
						// of one per 8 KB read.
						if (percent != lastPercent) {
							lastPercent = percent;
							builder.setProgress(100, percent, total <= 0).setContentText(percent + "%");
							manager.notify(NOTIFY_ID, builder.build());
						}
					}
					// Closing inside the try means a failed flush counts as a failed download; the
					// second close in finally is harmless.
					out.close();
					ok = true;
				} catch (Exception e) {
					LogUtil.LogE("DownAPKByNotification", url + " : " + e);
				} finally {
					closeQuietly(out);
					closeQuietly(in);
					if (conn != null) {
						conn.disconnect();
					}
				}
				final boolean success = ok;
				// The result goes back through a main-looper Handler, so the toast and the
				// installer launch run on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						manager.cancel(NOTIFY_ID);
						if (success) {
							Methods.APKopenFile(DownAPKByNotification.this, apk);
						} else {
							apk.delete();
							Validate.Toast(DownAPKByNotification.this, "新版本下载失败");
						}
						stopSelf();
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}
}
