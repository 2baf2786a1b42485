/*
 * Builds display text for posts and trims text before publishing. getWeiboContent takes the
 * spannable from PublishTopicString and replaces each non-image DynamicDrawableSpan with green
 * foreground colour over the same range, leaving emoji image spans in place.
 */
package com.zaltevel.cloudtree.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

public class StringUtils {

	/** 显示带 #话题# 与 [表情] 的内容 */
	public static CharSequence getWeiboContent(Context context, TextView tv, String source, int topicId) {
		// A null source yields an empty string rather than a spannable.
		if (source == null) {
			return "";
		}
		SpannableString ss = PublishTopicString.getTopicString(context, tv, source, topicId);
		// 话题在输入框中是一张图片; 显示时与正文同样大小, 只换成绿色文字(表情仍是图片)
		for (DynamicDrawableSpan topic : ss.getSpans(0, ss.length(), DynamicDrawableSpan.class)) {
			if (topic instanceof ImageSpan) {
				continue;
			}
			// The span's bounds are read while it is still attached, because after removeSpan they
			// would come back as -1. This is why the colour span is added before the topic span is
			// removed.
			ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(com.zaltevel.cloudtree.R.color.green_text)),
					ss.getSpanStart(topic), ss.getSpanEnd(topic), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.removeSpan(topic);
		}
		return ss;
	}

	/** 输入框中要发表的内容(去掉首尾空白) */
	public static String getContent(Context context, String content, EditText editText) {
		// Null gives an empty string; otherwise leading and trailing whitespace is removed, so "
		// hi \n" becomes "hi".
		return content == null ? "" : content.trim();
	}
}
