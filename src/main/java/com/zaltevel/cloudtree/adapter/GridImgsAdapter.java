/*
 * Shows the image urls of a post in a GridView, one cropped cell each, loaded through
 * PickerlImageLoadTool with ic_default_bg_s as the placeholder drawable. Each cell carries the
 * whole url list and its own index as tags and shares one click listener, so the listener can tell
 * which image of which list was tapped.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 动态/求助中图片的GridView适配器: 每格一张图(id iv_image), 点击时交给listener, 
 * 图上带有全部图片地址(tag Picture_url)和所点的位置(tag Position)
 */
public class GridImgsAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList;
	private View.OnClickListener mOnClickListener;
	private DisplayImageOptions options;

	public GridImgsAdapter(Context context, List<String> list, View.OnClickListener onClickListener) {
		mContext = context;
		mList = list;
		mOnClickListener = onClickListener;
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_bg_s);
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid.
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
			image.setId(R.id.iv_image);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Cells are square when the parent GridView has a measured column width, and 90dp tall
			// otherwise. The height is set only when the view is created.
			int size = parent instanceof GridView && ((GridView) parent).getColumnWidth() > 0 ? ((GridView) parent)
					.getColumnWidth() : (int) (90 * mContext.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		}
		PickerlImageLoadTool.disPlayImageView(mList.get(position), image, options);
		// Tags and the listener are set on every call, because a recycled view still holds the
		// previous position's values.
		image.setTag(R.id.Picture_url, mList);
		image.setTag(R.id.Position, position);
		image.setOnClickListener(mOnClickListener);
		return image;
	}
}
