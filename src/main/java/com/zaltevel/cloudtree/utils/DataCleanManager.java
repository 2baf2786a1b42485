/*
 * Deletes the contents of a directory tree, and removes app databases by name.
 */
package com.zaltevel.cloudtree.utils;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

	/** 删除目录 filePath 下的全部文件 */
	public static void cleanCustomCache(String filePath) {
		deleteFiles(new File(filePath));
	}

	public static void cleanDatabaseByName(Context context, String dbName) {
		context.deleteDatabase(dbName);
	}

	/**
	 * Children are deleted before their directory because File.delete fails on a non-empty
	 * directory; the starting directory itself is kept. listFiles gives null for a missing path or
	 * a plain file, which ends the recursion.
	 */
	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFiles(file);
			}
			file.delete();
		}
	}
}
