package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.IndexBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class RewardManAdapter extends BaseAdapter {

	private List<IndexBean.RewardList> data;
	private Context context;
	private DisplayImageOptions options;

	public RewardManAdapter(Context mContext, List<IndexBean.RewardList> rewardList) {
		this.context = mContext;
		this.data = rewardList;
		// The options are built once and shared by every row's image load.
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		// The entry is read before the view is recycled or inflated; a null list would give zero
		// rows, so getView is not called in that case.
		IndexBean.RewardList mList = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.reward_man_item, null);
			viewHolder.reward_img_head = (RoundedImageView) convertView.findViewById(R.id.reward_img_head);
			viewHolder.reward_money = (TextView) convertView.findViewById(R.id.tv_reward_money);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The amount is appended after a currency sign, so a money value of 5 shows as "¥5".
		viewHolder.reward_money.setText("¥" + mList.money);
		if(mList.type == 3){
			String headUrl = "file://"+mList.avatars;
			PickerlImageLoadTool.disPlayImageView(headUrl, viewHolder.reward_img_head, options);
		}else{
			PickerlImageLoadTool.disPlayImageView(mList.avatars, viewHolder.reward_img_head, options);
		}
		return convertView;
	}

	public static class ViewHolder {
		public RoundedImageView reward_img_head;
		public TextView reward_money;
	}

}
