// Stand-in for afinal's net.tsz.afinal.FinalHttp (afinal is not served by the registry): downloads a
// URL to a file on its own thread, reporting progress, success or failure on the main thread.
// A failure gives the HTTP status as errorNo (0 when no answer came).
package net.tsz.afinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class FinalHttp {
	private Handler handler = new Handler(Looper.getMainLooper());

	/** isResume is accepted as afinal has it; every download here starts the file afresh. */
	public void download(final String url, final String target, boolean isResume, final AjaxCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					status = conn.getResponseCode();
					if (status >= 300) {
						fail(null, status, status + " " + conn.getResponseMessage());
						conn.disconnect();
						return;
					}
					long count = conn.getContentLength();
					long current = 0;
					long last = 0;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(target);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							current += n;
							long now = SystemClock.uptimeMillis();
							if (callBack.isProgress() && now - last >= callBack.getRate()) {
								last = now;
								loading(count, current);
							}
						}
					} finally {
						out.close();
						in.close();
						conn.disconnect();
					}
					loading(count, current);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new File(target));
						}
					});
				} catch (IOException e) {
					fail(e, status, e.getMessage());
				}
			}

			private void loading(final long count, final long current) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(count, current);
					}
				});
			}

			private void fail(final Throwable t, final int errorNo, final String strMsg) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(t, errorNo, strMsg);
					}
				});
			}
		}).start();
	}
}
