/*
 * Binds a list of consultants into list rows that show the avatar, name, certificate, like count
 * and brief, and handles taps on them. A tap on the row opens that consultant's profile screen,
 * and a tap on the thumb icon sends a like. getView stores the consultant id, position, liked flag
 * and count TextView as tags on the tapped views, so the one shared listener can read them back. A
 * per-position map, seeded true for each index present at construction, records whether a like may
 * still be sent; binding a liked item or tapping the thumb sets it false. The like count goes up
 * before the network reply arrives, and only a status 0 reply marks the item liked and refreshes
 * the list.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.bean.MainIndexBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.JustifyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPageAdapter extends BaseAdapter {

	/**
	 * Backing list shared with the caller; the click listener changes each item's zans and is_zan
	 * in place, so the caller sees those changes too.
	 */
	private List<MainIndexBean.Consultant> mList;
	private Context mContext;
	// position -> whether a like may still be sent for that item
	private Map<Integer, Boolean> map;
	private DisplayImageOptions options;

	/**
	 * The map is filled from the list as it is here, so items added to the list afterwards have no
	 * map entry.
	 */
	public MainPageAdapter(Context context, List<MainIndexBean.Consultant> list) {
		this.mList = list;
		this.mContext = context;
		// Built once and reused for every row's avatar load.
		this.options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
		map = new HashMap<Integer, Boolean>();
		initMap();
	}

	@Override
	public int getCount() {
		// A null list shows zero rows instead of throwing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, not the consultant at that position.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are looked up only when a row is first inflated; recycled rows get the
		// cached ViewHolder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_mainpage_item, null);
			
			LinearLayout mLt_counselor_item = (LinearLayout) convertView.findViewById(R.id.lt_counselor_item);
			ImageView mImg_counselor_headpic = (ImageView) convertView.findViewById(R.id.img_counselor_headpic);
			TextView mTv_counselor_name = (TextView) convertView.findViewById(R.id.tv_counselor_name);
			TextView mTv_counselor_certification = (TextView) convertView.findViewById(R.id.tv_counselor_certification);
			TextView mTv_support_num = (TextView) convertView.findViewById(R.id.tv_support_num);
			ImageView mImg_support = (ImageView) convertView.findViewById(R.id.img_support);
			JustifyTextView mTv_content = (JustifyTextView) convertView.findViewById(R.id.tv_content);

			viewHolder.vLt_counselor_item = mLt_counselor_item;
			viewHolder.vImg_counselor_headpic = mImg_counselor_headpic;
			viewHolder.vTv_counselor_name = mTv_counselor_name;
			viewHolder.vTv_counselor_certification = mTv_counselor_certification;
			viewHolder.vTv_support_num = mTv_support_num;
			viewHolder.vImg_support = mImg_support;
			viewHolder.vTv_content = mTv_content;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The icon is set on every bind because a recycled row still shows the previous item's
		// icon; a liked item also has its map entry turned off, so a later tap is refused.
		if (mList.get(position).is_zan == 1){
			viewHolder.vImg_support.setImageResource(R.drawable.icon_thumb_up_click);
			visibleItem(position);
		}else{
			viewHolder.vImg_support.setImageResource(R.drawable.icon_thumb_up);
		}
		PickerlImageLoadTool.disPlayImageView(mList.get(position).avatars, viewHolder.vImg_counselor_headpic, options);
		viewHolder.vTv_counselor_name.setText(mList.get(position).real_name);
		viewHolder.vTv_counselor_certification.setText(mList.get(position).certificate);
		// Concatenation turns the numeric count into text; setText with a bare int would be read
		// as a resource id.
		viewHolder.vTv_support_num.setText(mList.get(position).zans+"");
		viewHolder.vTv_content.setText(mList.get(position).brief);
		
		// The listener is shared by every row, so each thumb icon carries its own item's data as
		// tags that onClick reads back.
		viewHolder.vImg_support.setTag(R.id.iszan, mList.get(position).is_zan);
		viewHolder.vImg_support.setTag(R.id.ConsultantId, mList.get(position).ucode);
		viewHolder.vImg_support.setTag(R.id.Position, position);
		// Keeping the count TextView on the icon lets onClick change the shown number without a
		// full rebind.
		viewHolder.vImg_support.setTag(R.id.TextView, viewHolder.vTv_support_num);
		viewHolder.vImg_support.setOnClickListener(mOnClickListener);
		viewHolder.vLt_counselor_item.setOnClickListener(mOnClickListener);
		viewHolder.vLt_counselor_item.setTag(R.id.ConsultantId, mList.get(position).ucode);
		return convertView;
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent mIntent;
			switch (v.getId()) {
			
			case R.id.lt_counselor_item:
				String consultantId = (String)v.getTag(R.id.ConsultantId);
				mIntent = new Intent(mContext, CounselorPersonActivity.class);
				mIntent.putExtra(CST.CONSULTANT_ID, consultantId);
				mContext.startActivity(mIntent);
				break;
			
			case R.id.img_support:
				// When the user is not logged in, nothing else happens on this tap.
				if (UserApi.isLogin(mContext, "未登录")) {
					if (NetWorkManager.isOnLine(mContext)){
						final int isZan = (Integer)v.getTag(R.id.iszan);
						final String CounsleorId = (String )v.getTag(R.id.ConsultantId);
						final int position = (Integer )v.getTag(R.id.Position);
						// Two guards must pass: the is_zan tag from the last bind is 0, and the
						// map still allows the position. If the user taps twice before the reply,
						// the first tap sets the map entry false and the second gets the toast.
						if (isZan == 0){
							if (map.get(position)){
								visibleItem(position);
								final TextView tv = (TextView )v.getTag(R.id.TextView);
								((ImageView)v).setImageResource(R.drawable.icon_thumb_up_click);
								// The count changes before the request, for example 12 to 13 at
								// once; a failed request or a non-zero status does not undo it.
								mList.get(position).zans ++;
								tv.setText(mList.get(position).zans+"");
								// This local map holds the request parameters and hides the field
								// of the same name inside this block.
								Map<String, String> map = new HashMap<String, String>();
								map.put(CST.JSON_SESSIONID, new SharePreferencesUser(mContext).GetSessionId());
								map.put(CST.JSON_ZAN_ID, CounsleorId);
								map.put(CST.JSON_TYPE, "1");
								new WebServiceUtil().getJsonFormNet(mContext, map, "https://www.service-host.example/api/main/zan", false, new WebServiceUtil.HttpCallBack() {
									@Override
									public void callback(String Json) {
										// A null parse or a non-zero status leaves is_zan at 0,
										// while the map entry stays false, so that position cannot
										// be liked again until the adapter is rebuilt.
										BaseBean mCheckBean = new JSONUtil<BaseBean>().JsonStrToObject(Json, BaseBean.class);
										if (null != mCheckBean) {
											if (mCheckBean.status == 0) {
												mList.get(position).is_zan = 1;
												// The refresh rebinds the row with is_zan 1, which
												// keeps the clicked icon.
												notifyDataSetChanged();
											}
										}
									}
								});
							}else{
								Validate.Toast(mContext, "您已赞过");
							}
						}else{
							Validate.Toast(mContext, "您已赞过");
						}
					} else {
						Validate.Toast(mContext, "请连接网络");
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Public, so a caller can also block likes for a position; nothing turns an entry back to
	 * true.
	 */
	public void visibleItem(int position){
		map.put(position, false);
	}
	
	/**
	 * Every index starts as allowed; a null list leaves the map empty.
	 */
	private void initMap(){
		if (mList != null){
			for (int i = 0; i < mList.size(); i ++){
				map.put(i, true);
			}
		}
	}
	
	private final class ViewHolder {
		private LinearLayout vLt_counselor_item;
		private ImageView vImg_counselor_headpic;
		private TextView vTv_counselor_name;
		private TextView vTv_counselor_certification;
		private TextView vTv_support_num;
		private ImageView vImg_support;
		private JustifyTextView vTv_content;
	}
}
