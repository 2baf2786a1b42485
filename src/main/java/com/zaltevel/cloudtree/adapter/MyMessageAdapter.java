/*
 * Lists messages, keeping a ViewHolder in each row's tag. Every message whose id is above the read
 * limit given at construction is marked as unread.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.MessageBean;

import java.util.List;

/**
 * 我的消息列表: 标题、时间、内容; id大于已读的最大消息id(maxId)的消息标为未读(红点, 标题用主题色)
 */
public class MyMessageAdapter extends BaseAdapter {

	private Context mContext;
	private List<MessageBean.Msg> mList;
	private int mColorValue;
	/**
	 * The largest message id counted as read. It stays fixed for the adapter's life, while addData
	 * can swap the list.
	 */
	private int mMaxId;

	public MyMessageAdapter(Context context, List<MessageBean.Msg> list, int colorValue, int maxId) {
		mContext = context;
		mList = list;
		mColorValue = colorValue;
		mMaxId = maxId;
	}

	/** 换成新的全部数据 */
	public void addData(List<MessageBean.Msg> list) {
		// The list reference is replaced rather than merged, and the rows are redrawn at once;
		// null gives an empty list.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_message_item, parent, false);
			holder = new ViewHolder();
			holder.tvHint = (TextView) convertView.findViewById(R.id.tv_hint);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_msg_title);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_msg_date);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_msg_breif);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageBean.Msg msg = mList.get(position);
		// With mMaxId 10, a message with id 12 is unread (dot shown, title in mColorValue), while
		// id 10 is read (dot gone, title in text_drak).
		boolean unread = msg.id > mMaxId;
		// Both branches set visibility and colour, so a recycled row never keeps the previous
		// message's unread look.
		holder.tvHint.setVisibility(unread ? View.VISIBLE : View.GONE);
		holder.tvTitle.setTextColor(mContext.getResources().getColor(unread ? mColorValue : R.color.text_drak));
		holder.tvTitle.setText(msg.title);
		holder.tvDate.setText(msg.add_time);
		holder.tvContent.setText(msg.content);
		return convertView;
	}

	private static final class ViewHolder {
		private TextView tvHint;
		private TextView tvTitle;
		private TextView tvDate;
		private TextView tvContent;
	}
}
