/*
 * Pages of face grids reuse MyPagerAdapter unchanged, adding and removing each page view as the
 * pager asks.
 */
package com.zaltevel.cloudtree.adapter;

import android.view.View;

import java.util.List;

/**
 * 以一组View为页面的ViewPager适配器(表情页)，与引导页的 MyPagerAdapter 相同
 */
public class FaceVPAdapter extends MyPagerAdapter {

	public FaceVPAdapter(List<View> listViews) {
		super(listViews);
	}
}
