/*
 * Shows a list of past coupons, one row each with amount, name, validity text and a status badge,
 * reusing row views through a ViewHolder.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.MyCoupon.PastCoupon;

import java.util.List;

public class PastCouponAdapter extends BaseAdapter{

	private List<PastCoupon> mList;
	private Context context;
	public PastCouponAdapter(Context context,List<PastCoupon> Mlist){
		this.context = context;
		mList = Mlist;
	}
	@Override
	public int getCount() {
		// A null list yields zero rows.
		return (mList == null)?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the coupon, and item ids are always 0.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PastCoupon mData=mList.get(position);
		ViewHolder vh;
		if(convertView==null){
			vh = new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.coupon_list_item, null);
			vh.tv_coupon_money= (TextView) convertView.findViewById(R.id.tv_coupon_money);
			vh.tv_coupon_name= (TextView) convertView.findViewById(R.id.tv_coupon_name);
			vh.tv_coupon_time= (TextView) convertView.findViewById(R.id.tv_coupon_use_time);
			vh.img_coupon_state=(ImageView) convertView.findViewById(R.id.img_coupon_state);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		vh.tv_coupon_money.setText(mData.money);
		vh.tv_coupon_name.setText(mData.name);
		// The validity line is the fixed prefix followed by use_time.
		StringBuffer s=new StringBuffer();
		s.append("有效期 : ");s.append(mData.use_time);
		vh.tv_coupon_time.setText(s.toString());
		// Status 1 shows the used badge, and 0 or 2 show the expired badge. Any other status keeps
		// whatever image the recycled or newly inflated view already had.
		vh.img_coupon_state.setVisibility(View.VISIBLE);
		if(mData.status==1){
			vh.img_coupon_state.setImageResource(R.drawable.icon_used);
		}else if(mData.status==0|| mData.status==2){
			vh.img_coupon_state.setImageResource(R.drawable.icon_past_time);
		}
		return convertView;
	}
	public class ViewHolder{
		public TextView tv_coupon_money;
		public TextView tv_coupon_time;
		public TextView tv_coupon_name;
		public ImageView img_coupon_state;
	}

}
