/*
 * Binds FindModel entries to rows that show a rounded image, a title and a brief text. getView
 * inflates each row once and caches its child views in a ViewHolder stored as the row's tag, then
 * fills them on every bind. A tap anywhere on a row goes to the caller's listener, with the row's
 * position stored under R.id.Position.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.FindFragmentModel;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class FindFragmentAdapter extends BaseAdapter {
	private DisplayImageOptions options;
	private List<FindFragmentModel.FindModel> mList;
	private Context mContext;
	private View.OnClickListener mOnClickListener;

	public FindFragmentAdapter(Context context, List<FindFragmentModel.FindModel> mList,
			View.OnClickListener onclickListener) {
		this.mList = mList;
		this.mContext = context;
		this.mOnClickListener = onclickListener;
		options = PickerlImageLoadTool
				.getDisplayImageOptions(R.drawable.ic_default_bg);
	}

	@Override
	public int getCount() {
		// A null list reports no rows, so getView is never reached for it.
		return (mList == null) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the model; the click tag carries the same index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The model is read before recycling so the same entry feeds the image, brief and title
		// below.
		FindFragmentModel.FindModel findModel = mList.get(position);
		ViewHolder mViewHolder;
		RoundedImageView img_find;
		TextView tv_find_title, tv_find_content;
		RelativeLayout rlt_find;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_find_item, null);
			img_find = (RoundedImageView) convertView
					.findViewById(R.id.img_find);
			tv_find_title = (TextView) convertView
					.findViewById(R.id.tv_find_title);
			tv_find_content = (TextView) convertView
					.findViewById(R.id.tv_find_content);
			rlt_find = (RelativeLayout) convertView.findViewById(R.id.rlt_find);

			mViewHolder.vImg_find = img_find;
			mViewHolder.vTv_find_content = tv_find_content;
			mViewHolder.vTv_find_title = tv_find_title;
			mViewHolder.vRlt_find = rlt_find;
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Loads the picture through the image loader, with the default background as placeholder,
		// into either a new or a recycled image view.
		PickerlImageLoadTool.disPlayImageView(findModel.pic,
				mViewHolder.vImg_find, options);
		mViewHolder.vTv_find_content.setText(mList.get(position).brief);
		mViewHolder.vTv_find_title.setText(mList.get(position).name);
		// The position tag is rewritten on every bind so a recycled row reports its current index,
		// not the one it was first created for.
		mViewHolder.vRlt_find.setTag(R.id.Position, position);
		mViewHolder.vRlt_find.setOnClickListener(mOnClickListener);
		return convertView;
	}

	private class ViewHolder {
		private RoundedImageView vImg_find;
		private TextView vTv_find_title, vTv_find_content;
		private RelativeLayout vRlt_find;
	}

}
