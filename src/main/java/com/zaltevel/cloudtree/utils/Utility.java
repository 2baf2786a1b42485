package com.zaltevel.cloudtree.utils;

import android.widget.ListView;

public class Utility {

	/** 按全部子项设置 ListView 高度,使其在 ScrollView 中完整显示 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		Validate.measureHeight(listView);
	}
}
