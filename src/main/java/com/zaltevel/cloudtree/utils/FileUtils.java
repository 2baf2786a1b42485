/*
 * File helpers for installing the bundled area database, creating directories, measuring files and
 * directory trees, and writing bitmaps as JPEG files under MyApplication.SD_DIR_IMG.
 */
package com.zaltevel.cloudtree.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltevel.cloudtree.push.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileUtils {

	/** 地区数据库(assets/area.db),citypick 与找咨询师的地区筛选通过 FinalDb 读取 */
	public static final String AREA_DB = "area.db";

	/** 首次启动时把 assets 中的地区数据库装到应用的数据库目录 */
	public static void imporDatabase(Context context) {
		File db = context.getDatabasePath(AREA_DB);
		// Copies only when no file exists, so a later asset version never replaces an installed
		// copy.
		if (db.exists()) {
			return;
		}
		try {
			db.getParentFile().mkdirs();
			InputStream in = context.getAssets().open(AREA_DB);
			OutputStream out = new FileOutputStream(db);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A partial copy is removed so the next launch retries instead of opening a truncated
			// database.
			db.delete();
		}
	}

	public static File createSDDir(String dirName) throws IOException {
		File dir = new File(dirName);
		// An existing path is returned as is; mkdirs also creates any missing parents.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dirName);
		}
		return dir;
	}

	public static boolean fileIsExists(String path) {
		return path != null && new File(path).exists();
	}

	public static long getFileSize(File file) {
		return file.exists() ? file.length() : 0;
	}

	/** 文件或目录(含子目录)的大小,带单位,如 "12.35MB" */
	public static String getAutoFileOrFilesSize(String path) {
		double size = getTotalSize(new File(path));
		String[] units = { "B", "KB", "MB", "GB" };
		int i = 0;
		// Divides by 1024 until the value is below 1024 or the unit reaches GB: 12,950,000 bytes
		// gives 12.35 and "MB". Larger totals stay in GB.
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		return new DecimalFormat("0.##").format(size) + units[i];
	}

	private static long getTotalSize(File file) {
		File[] children = file.listFiles();
		// listFiles is null for a plain file, so a file counts its own length and an empty
		// directory counts 0.
		if (children == null) {
			return getFileSize(file);
		}
		long size = 0;
		for (File child : children) {
			size += getTotalSize(child);
		}
		return size;
	}

	/** 保存为 MyApplication.SD_DIR_IMG 下的 fileName.JPEG,返回路径;失败时返回 null */
	public static String saveBitmap(Bitmap bitmap, String fileName) {
		File file = new File(MyApplication.SD_DIR_IMG, fileName + ".JPEG");
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// The partial file is removed, and null signals the failure.
			file.delete();
			return null;
		}
		return file.getAbsolutePath();
	}

	/** 压缩图片(长边不超过 1280,JPEG 质量 80)后返回新文件路径;失败时返回原路径 */
	public static String compressImg(String path) {
		if (path == null || !new File(path).isFile()) {
			return path; // nothing chosen (""): nothing to compress
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode reads the dimensions without allocating pixels. If it fails, size
		// is not positive, the loop is skipped and the full decode below returns null.
		BitmapFactory.decodeFile(path, options);
		int size = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// Doubles the sample size until the long side fits: 4000 px gives 4000, then 2000, then
		// 1000, so inSampleSize ends at 4.
		while (size / options.inSampleSize > 1280) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		// A timestamped name gives each call its own file and leaves the original untouched.
		File file = new File(MyApplication.SD_DIR_IMG, "c_" + System.currentTimeMillis() + ".JPEG");
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		}
	}
}
