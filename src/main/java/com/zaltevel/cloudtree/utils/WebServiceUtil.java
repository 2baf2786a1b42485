/*
 * Sends form-encoded or multipart POST requests and returns the response body as text, or null on
 * failure. getJsonFormNet runs post on a new thread and hands the result back on the main thread,
 * optionally behind a loading dialog; upload and multipart run on the calling thread. Both paths
 * go through open, which applies the serverUrl redirect and percent-encodes the address, and then
 * through read, which accepts only HTTP 200. SaveImageUtil and AudioPlayer use the same serverUrl
 * rewrite.
 */
package com.zaltevel.cloudtree.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网络请求:表单方式 POST 到服务端,返回 JSON 字符串。
 * 设置了系统属性 cloudtree.server(如 http://127.0.0.1:8080)时,请求发往该根地址加原 URL 的路径和参数。
 */
public class WebServiceUtil {

	/** 加载对话框上的提示文字 */
	public String loadingHint = "正在加载...";

	/**
	 * Receives the body text, or null when the request failed or the server answered with a status
	 * other than 200.
	 */
	public interface HttpCallBack {
		void callback(String json);
	}

	/** 打开服务端的地址:有 cloudtree.server 时换成它的根地址,保留路径和参数 */
	public static String serverUrl(String url) {
		String root = System.getProperty("cloudtree.server");
		// Without the property, or for a null url, the address is used unchanged.
		if (TextUtils.isEmpty(root) || url == null) {
			return url;
		}
		try {
			return root.replaceAll("/+$", "") + new URL(url).getFile();
		} catch (Exception e) {
			return url;
		}
	}

	public static boolean isOnLine(Context context) {
		// Delegates to NetWorkManager.
		return NetWorkManager.isOnLine(context);
	}

	/** 后台线程请求,在主线程把结果(失败时为 null)交给 callBack */
	public void getJsonFormNet(Context context, final Map<String, String> map, final String url,
			boolean showLoading, final HttpCallBack callBack) {
		// The dialog is built and shown on the calling thread before the request starts.
		final Dialog dialog = showLoading ? Validate.createLoadingDialog(context, loadingHint) : null;
		if (dialog != null) {
			dialog.show();
		}
		// The handler is bound to the main looper, so dismissal and the callback run on the main
		// thread whichever thread made the call.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String json = post(map, url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							// dismiss may throw if the dialog's window has gone in the meantime;
							// the callback still runs.
							try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// A null callBack is allowed: the request still runs and its result is
						// dropped.
						if (callBack != null) {
							callBack.callback(json);
						}
					}
				});
			}
		}).start();
	}

	/** 同步表单 POST,失败返回 null */
	private static String post(Map<String, String> map, String url) {
		try {
			StringBuilder body = new StringBuilder();
			if (map != null) {
				for (Map.Entry<String, String> e : map.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					// Keys and values are URL-encoded as UTF-8, and a null value is sent as empty.
					// {"q":"a b","p":null} gives "q=a+b&p=", in the map's iteration order.
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection conn = open(url);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			// Exceptions from encoding, connecting or reading are logged with the url and turned
			// into null. A non-200 reply returns null from read without a log entry.
			LogUtil.LogE("WebServiceUtil", url + " : " + e);
			return null;
		}
	}

	/** 同步上传:表单字段、图片(字段 pic[])和语音(字段 voice),失败返回 null */
	public static String upload(Map<String, String> map, List<String> imgs, String audioPath, String url) {
		// Blocks on network I/O, so it belongs off the main thread.
		List<String[]> files = new ArrayList<String[]>();
		if (imgs != null) {
			// Paths that are empty or that do not name an existing file are skipped; the rest keep
			// their list order.
			for (String img : imgs) {
				if (!TextUtils.isEmpty(img) && new File(img).isFile()) { // "" stands for no picture
					files.add(new String[] { "pic[]", img });
				}
			}
		}
		// The audio path is not checked on disk. A missing file makes FileInputStream throw, and
		// the whole upload then returns null.
		if (!TextUtils.isEmpty(audioPath)) {
			files.add(new String[] { "voice", audioPath });
		}
		return multipart(map, files, url);
	}

	/** multipart/form-data POST;files 每项为 {字段名, 文件路径} */
	static String multipart(Map<String, String> map, List<String[]> files, String url) {
		// The boundary is made unique per request from the current time.
		String boundary = "----CloudTree" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (map != null) {
				for (Map.Entry<String, String> e : map.entrySet()) {
					// Each text field becomes its own part, with the value written as UTF-8 bytes.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
				}
			}
			// Images come before the voice part, in the order upload added them.
			for (String[] f : files) {
				File file = new File(f[1]);
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
						+ "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					// File contents are copied in 8 KB chunks rather than loaded whole.
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				// CRLF ends each file part before the next boundary line.
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The final boundary carries the trailing "--" that ends the body.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			LogUtil.LogE("WebServiceUtil", url + " : " + e);
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		// Characters outside ASCII (a keyword in the path) are sent UTF-8 percent-encoded, as Android's client does.
		StringBuilder u = new StringBuilder();
		// Walks code points, so characters outside the BMP are encoded whole. Printable ASCII
		// passes through, while space, control characters and everything above 126 become %XX
		// bytes: "é" becomes "%C3%A9" and a space becomes "%20". A '%' already in the url is kept,
		// so pre-encoded addresses are not encoded twice.
		for (int c : serverUrl(url).codePoints().toArray()) {
			if (c > ' ' && c < 127) u.append((char) c);
			else for (byte b : new String(Character.toChars(c)).getBytes("UTF-8")) u.append(String.format("%%%02X", b & 0xff));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(u.toString()).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		// Output is enabled before the body is written, and the method is set to POST explicitly.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		// Any status other than 200, including other 2xx codes, yields null, and the body is not
		// read.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		// The body is decoded as UTF-8 whatever charset the server declares.
		return bos.toString("UTF-8");
	}
}
