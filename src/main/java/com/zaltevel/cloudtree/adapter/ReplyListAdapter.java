/*
 * Binds a list of reply comments to rows, each showing one line of styled text and a time. For
 * each row, getView builds an HTML string from the author's name and an optional icon, then, if
 * the reply targets someone, a separator and that person's name and icon, and finally the content.
 * Html.fromHtml renders it, and imageGetter turns each img src into a drawable by parsing it as a
 * resource id. The row container also carries the reply's ids, name, positions and type as view
 * tags, along with the shared click listener.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.IndexBean;

import java.util.List;

public class ReplyListAdapter extends BaseAdapter {

	private Context mContext;
	private List<IndexBean.ReplyComment> replyList;
	private String memberId;
	private boolean isUnfolds = false;
	private View.OnClickListener onClickReplyListener;
	
	
	
	/**
	 * The list is held by reference, not copied. memberId is compared with each reply's ucode and
	 * reply_ucode to decide which icon follows a name.
	 */
	public ReplyListAdapter(Context context, List<IndexBean.ReplyComment> mList, View.OnClickListener onclickListener, String Memberid) {
		this.replyList = mList;
		this.mContext = context;
		this.onClickReplyListener = onclickListener;
		this.memberId = Memberid;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return replyList == null ? 0 : replyList.size();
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
		ViewHold viewhold;
		// Inflates and looks up views only when there is no recycled view. Otherwise it reuses the
		// holder stored in the view's tag, so findViewById runs once per row view.
		if (convertView == null) {
			viewhold = new ViewHold();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_reply, null);
			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			final LinearLayout lt_reply_item = (LinearLayout) convertView.findViewById(R.id.lt_reply_item);
			viewhold.mTv_content = tv_content;
			viewhold.mTv_time = tv_time;
			viewhold.mLt_reply_item = lt_reply_item;
			convertView.setTag(viewhold);
		}else{
			viewhold = (ViewHold) convertView.getTag();
		}
		
		
		
		StringBuffer sb = new StringBuffer();
		// The nickname is escaped so that a name containing characters such as < or & shows as
		// text instead of being read as markup.
		sb.append("<font color=\"#4677B1\">" + escape(replyList.get(position).nickname) +"</font>");
		// An empty or null reply_nickname marks a plain reply, which shows only the author's name
		// and icon. The type 2 icon takes precedence: a type 2 reply whose ucode equals memberId
		// still gets the first icon.
		if(TextUtils.isEmpty(replyList.get(position).reply_nickname)){
			if(replyList.get(position).type == 2){
				sb.append(" <img src=\"2130837773\" + />");
			}else if(replyList.get(position).ucode != null && replyList.get(position).ucode.equals(memberId)){
				sb.append(" <img src=\"2130837919\" + />");
			}
			
		}else{
			if(replyList.get(position).type == 2){
				sb.append(" <img src=\"2130837773\" + />");
			}else if(replyList.get(position).ucode != null && replyList.get(position).ucode.equals(memberId)){
				sb.append(" <img src=\"2130837919\" + />");
			}
			// For a reply to someone, a grey separator and the target's name follow. The target's
			// icon is chosen by the same rule, using reply_type and reply_ucode.
			sb.append("<font color=\"#9E9E9E\"> 回复 </font>");
			sb.append("<font color=\"#4677B1\">" + escape(replyList.get(position).reply_nickname) +"</font>");
			if(replyList.get(position).reply_type == 2){
				sb.append(" <img src=\"2130837773\" + />");
			}else if(replyList.get(position).reply_ucode != null && replyList.get(position).reply_ucode.equals(memberId)){
				sb.append(" <img src=\"2130837919\" + />");
			}
		}
		sb.append("<font color=\"#9E9E9E\"> : </font>");
		sb.append("<font color=\"#9E9E9E\">" + escape(replyList.get(position).content) +" </font>");
		viewhold.mTv_time.setText(replyList.get(position).add_time);
		// The image getter resolves the img tags to drawables. The tag handler is null because the
		// string uses only font and img tags.
		viewhold.mTv_content.setText(Html.fromHtml(sb.toString(), imageGetter, null));
		// Tags are set on every bind, not only at inflation. Otherwise a recycled row would still
		// carry the previous reply's data when clicked.
		viewhold.mLt_reply_item.setTag(R.id.Position, position);
		viewhold.mLt_reply_item.setTag(R.id.Parent_Id, replyList.get(position).parent_id);
		viewhold.mLt_reply_item.setTag(R.id.Reply_Id, replyList.get(position).ucode);
		viewhold.mLt_reply_item.setTag(R.id.Reply_name, replyList.get(position).nickname);
		viewhold.mLt_reply_item.setTag(R.id.Parent_Position, replyList.get(position).parent_position);
		viewhold.mLt_reply_item.setTag(R.id.Reply_type, replyList.get(position).type);
		viewhold.mLt_reply_item.setOnClickListener(onClickReplyListener);
		return convertView;
	}

	// Keeps user text from being parsed as markup; null passes through unchanged.
	private static String escape(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Caches the views found at inflation so that rebinding a recycled row skips the lookups.
	 */
	static class ViewHold {
		private TextView mTv_time;
		private TextView mTv_content;
		private TextView mTv_name_be_replyed;
		private LinearLayout mLt_reply_item;
	}

	/**
	 * The source must be a decimal integer string, or parseInt throws NumberFormatException.
	 * setBounds gives each icon a fixed 35×35 pixel size, because a drawable's bounds start out
	 * empty.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter(){  
        public Drawable getDrawable(String source){  
            int rId = Integer.parseInt(source);  
            Drawable drawable = mContext.getResources().getDrawable(rId);  
            drawable.setBounds(0,0,35,35);  
            return  drawable;  
        }  
    };
	
}
