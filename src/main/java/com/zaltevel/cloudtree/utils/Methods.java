/*
 * Static helpers for navigation, dialog animation, installing an apk, reading assets, date
 * strings, extracting SMS codes, widening a drawer's swipe edge and building an image upload.
 */
package com.zaltevel.cloudtree.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.ImageItem;
import com.zaltevel.cloudtree.dialogeffects.BaseEffects;
import com.zaltevel.cloudtree.dialogeffects.Effectstype;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Methods {

	public static void startActivity(Activity activity, Class<?> clazz, boolean finishOld) {
		Intent intent = new Intent(activity, clazz);
		// If the target already runs in this task, CLEAR_TOP finishes every activity above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		if (finishOld) {
			activity.finish();
		}
	}

	/** 以 type 动画显示 view;duration 为 -1 时用默认时长 */
	public static void start(Effectstype type, View view, int duration) {
		BaseEffects animator = type.getAnimator();
		if (duration != -1) {
			// Any other value is used as an absolute value, so -300 and 300 give the same
			// duration.
			animator.setDuration(Math.abs(duration));
		}
		animator.start(view);
	}

	/** 打开安装 apk 文件 */
	public static void APKopenFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because callers include a Service, which has no task of its own to
		// start an activity in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/** 读取 assets 中的文本文件 */
	public static String AssetsRead(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// A read failure yields the empty string, not null.
			return "";
		}
	}

	/** 去掉金额开头多余的 0,如 "010" 为 "10","0.5" 不变 */
	public static String CutFirstZero(String money) {
		// The look-ahead requires a digit after the zeros. "010" loses one zero, "0.5" keeps its
		// zero because a dot follows, and "000" becomes "0".
		return money.replaceFirst("^0+(?=\\d)", "");
	}

	/** date1 是否晚于 date2(yyyy-MM-dd) */
	public static boolean DateCompare(String date1, String date2) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			// after is strict, so equal dates give false; unparsable input also gives false.
			return format.parse(date1).after(format.parse(date2));
		} catch (ParseException e) {
			return false;
		}
	}

	public static DisplayImageOptions SetImageOptions() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_head)
				.showImageOnFail(R.drawable.ic_default_head).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static String getCurrentTime(String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
	}

	/** yyyy-MM-dd 字符串转 Date */
	public static Date getDateTime(String date) throws ParseException {
		// Unlike DateCompare, a bad string throws ParseException to the caller.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
	}

	/** Date 转 yyyy-MM-dd */
	public static String getTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/** 从短信内容中取出 4~6 位验证码 */
	public static String getDynamicPassword(String str) {
		// The look-arounds reject digits inside longer numbers: "code 123456" gives "123456",
		// while "1234567" matches nothing and gives "". Null text is treated as empty.
		Matcher m = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(str == null ? "" : str);
		return m.find() ? m.group() : "";
	}

	/** 加大抽屉左侧可拖出的边缘宽度为屏幕宽度的 percent */
	public static void setDrawerLeftEdgeSize(Activity activity, DrawerLayout drawerLayout, float percent) {
		try {
			// mLeftDragger and mEdgeSize are private support-library fields reached by reflection.
			// If they are absent, the exception is printed and the drawer keeps its default edge.
			Field draggerField = DrawerLayout.class.getDeclaredField("mLeftDragger");
			draggerField.setAccessible(true);
			ViewDragHelper dragger = (ViewDragHelper) draggerField.get(drawerLayout);
			Field edgeField = ViewDragHelper.class.getDeclaredField("mEdgeSize");
			edgeField.setAccessible(true);
			int edge = edgeField.getInt(dragger);
			int width = MeasureUtil.getScreenWidth(activity);
			// Never narrows the edge: a screen 1080 px wide at 0.3 gives 324 px, which is used
			// only if larger than the current edge.
			edgeField.setInt(dragger, Math.max(edge, (int) (width * percent)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 同步上传:表单字段加 images 中的图片(字段名 fileKey),返回服务端 JSON,失败为 null */
	public static String upload(Map<String, String> map, List<ImageItem> images, String url, String fileKey) {
		List<String[]> files = new ArrayList<String[]>();
		if (images != null) {
			for (ImageItem item : images) {
				// Every image is sent under the same field name fileKey, paired with its local
				// path; with null images only the form fields are sent.
				files.add(new String[] { fileKey, item.imagePath });
			}
		}
		return WebServiceUtil.multipart(map, files, url);
	}
}
