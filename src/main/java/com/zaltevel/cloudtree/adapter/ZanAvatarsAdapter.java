/*
 * Shows round avatar images from a list and shares one caller-supplied click listener across all
 * images. Each bound image carries its entry's ucode and type as view tags, so the listener can
 * tell entries apart. addData swaps the list contents in place and refreshes the view.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.CommunityListBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ZanAvatarsAdapter extends BaseAdapter {

	private List<CommunityListBean.Avatars_list> mList;
	private Context context;
	private DisplayImageOptions options;
	private View.OnClickListener mOnClickListener;

	public ZanAvatarsAdapter(Context context,
			List<CommunityListBean.Avatars_list> mList,
			View.OnClickListener onClickListener) {
		this.context = context;
		this.mList = mList;
		this.mOnClickListener = onClickListener;
		// Built once from ic_default_head and reused for every row that loads an avatars URL.
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
	}
	
	/**
	 * Clears and refills the list object given to the constructor, so the caller's list changes
	 * too.
	 */
	public void addData(List<CommunityListBean.Avatars_list> List){
		mList.clear();
		mList.addAll(List);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommunityListBean.Avatars_list mData = mList.get(position);
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.gv_img_head, null);
			viewHolder.ImgHead=(RoundedImageView) convertView.findViewById(R.id.ava_img_head);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Type 3 entries take their image from UserApi.judgeHeadDisplay instead of the avatars
		// URL.
		if (mList.get(position).type == 3) {
			UserApi.judgeHeadDisplay(context, viewHolder.ImgHead);
		} else {
			PickerlImageLoadTool.disPlayImageView(mData.avatars, viewHolder.ImgHead, options);
		}
		// Tags and listener are set on every bind because a recycled view may still carry an
		// earlier position's values.
		viewHolder.ImgHead.setTag(R.id.avatars_Id, mData.ucode);
		viewHolder.ImgHead.setTag(R.id.avatars_type, mData.type);
		viewHolder.ImgHead.setOnClickListener(mOnClickListener);
		return convertView;
	}
	
	private class ViewHolder{
		private RoundedImageView ImgHead;
	}

}
