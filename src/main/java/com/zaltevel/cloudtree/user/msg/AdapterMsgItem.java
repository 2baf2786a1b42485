package com.zaltevel.cloudtree.user.msg;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.utils.DateUtil;
import com.zaltevel.cloudtree.view.swipeListView.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class AdapterMsgItem extends BaseAdapter {
	private List<MessageBean.Msg> mlist;
	private long timestamp = DateUtil.getTimestamp()/1000;
	private DisplayImageOptions options;//头像设置
	private LayoutInflater mInflater;
	private SwipeListView mSwipeListView;
	class ViewHolder {
		TextView tv_msg_title;
		TextView tv_msg_breif;
		TextView tv_msg_date;
		TextView tv_hint;
		ImageView img_msg_pic;
		//filp按钮
		Button mBackEdit;
		Button mBackDelete;		
	}
	public AdapterMsgItem(Context context,List<MessageBean.Msg> objects,SwipeListView mSwipeListView) {
		mlist=objects;
		this.mSwipeListView = mSwipeListView;
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
    public void deleteItem(int index) {
        mlist.remove(index);
        this.notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		TextView tv_msg_title;
		TextView tv_msg_date;
		TextView tv_hint;
		ImageView img_msg_pic;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_msg_item, parent, false);
            viewHolder = new ViewHolder();
			tv_msg_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
			tv_msg_date = (TextView) convertView.findViewById(R.id.tv_msg_date);
			tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
			img_msg_pic = (ImageView) convertView.findViewById(R.id.img_msg_pic);
			viewHolder.tv_msg_title = tv_msg_title;
			viewHolder.tv_msg_date = tv_msg_date;
			viewHolder.tv_hint = tv_hint;
			viewHolder.img_msg_pic = img_msg_pic;
			//filp
            viewHolder.mBackEdit = (Button)convertView.findViewById(R.id.example_row_b_action_3);
            viewHolder.mBackDelete = (Button)convertView.findViewById(R.id.example_row_b_action_2);
	        viewHolder.tv_msg_breif = (TextView)convertView.findViewById(R.id.tv_msg_breif);

			convertView.setTag(viewHolder);
		} else {
            viewHolder = (ViewHolder) convertView.getTag();
			tv_msg_title = viewHolder.tv_msg_title;
			tv_msg_date = viewHolder.tv_msg_date;
			tv_hint = viewHolder.tv_hint;
			img_msg_pic = viewHolder.img_msg_pic;
		}
		viewHolder.mBackDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				mSwipeListView.closeAnimate(position);
				mSwipeListView.dismiss(position);
			}			
		});		
		MessageBean.Msg msg = mlist.get(position);
		PickerlImageLoadTool.disPlayImageView(msg.avatars, img_msg_pic, options);
		tv_msg_title.setText(msg.content);
		if (msg.read_status==0){
		    
			tv_hint.setVisibility(View.VISIBLE);
		}else{
			tv_hint.setVisibility(View.GONE);
		}
		if (msg.add_time != 0){
			tv_msg_date.setVisibility(View.VISIBLE);
			long deffTime = (timestamp - msg.add_time)/60;
			
			if (deffTime > 2 || deffTime < 1){
				tv_msg_date.setText(DateUtil.getDateToString(msg.add_time*1000));
			}else{
				tv_msg_date.setText(getNumStr((int) (deffTime), "分钟"));
			}
		}else{
			tv_msg_date.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(msg.certificate)){
			viewHolder.tv_msg_breif.setVisibility(View.GONE);
		}else{
			viewHolder.tv_msg_breif.setVisibility(View.VISIBLE);
			viewHolder.tv_msg_breif.setText(msg.certificate);
		}

		return convertView;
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
