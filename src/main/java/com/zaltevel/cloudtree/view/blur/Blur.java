package com.zaltevel.cloudtree.view.blur;

import android.content.Context;

/**
 * 图片模糊处理工具, 持有所在界面的Context
 */
public class Blur {

	private Context mContext;

	public Blur(Context context) {
		mContext = context;
	}
}
