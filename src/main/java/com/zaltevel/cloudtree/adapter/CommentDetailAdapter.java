/*
 * Lists the replies under one parent comment, each row showing the replier's nickname and text.
 * The parent comment's id is fixed at construction and tagged on every row's text. Tapping the
 * name or the text goes to the same listener, which tells them apart by the tags each carries. The
 * text holds the row index and parent id, and the name holds the replier's ucode, nickname and
 * type.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.CommunityListBean;

import java.util.List;

/**
 * @Description: 热评Adapter
 */
public class CommentDetailAdapter extends BaseAdapter {
	private Context context;
	private View.OnClickListener mOnClickListener;
	private List<CommunityListBean.Comments_list> mList;
	private int id;
	/**
	 * Never read in getView.
	 */
	private String Ucode;

	public CommentDetailAdapter(Context context, View.OnClickListener mOnClickListener,
			List<CommunityListBean.Comments_list> mList, int Id) {
		this.context = context;
		this.mOnClickListener = mOnClickListener;
		this.mList = mList;
		this.Ucode = Ucode;
		//父的评论ID
		this.id = Id;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position, not the comment, and getItemId is always 0.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Read before the view is obtained, so an index outside mList throws before any inflation.
		final CommunityListBean.Comments_list data = mList.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_comment_detail, null);
			viewHolder.tv_comment_name = (TextView) convertView.findViewById(R.id.tv_comment_name);
			viewHolder.tv_comment_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			viewHolder.comment_item = (LinearLayout) convertView.findViewById(R.id.ll_comment_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_comment_name.setText(data.nickname);
		viewHolder.tv_comment_content.setText(data.content);

		// Both views share one listener. Which view was tapped, and its tags, tell the listener
		// whether to open the user or to reply.
		viewHolder.tv_comment_name.setOnClickListener(mOnClickListener);
		viewHolder.tv_comment_content.setOnClickListener(mOnClickListener);
		viewHolder.tv_comment_content.setTag(R.id.Position, position);
		// Every row carries the same parent id, taken from the constructor.
		viewHolder.tv_comment_content.setTag(R.id.Parent_comment_Id, id);
		viewHolder.tv_comment_name.setTag(R.id.comment_Id, data.ucode);
		viewHolder.tv_comment_name.setTag(R.id.comment_name, data.nickname);
		viewHolder.tv_comment_name.setTag(R.id.comment_type, data.type);
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv_comment_name;
		public TextView tv_comment_content;
		public LinearLayout comment_item;
	}
}
