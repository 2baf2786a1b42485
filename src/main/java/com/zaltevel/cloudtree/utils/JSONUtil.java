package com.zaltevel.cloudtree.utils;

import com.google.gson.Gson;

/**
 * JSON 字符串转为公有字段的 bean(字段名即 JSON 的键)。
 */
public class JSONUtil<T> {

	/** 转换失败或 json 为空时返回 null */
	public static <E> E JsonStrToObject(String json, Class<E> cls) {
		if (json == null) {
			return null;
		}
		try {
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			LogUtil.LogE("JSONUtil", cls.getSimpleName() + " : " + e);
			return null;
		}
	}
}
