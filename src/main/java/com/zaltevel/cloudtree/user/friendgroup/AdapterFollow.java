/*
 * Binds friend entries to rows of a follow or fans list. Each row shows an avatar, a name, a
 * follow-status icon and either a sex icon (type 1) or a certificate text (other types). Every
 * row's container and status icon carry their position in a tag and share one click listener: the
 * caller's listener if one is given, otherwise the built-in onClick. That listener opens a profile
 * for a row click. For a status click it changes the icon and is_follow locally, shows a toast and
 * sends a follow or unfollow request. addList appends a page and refreshes the list.
 */
package com.zaltevel.cloudtree.user.friendgroup;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.friendgroup.FriendBean.Friend;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi.CollectResult;
import com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class AdapterFollow extends BaseAdapter {
	private List<FriendBean.Friend> mList;
	private Context mContext;
	/**
	 * When true, every row is drawn as followed and a status click always unfollows, without
	 * changing is_follow.
	 */
	private boolean isAttent;
	private View.OnClickListener mOnClickListener;
	private DisplayImageOptions options;

	/**
	 * @param isAttent
	 *            是否关注和取消关注
	 */
	public AdapterFollow(Context context, List<Friend> list, boolean isAttent,
			OnClickListener onclickListener) {
		this.mList = list;
		this.mContext = context;
		// A null listener falls back to onClick; field initializers run before the constructor
		// body, so onClick is already assigned at this point.
		if (onclickListener != null) {
			mOnClickListener = onclickListener;
		} else {
			mOnClickListener = onClick;
		}
		this.isAttent = isAttent;
		options = PickerlImageLoadTool
				.getDisplayImageOptions(R.drawable.ic_default_head);
	}

	/**
	 * Appends into the same list object given to the constructor, so the caller's list grows too;
	 * a null list makes addAll throw NullPointerException.
	 */
	public void addList(List<Friend> addList) {
		mList.addAll(addList);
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

	private class ViewHolder {
		TextView tv_name, tv_level;
		ImageView img_sex, img_friend_status;
		RoundedImageView img_head;
		RelativeLayout lt_friend;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_name, tv_level;
		ImageView img_sex, img_friend_status;
		RoundedImageView img_head;
		RelativeLayout lt_friend;
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_friend_item, null);
			tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_level = (TextView) convertView.findViewById(R.id.tv_level);
			img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
			img_friend_status = (ImageView) convertView
					.findViewById(R.id.img_friend_status);
			img_head = (RoundedImageView) convertView
					.findViewById(R.id.img_head);
			lt_friend = (RelativeLayout) convertView
					.findViewById(R.id.lt_friend);
			viewHolder.tv_name = tv_name;
			viewHolder.tv_level = tv_level;
			viewHolder.img_sex = img_sex;
			viewHolder.img_friend_status = img_friend_status;
			viewHolder.img_head = img_head;
			viewHolder.lt_friend = lt_friend;
			convertView.setTag(viewHolder);
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			tv_name = viewHolder.tv_name;
			tv_level = viewHolder.tv_level;
			img_sex = viewHolder.img_sex;
			img_friend_status = viewHolder.img_friend_status;
			img_head = viewHolder.img_head;
			lt_friend = viewHolder.lt_friend;
		}

		Friend friend = mList.get(position);

		PickerlImageLoadTool.disPlayImageView(friend.avatars, img_head, options);

		// Only type 1 gets the nickname and a sex icon, where a sex of 1 means the male icon and
		// any other value the female icon; every other type shows real_name and its certificate.
		if (friend.type == 1) {
			// 用户
			tv_name.setText(friend.nickname);
			if (friend.sex == 1) {
				img_sex.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.ic_man));
			} else {
				img_sex.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.ic_woman));
			}
			tv_level.setVisibility(View.GONE);
			img_sex.setVisibility(View.VISIBLE);
		} else {
			tv_name.setText(friend.real_name);
			tv_level.setVisibility(View.VISIBLE);
			img_sex.setVisibility(View.GONE);
			tv_level.setText(friend.certificate);

		}

		// Outside the follow list, an is_follow of 1 shows the followed icon and any other value
		// shows the add icon.
		if (isAttent) {
			img_friend_status.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_friend_attend));
		} else {
			if (friend.is_follow == 1) {
				img_friend_status.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.ic_friend_attend));
			} else {
				img_friend_status.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.ic_friend_add));
			}
		}

		// The position tag is rewritten on every bind, so a click on a recycled row reaches the
		// friend now shown in it, not the one it first held.
		lt_friend.setTag(R.id.tag_position, position);
		lt_friend.setOnClickListener(mOnClickListener);
		img_friend_status.setTag(R.id.tag_position, position);
		img_friend_status.setOnClickListener(mOnClickListener);

		return convertView;
	}

	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int position;
			FriendBean.Friend friend;
			position = (Integer) v.getTag(R.id.tag_position);
			friend = mList.get(position);
			switch (v.getId()) {
			case R.id.lt_friend:
				// A type 1 friend opens their help list, marked as the user's own when ucode
				// equals the stored client id; any other type opens the counselor page for that
				// ucode.
				if (1 == friend.type) {
					String member_id = friend.ucode;
					SharePreferencesUser shareUser = new SharePreferencesUser(
							mContext);
					String clientid = shareUser.getClientID();
					boolean is_My = member_id.equals(clientid);

					Intent intent = new Intent(mContext,
							MyHelpListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(CST.MEMBER_ID, member_id);
					intent.putExtra(CST.IS_MY_HELP, is_My);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,
							CounselorPersonActivity.class);
					intent.putExtra(CST.CONSULTANT_ID, friend.ucode);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				}

				break;
			case R.id.img_friend_status:
				ImageView img_status = (ImageView) v;
				int action;
				// Action 6 unfollows and action 5 follows.
				if (isAttent) {// 表示当前是关注界面，点击直接取消关注
					action = 6;
					Validate.Toast(mContext, "已取消");
					img_status.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.ic_friend_add));

				} else {
					if (friend.is_follow == 1) {// 此时取消关注
						action = 6;
						friend.is_follow = 0;
						Validate.Toast(mContext, "已取消");
						img_status.setImageDrawable(mContext.getResources()
								.getDrawable(R.drawable.ic_friend_add));

					} else {// 关注
						action = 5;
						friend.is_follow = 1;
						Validate.Toast(mContext, "已关注");
						img_status.setImageDrawable(mContext.getResources()
								.getDrawable(R.drawable.ic_friend_attend));

					}
				}
				// The icon and is_follow change before the request is sent, and the callback
				// ignores its result, so a failed request leaves the local change in place.
				String sid = new SharePreferencesUser(mContext).GetSessionId();
				HelpCenterApi.AttentionHandler(mContext, sid, action,
						friend.ucode, false, new CollectResult() {
							@Override
							public void callback(boolean ret) {
							}
						});
				break;
			}
		}
	};
}
