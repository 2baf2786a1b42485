/*
 * Stores and reads JSON strings by key in the CST.CACHEDATA preferences file through
 * SharePreferenceUtil.
 */
package com.zaltevel.cloudtree.utils;

import android.content.Context;

import com.zaltevel.cloudtree.untils.cst.CST;

/**
 * 列表数据的本地缓存(存在 CST.CACHEDATA 偏好文件中,退出登录时清除)。
 */
public class CacheDataManage {
	private SharePreferenceUtil mUtil;

	public CacheDataManage(Context context) {
		mUtil = new SharePreferenceUtil(context);
	}

	public void CacheData(String json, String key) {
		mUtil.setPreferences(CST.CACHEDATA, key, json);
	}

	public String getCacheData(String key) {
		// A key that was never cached yields the empty string rather than null.
		return mUtil.getPreferences(CST.CACHEDATA).getString(key, "");
	}
}
