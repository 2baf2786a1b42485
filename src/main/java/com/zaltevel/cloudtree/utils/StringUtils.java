package com.zaltevel.cloudtree.utils;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

public class StringUtils {

	/** 显示带 #话题# 与 [表情] 的内容 */
	public static CharSequence getWeiboContent(Context context, TextView tv, String source, int topicId) {
		if (source == null) {
			return "";
		}
		return PublishTopicString.getTopicString(context, tv, source, topicId);
	}

	/** 输入框中要发表的内容(去掉首尾空白) */
	public static String getContent(Context context, String content, EditText editText) {
		return content == null ? "" : content.trim();
	}
}
