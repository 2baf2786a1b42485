package com.zaltevel.cloudtree.user.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.utils.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class AdapterMsgInex extends BaseAdapter {
	private List<MsgIndexBean> mList;
	private long timestamp = DateUtil.getTimestamp()/1000;
	private DisplayImageOptions options;//头像设置
	private View.OnClickListener mOnClickListener;
	private Context mContext;
	public AdapterMsgInex(Context context,List<MsgIndexBean> list,View.OnClickListener onclickListener) {
		mList=list;
		mContext=context;
		mOnClickListener=onclickListener;	
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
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
		ViewHolder viewHolder = null;
		LinearLayout lt_msg;
		TextView tv_msg_title;
		TextView tv_msg_date;
		TextView tv_hint;
		ImageView img_msg_pic;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_msg_index, null);
			lt_msg = (LinearLayout) convertView.findViewById(R.id.lt_msg);
			tv_msg_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
			tv_msg_date = (TextView) convertView.findViewById(R.id.tv_msg_date);
			tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
			img_msg_pic = (ImageView) convertView.findViewById(R.id.img_msg_pic);
			viewHolder.lt_msg = lt_msg;
			viewHolder.tv_msg_title = tv_msg_title;
			viewHolder.tv_msg_date = tv_msg_date;
			viewHolder.tv_hint = tv_hint;
			viewHolder.img_msg_pic = img_msg_pic;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			lt_msg = viewHolder.lt_msg;
			tv_msg_title = viewHolder.tv_msg_title;
			tv_msg_date = viewHolder.tv_msg_date;
			tv_hint = viewHolder.tv_hint;
			img_msg_pic = viewHolder.img_msg_pic;
		}
		MsgIndexBean msg = mList.get(position);
		tv_msg_title.setText(msg.msgTitle);
		img_msg_pic.setImageDrawable(mContext.getResources().getDrawable(msg.msgPicRes));

		if (msg.msgCount > 0){
			tv_hint.setVisibility(View.VISIBLE);
		}else{
			tv_hint.setVisibility(View.GONE);
		}
		if (msg.date != 0){
			tv_msg_date.setVisibility(View.VISIBLE);
			long deffTime = (timestamp - msg.date)/60;
			
			if (deffTime > 2 || deffTime < 1){
				tv_msg_date.setText(DateUtil.getDateToString(msg.date*1000));
			}else{
				tv_msg_date.setText(getNumStr((int) (deffTime),"分钟"));
			}
		}else{
			tv_msg_date.setVisibility(View.GONE);
		}
		
		lt_msg.setTag(R.id.tag_position, position);
		lt_msg.setOnClickListener(mOnClickListener);

		return convertView;
	}
	private class ViewHolder {
		LinearLayout lt_msg;
		TextView tv_msg_title;
		TextView tv_msg_date;
		TextView tv_hint;
		ImageView img_msg_pic;
	}

	private String getNumStr(int time,String extra){
		String rStr="";
    	switch(time){
    		case 1:
    			rStr="一"+extra+"前";
    			break;
    		case 2:
    			rStr="两"+extra+"前";
    			break;
    		case 3:
    			rStr="三"+extra+"前";
    			break;
    		case 4:
    			rStr="四"+extra+"前";
    			break;
    		case 5:
    			rStr="五"+extra+"前";
    			break;
    		case 6:
    			rStr="六"+extra+"前";
    			break;
    		case 7:
    			rStr="七"+extra+"前";
    			break;
    		case 8:
    			rStr="八"+extra+"前";
    			break;
    		case 9:
    			rStr="九"+extra+"前";
    			break;
    		case 10:
    			rStr="十"+extra+"前";
    			break;
    			default:
    			rStr="十"+extra+"前";
    			break;
    	}
		return rStr;
	}
}
