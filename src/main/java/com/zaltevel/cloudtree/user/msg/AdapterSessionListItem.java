package com.zaltevel.cloudtree.user.msg;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.session.cache.NimUserInfoCache;
import com.zaltevel.cloudtree.session.common.HeadImageView;
import com.zaltevel.cloudtree.session.common.TimeUtil;
import com.zaltevel.cloudtree.session.common.UserInfoHelper;
import com.zaltevel.cloudtree.utils.DateUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.StringUtils;
import com.zaltevel.cloudtree.view.swipeListView.SwipeListView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.LinkedList;
import java.util.List;

public class AdapterSessionListItem extends BaseAdapter {
	private List<RecentContact> mList;
	private long timestamp = DateUtil.getTimestamp()/1000;
	private LayoutInflater mInflater;
	private SwipeListView mSwipeListView;
	private Context mContext;
	private List<String> userInfo=new LinkedList<String>();
	private SharePreferencesUser sharePreferencesUser;
	class ViewHolder {
		private HeadImageView vImg_msg_pic;
		private TextView vTv_msg_name;
		private TextView vTv_msg_cerification;
		private TextView vTv_msg_content;
		private TextView vTv_msg_date;
		private TextView vTv_hint;
		private Button vExample_row_b_action_2;
		private Button vExample_row_b_action_3;
		private LinearLayout vLt_session_item;
	}
	public AdapterSessionListItem(Context context,List<RecentContact> objects,SwipeListView mSwipeListView) {
		mList=objects;
		this.mSwipeListView = mSwipeListView;
		mContext=context;
		sharePreferencesUser=new SharePreferencesUser(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(int i=0;i<mList.size();i++){
			userInfo.add(mList.get(i).getContactId());
		}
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
    public void deleteItem(int index) {
        mList.remove(index);
        this.notifyDataSetChanged();
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_session_list_item, parent, false);
            viewHolder = new ViewHolder();
            //head
			viewHolder.vLt_session_item = (LinearLayout)convertView.findViewById(R.id.lt_session_item);
            viewHolder.vImg_msg_pic = (HeadImageView) convertView.findViewById(R.id.img_msg_pic);
            viewHolder.vTv_msg_name = (TextView) convertView.findViewById(R.id.tv_msg_name);
            viewHolder.vTv_msg_cerification = (TextView) convertView.findViewById(R.id.tv_msg_cerification);
            viewHolder.vTv_msg_content = (TextView)convertView.findViewById(R.id.tv_msg_content);
            viewHolder.vTv_msg_date = (TextView)convertView.findViewById(R.id.tv_msg_date);
            viewHolder.vTv_hint = (TextView)convertView.findViewById(R.id.tv_hint);
            
            //filp
            viewHolder.vExample_row_b_action_2 = (Button)convertView.findViewById(R.id.example_row_b_action_2);
            viewHolder.vExample_row_b_action_3 = (Button)convertView.findViewById(R.id.example_row_b_action_3);
			convertView.setTag(viewHolder);
		}else{
            viewHolder = (ViewHolder) convertView.getTag();
		}
		final RecentContact mRecentContact=mList.get(position);
		viewHolder.vExample_row_b_action_2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				LogUtil.LogE("v--?", "delect");
				mSwipeListView.closeAnimate(position);
				mSwipeListView.dismiss(position);			
			}			
		});		
		LogUtil.LogE("contactId--->",mRecentContact.getContactId());
		NimUserInfo info=NimUserInfoCache.getInstance().getUserInfo(mRecentContact.getContactId());
		if(info!=null){
			if(!TextUtils.isEmpty(info.getSignature())){
				viewHolder.vTv_msg_cerification.setVisibility(View.VISIBLE);
				viewHolder.vTv_msg_cerification.setText(info.getSignature());
			}else{
				viewHolder.vTv_msg_cerification.setVisibility(View.GONE);
			}
		}else{
			NIMClient.getService(UserService.class).fetchUserInfo(userInfo).setCallback(new RequestCallback<List<NimUserInfo>>(){
				   @Override
				   public void onSuccess(List<NimUserInfo> param) {
				       //成功获取用户信息
					   notifyDataSetChanged();
				   }
				   @Override
				   public void onFailed(int code) {
				       //获取失败
				   }
				   @Override
				   public void onException(Throwable exception) {
				       //错误
				   }
			});
			viewHolder.vTv_msg_cerification.setVisibility(View.GONE);
		}
        //头像
        viewHolder.vImg_msg_pic.loadBuddyAvatar(mRecentContact.getContactId());
        //标题
        viewHolder.vTv_msg_name.setText(UserInfoHelper.getUserName(mRecentContact.getContactId()));
        
        //内容
		viewHolder.vTv_msg_content.setText(StringUtils.getWeiboContent(mContext, viewHolder.vTv_msg_content,mRecentContact.getContent(),-1));
		
		//日期
		viewHolder.vTv_msg_date.setText(TimeUtil.getTimeShowString(mRecentContact.getTime(), true));
			
		//新消息
		if (mRecentContact.getUnreadCount()>0){
			viewHolder.vTv_hint.setVisibility(View.VISIBLE);
		}else{
			viewHolder.vTv_hint.setVisibility(View.GONE);
		}
		return convertView;
	}
}
