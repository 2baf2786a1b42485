/*
 * Fills a list of coupons, one row per item, with amount, name and a validity line, and shows the
 * select icon on at most the row whose coupon id matches the chosen id. select stores the chosen
 * id and a flag that hides every icon, then asks the list to redraw, so every visible row runs
 * getView again with the new state.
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
import com.zaltevel.cloudtree.bean.MyCoupon;

import java.util.List;

public class SelectCouponAdapter extends BaseAdapter {
    public class ViewHolder {
        public TextView tv_coupon_money;
        public TextView tv_coupon_name;
        public TextView tv_coupon_time;
        public ImageView img_select;
    }

    private List<MyCoupon.UseCoupon> mList;
    private Context context;
    /**
     * Compared with each coupon's id. It holds Java's default 0 until select is called, so before
     * then a coupon whose id is 0 shows as chosen.
     */
    private int couponId;
    /**
     * When true, no row shows the select icon, whatever couponId holds.
     */
    private boolean unable;
    public SelectCouponAdapter(Context context, List<MyCoupon.UseCoupon> mList) {
        this.context = context;
        this.mList = mList;
    }

    public void select(int CouponId, boolean Unable){
        this.couponId = CouponId;
        this.unable = Unable;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, not the coupon.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        MyCoupon.UseCoupon mData = mList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.coupon_list_item, null);
            viewHolder.tv_coupon_money = (TextView) convertView.findViewById(R.id.tv_coupon_money);
            viewHolder.tv_coupon_name = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            viewHolder.tv_coupon_time = (TextView) convertView.findViewById(R.id.tv_coupon_use_time);
            viewHolder.img_select = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.tv_coupon_money.setText(mData.money);
        viewHolder.tv_coupon_name.setText(mData.name);
        StringBuffer sb = new StringBuffer();
        sb.append("有效期 : ");
        sb.append(mData.use_time);
        viewHolder.tv_coupon_time.setText(sb.toString());
        // Every branch sets the icon's visibility because a recycled row keeps whatever its last
        // coupon left. With couponId 7 and unable false, only the row whose id is 7 shows the
        // icon.
        if (!unable) {
            if(couponId == mData.id){
                viewHolder.img_select.setVisibility(View.VISIBLE);
            }else{
                viewHolder.img_select.setVisibility(View.GONE);
            }
        }else{
            viewHolder.img_select.setVisibility(View.GONE);
        }
        return convertView;
    }


}
