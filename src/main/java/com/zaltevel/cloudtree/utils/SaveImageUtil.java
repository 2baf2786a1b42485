/*
 * Saves images as dir/name.JPEG. One entry downloads an image on a background thread and passes
 * the decoded bitmap to the writer, which compresses it at full JPEG quality. Failures are only
 * logged or printed and are never reported to the caller.
 */
package com.zaltevel.cloudtree.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片保存到本地:dir + name + ".JPEG"。
 */
public class SaveImageUtil {

	/** 后台下载 url 的图片保存为 dir/name.JPEG */
	public static void SaveImagefromNet(final String url, final String name, final String dir) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Returns at once; the caller gets no signal when the file has been written or the
		// download has failed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The address goes through serverUrl, so the cloudtree.server redirect applies
					// here too.
					HttpURLConnection conn = (HttpURLConnection) new URL(WebServiceUtil.serverUrl(url)).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					InputStream in = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					// decodeStream yields null when the response is not a decodable image, and
					// then nothing is written.
					if (bitmap != null) {
						saveBitmap(dir, bitmap, name);
					}
				} catch (Exception e) {
					LogUtil.LogE("SaveImageUtil", url + " : " + e);
				}
			}
		}).start();
	}

	public static void saveBitmap(String dir, Bitmap bitmap, String name) {
		try {
			File file = new File(dir, name + ".JPEG");
			// Creates the directory chain when it is absent. An existing file with the same name
			// is overwritten.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
