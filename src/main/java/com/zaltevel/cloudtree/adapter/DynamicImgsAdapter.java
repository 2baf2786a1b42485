/*
 * Shows each selected ImageItem of a shared list as one cropped thumbnail cell in a GridView,
 * reusing the recycled ImageView when one is passed in.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaltevel.cloudtree.bean.ImageItem;

import java.util.List;

/**
 * 发布动态时已选图片的GridView适配器, 每格一张正方形缩略图
 */
public class DynamicImgsAdapter extends BaseAdapter {

	private Context mContext;
	private List<ImageItem> mList;

	public DynamicImgsAdapter(Context context, List<ImageItem> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the grid shows no cells.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Height is the grid's column width when the parent is a GridView with a measured
			// column, which makes the cell square; otherwise it is 80dp. It is set only when the
			// view is first created, so a recycled cell keeps its first height.
			int size = parent instanceof GridView && ((GridView) parent).getColumnWidth() > 0 ? ((GridView) parent)
					.getColumnWidth() : (int) (80 * mContext.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		}
		image.setImageBitmap(mList.get(position).getBitmap());
		return image;
	}
}
