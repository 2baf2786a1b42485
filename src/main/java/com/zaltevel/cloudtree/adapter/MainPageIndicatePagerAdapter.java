/*
 * Wraps a fixed list of ImageViews as an endless pager that cycles through them in order.
 */
package com.zaltevel.cloudtree.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页轮播图适配器: 页数不限, 第position页显示第position % 图片数张图, 以便一直向后轮播
 */
public class MainPageIndicatePagerAdapter extends PagerAdapter {

	private List<ImageView> mImageList;

	public MainPageIndicatePagerAdapter(List<ImageView> imageList) {
		mImageList = imageList;
	}

	@Override
	public int getCount() {
		// An empty list reports no pages, which also keeps instantiateItem from taking a modulo by
		// zero.
		return mImageList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With three images, page 7 shows image 7 % 3 = 1 and page 9 shows image 0.
		ImageView view = mImageList.get(position % mImageList.size());
		// 图片少时同一张图会被相邻的页重复使用, 先从原来的位置移出
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 图片可能已被别的页使用, 不在这里移出
	}
}
