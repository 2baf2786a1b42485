/*
 * Fills a grid with consultants, each cell showing an avatar, real name and certificate text. A
 * cell is inflated once and its views are cached in a ViewHolder, and later binds only reset text,
 * image and tags. Taps on a cell go to the listener passed in, which finds the consultant through
 * the ucode tagged on the cell.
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
import com.zaltevel.cloudtree.bean.CounselorColumBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ColumGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<CounselorColumBean.Consultant> mList;
	private DisplayImageOptions options;
	private View.OnClickListener mOnClickListener;

	public ColumGridAdapter(Context context, List<CounselorColumBean.Consultant> mlist,
			View.OnClickListener mOnClickListener) {
		mContext = context;
		mList = mlist;
		this.mOnClickListener = mOnClickListener;
		// The default head image is the placeholder while an avatar loads, or if loading fails.
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the consultant, and getItemId is always 0.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Builds a new inflater from the context on each fresh cell instead of keeping one in
			// a field.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.counselor_gridview, null);
			RoundedImageView mImg_counselor_headpic = (RoundedImageView) convertView
					.findViewById(R.id.img_counselor_headpic);
			TextView mTv_counselor_nickname = (TextView) convertView.findViewById(R.id.tv_counselor_nickname);
			TextView mTv_cerification = (TextView) convertView.findViewById(R.id.tv_cerification);
			RelativeLayout rlt_counsleor = (RelativeLayout) convertView.findViewById(R.id.rlt_counsleor);
			holder.vImg_counselor_headpic = mImg_counselor_headpic;
			holder.vTv_counselor_nickname = mTv_counselor_nickname;
			holder.vTv_cerification = mTv_cerification;
			holder.vRlt_counsleor = rlt_counsleor;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebinds every field on each call, so a recycled cell shows only the current consultant.
		PickerlImageLoadTool.disPlayImageView(mList.get(position).avatars, holder.vImg_counselor_headpic, options);
		holder.vTv_counselor_nickname.setText(mList.get(position).real_name);
		holder.vTv_cerification.setText(mList.get(position).certificate);
		// The listener reads the consultant's ucode from this tag.
		holder.vRlt_counsleor.setTag(R.id.ConsultantId, mList.get(position).ucode);
		holder.vRlt_counsleor.setOnClickListener(mOnClickListener);
		return convertView;
	}

	public static class ViewHolder {
		private RoundedImageView vImg_counselor_headpic;
		private TextView vTv_counselor_nickname, vTv_cerification;
		private RelativeLayout vRlt_counsleor;
	}
}
