/*
 * Fills one bill row per entry with remark, time and money. A ViewHolder is kept in the row's tag,
 * so recycled rows skip the view lookups.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.MyAccountBean;

import java.util.List;

/**
 * 账单列表: 说明、时间、金额(各行统一用第一行记下的字号); 点击一行(rlt_orders_details)交给listener,
 * 行上带有账单类型(tag_orders_type, Integer)和单号(tag_orders_sn, String)
 */
public class MyAccountAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyAccountBean.Bill> mList;
	private View.OnClickListener mOnClickListener;
	/**
	 * A colour resource id, resolved with getColor on every row for the money text.
	 */
	private int mColorValue;

	public MyAccountAdapter(Context context, List<MyAccountBean.Bill> list, View.OnClickListener onClickListener,
			int colorValue) {
		mContext = context;
		mList = list;
		mOnClickListener = onClickListener;
		mColorValue = colorValue;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_my_account_item, parent, false);
			holder = new ViewHolder();
			holder.rltDetails = convertView.findViewById(R.id.rlt_orders_details);
			holder.tvRemark = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyAccountBean.Bill bill = mList.get(position);
		holder.tvRemark.setText(bill.remark);
		holder.tvTime.setText(bill.add_time);
		holder.tvMoney.setTextColor(mContext.getResources().getColor(mColorValue));
		// The text size comes only from the first bill's size field, in pixels, and applies to
		// every row; a first bill with size 40 makes each amount 40px. A size of zero or less
		// leaves the current size unchanged.
		if (mList.get(0).size > 0) {
			holder.tvMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, mList.get(0).size);
		}
		holder.tvMoney.setText(bill.money);
		// The type and number go on the clickable area rather than the row, because that is the
		// view the listener receives. They are reset on each call because rows are recycled.
		holder.rltDetails.setTag(R.id.tag_orders_type, bill.type);
		holder.rltDetails.setTag(R.id.tag_orders_sn, bill.sn);
		holder.rltDetails.setOnClickListener(mOnClickListener);
		return convertView;
	}

	private static final class ViewHolder {
		private View rltDetails;
		private TextView tvRemark;
		private TextView tvTime;
		private TextView tvMoney;
	}
}
