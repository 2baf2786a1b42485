/*
 * Binds a list of reply entries to rows that show an avatar, a coloured nickname line, a time and
 * the reply text. Row views are inflated once and reused through a holder kept in the view tag.
 * The nickname line names the replied-to user when there is one. One click listener from the
 * caller is shared by every row container and avatar. The tags set on those views carry the
 * reply's ids, name and type, so that listener can tell which reply was tapped.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.CommunityListBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class TopicReplyListAdapter extends BaseAdapter{

	private Context mContext;
	private DisplayImageOptions options;
	private List<CommunityListBean.Comments_list> replyList;
	/**
	 * Shared by every row and avatar, so it learns which reply was clicked only from the view tags
	 * set in getView.
	 */
	private OnClickListener onClickReplyListener;
	
	private boolean isUnfolds = false;
	
	public TopicReplyListAdapter(Context context,List<CommunityListBean.Comments_list> mList,OnClickListener onclickReplyListener ){
		this.replyList = mList;
		this.mContext  = context;
		onClickReplyListener = onclickReplyListener;
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
	}
	
	@Override
	public int getCount() {
		// A null list shows as an empty list instead of throwing.
		return replyList == null ? 0 : replyList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the reply bean, so callers needing the data must index
		// the list they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewhold;
		// A null convertView means a new row: inflate it, look up its children once and store them
		// in the tag; a recycled row reuses the stored holder.
		if (convertView == null) {
			viewhold = new ViewHold();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_topic_reply, null);
			
			viewhold.mImg_head_reply = (RoundedImageView)convertView.findViewById(R.id.img_head_reply);
			viewhold.mRlt_reply_item = (RelativeLayout)convertView.findViewById(R.id.rlt_reply_item);
			viewhold.mTv_reply_nickname = (TextView)convertView.findViewById(R.id.tv_reply_nickname);
			viewhold.mTv_reply_time = (TextView)convertView.findViewById(R.id.tv_reply_time);
			viewhold.mTv_reply_content = (TextView)convertView.findViewById(R.id.tv_reply_content);
			
			convertView.setTag(viewhold);
		} else {
			viewhold = (ViewHold) convertView.getTag();
		}
		
		// type 3 avatars are local file paths
		if(replyList.get(position).type == 3){
			String avtaras = "file://" + replyList.get(position).avatars;
			PickerlImageLoadTool.disPlayImageView(avtaras, viewhold.mImg_head_reply, options);
		}else{
			PickerlImageLoadTool.disPlayImageView(replyList.get(position).avatars, viewhold.mImg_head_reply, options);
		}
		
		// Example: nickname A with reply_nickname B gives blue A, a grey separator word, then blue
		// B; an empty reply_nickname leaves only blue A.
		StringBuffer sb = new StringBuffer();
		sb.append("<font color=\"#4677B1\">"
				+replyList.get(position).nickname 
				+"</font>");
		if(!TextUtils.isEmpty(replyList.get(position).reply_nickname)){
			sb.append("<font color=\"#9E9E9E\"> 回复 </font>");
			
			sb.append("<font color=\"#4677B1\">"
					+replyList.get(position).reply_nickname 
					+"</font>");
		}
		viewhold.mTv_reply_nickname.setText(Html.fromHtml(sb.toString()));
		viewhold.mTv_reply_time.setText(replyList.get(position).add_time);
		viewhold.mTv_reply_content.setText(replyList.get(position).content);
		
		
		viewhold.mRlt_reply_item.setTag(R.id.Position, position);
		// A parent_id of 0 marks a top-level reply, so its own id is used. Example: id 17 with
		// parent 0 tags 17, and id 22 with parent 17 also tags 17.
		viewhold.mRlt_reply_item.setTag(R.id.Parent_Id, replyList.get(position).parent_id ==0 ? replyList.get(position).id : replyList.get(position).parent_id);
		viewhold.mRlt_reply_item.setTag(R.id.Reply_Id, replyList.get(position).ucode);
		viewhold.mRlt_reply_item.setTag(R.id.Reply_name, replyList.get(position).nickname);
		viewhold.mRlt_reply_item.setTag(R.id.Parent_Position, replyList.get(position).parent_position);
		viewhold.mRlt_reply_item.setTag(R.id.Reply_type,replyList.get(position).type);
		viewhold.mRlt_reply_item.setTag(R.id.Hollowid, replyList.get(position).hollow_id);
		
		// The tags are rewritten on every bind, so a recycled row never reports the reply it
		// showed before.
		viewhold.mRlt_reply_item.setOnClickListener(onClickReplyListener);
		
		// The avatar gets only the user code and type, so the shared listener can tell an avatar
		// tap from a row tap by which tags are present.
		viewhold.mImg_head_reply.setTag(R.id.Reply_Id, replyList.get(position).ucode);
		viewhold.mImg_head_reply.setTag(R.id.Reply_type,replyList.get(position).type);
		viewhold.mImg_head_reply.setOnClickListener(onClickReplyListener);
		
		
		
		return convertView;
	}
	
	static class ViewHold {
		
		private RoundedImageView mImg_head_reply;
		private RelativeLayout mRlt_reply_item;
		private TextView mTv_reply_nickname;
		private TextView mTv_reply_time;
		private TextView mTv_reply_content;
		
	}


 
}
