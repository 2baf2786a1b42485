/*
 * Fills a menu list from ContentModel entries; each row shows an icon and a label, plus an
 * optional red count badge or an account-balance block. getView recycles rows through a ViewHold
 * tag, then derives badge visibility from the label text, the shared counter CST.CONSULTNUM and a
 * per-position flag map. The map starts as true for each position present at construction.
 * visibleItem sets a position to false and refreshes, after which that row's badge stays hidden.
 * Taps on a row or on its pay block go to one caller-supplied listener, which reads the label and
 * position from tags on the row.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.model.ContentModel;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.Validate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentAdapter extends BaseAdapter {

	private List<ContentModel> mlist;
	private Context context;
	private Drawable drawable;
	private int ColorValue, slideColorValue;
	private View.OnClickListener mOnClickListener;
	/**
	 * Keys are list positions, not item identities, so a flag stays with an index if the list is
	 * reordered.
	 */
	private Map<Integer, Boolean> map;

	public ContentAdapter(Context context, List<ContentModel> mlist,
			View.OnClickListener mOnClickListener) {
		this.context = context;
		this.mlist = mlist;
		this.mOnClickListener = mOnClickListener;
		ColorValue = R.color.background_green;
		// The rounded background is built once here and shared by every bind of the account row.
		drawable = Validate.SetDrawableByAround(context, ColorValue, 6, 2);
		map = new HashMap<Integer, Boolean>();
		// 默认数据全为显示数字
		initMap();
	}

	@Override
	public int getCount() {
		return (mlist != null) ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mlist != null) ? mlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		RelativeLayout lt_select;
		TextView FlagView;
		FrameLayout flt_redpoint;
		View Lineview, viewTop;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.content_item, null);

			LinearLayout lt_pay = (LinearLayout) convertView
					.findViewById(R.id.lt_pay);
			hold.lt_pay = lt_pay;

			TextView tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
			hold.tv_pay = tv_pay;

			TextView textView = (TextView) convertView
					.findViewById(R.id.item_textview);
			hold.textView = textView;

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.item_imageview);
			hold.imageView = imageView;

			lt_select = (RelativeLayout) convertView
					.findViewById(R.id.lt_select);
			hold.lt_select = lt_select;
			FlagView = (TextView) convertView.findViewById(R.id.tv_flagview);
			viewTop = convertView.findViewById(R.id.view_top);
			hold.viewTop = viewTop;
			hold.FlagView = FlagView;
			Lineview = convertView.findViewById(R.id.view_line);
			hold.Lineview = Lineview;
			flt_redpoint = (FrameLayout) convertView
					.findViewById(R.id.flt_redpoint);
			hold.fltRedpoint = flt_redpoint;

			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
			TextView textView = hold.textView;
			ImageView imageView = hold.imageView;
			lt_select = hold.lt_select;
			Lineview = hold.Lineview;
			flt_redpoint = hold.fltRedpoint;
			FlagView = hold.FlagView;
			viewTop = hold.viewTop;
			LinearLayout lt_pay = hold.lt_pay;
			TextView tv_pay = hold.tv_pay;
		}
		
		// Only the two labels checked here can show a badge; every other label hides it.
		if(mlist.get(position).getText().equals("我的咨询") || mlist.get(position).getText().equals("我的消息")){
			 if(mlist.get(position).getText().equals("我的咨询") && CST.CONSULTNUM>0){	
				 // Counts from 1 to 9 show as digits; 10 or more show as three dots. For example,
				 // 12 is shown as "•••".
				 if(CST.CONSULTNUM>=10){
					 FlagView.setText("•••");
				 }else{
					 FlagView.setText(CST.CONSULTNUM+"");
				 }
				 flt_redpoint.setVisibility(View.VISIBLE);  
			 }else{
				 // Here the badge is hidden only at position 1. At other positions it keeps
				 // whatever visibility the view already had.
				 if(position==1){
					 flt_redpoint.setVisibility(View.GONE);	
				 }
			 }
		}else{			
			flt_redpoint.setVisibility(View.GONE); 		 
		}
		// 标记为不显示数字的项隐藏红点
		if (Boolean.FALSE.equals(map.get(position))) {
			// map.get returns null for positions added after construction, and
			// Boolean.FALSE.equals(null) is false, so those rows are not suppressed by this check.
			flt_redpoint.setVisibility(View.GONE);
		}
		// Only the row at index 5 shows the top divider view.
		if (position == 5) {
			viewTop.setVisibility(View.VISIBLE);
		} else {
			viewTop.setVisibility(View.GONE);
		}
		if (mlist.get(position).getText().equals("我的账户")) {// 账户加载金额item
			// The account row never shows the badge. Instead it shows the balance block with the
			// shared rounded background and text in the same colour resource.
			flt_redpoint.setVisibility(View.GONE);
			hold.lt_pay.setVisibility(View.VISIBLE);
			hold.lt_pay.setBackgroundDrawable(drawable);
			hold.tv_pay.setTextColor(context.getResources().getColor(
					ColorValue));
		}else{
			hold.lt_pay.setVisibility(View.GONE);
		}
		hold.imageView.setImageResource(mlist.get(position).getImageView());
		hold.textView.setText(mlist.get(position).getText());
		// The label and position tags let the shared listener identify which menu entry was
		// tapped.
		lt_select.setTag(R.id.slidemenu, mlist.get(position).getText());
		lt_select.setTag(R.id.MenuPosition, position);
		hold.lt_select.setOnClickListener(mOnClickListener);
		hold.lt_pay.setOnClickListener(mOnClickListener);
		return convertView;
	}

	private static class ViewHold {
		public ImageView imageView;
		public TextView textView;
		private RelativeLayout lt_select;
		private LinearLayout lt_pay;
		private TextView tv_pay;
		private View Lineview;
		private TextView FlagView;
		private FrameLayout fltRedpoint;
		private View viewTop;
	}

	/**
	 * 标记该项不显示数字并刷新
	 * 
	 * @param position
	 */
	public void visibleItem(int position) {
		// Stores false under this index; the call to notifyDataSetChanged makes the badge check in
		// getView hide the red point on the next bind.
		map.put(position, false);
		notifyDataSetChanged();
	}

	private void initMap() {
		// 默认数据全为显示数字
		if (mlist != null) {
			// Marks each index present at construction as true. Positions added to the list later
			// get no entry.
			for (int i = 0; i < mlist.size(); i++) {
				map.put(i, true);
			}
		}
	}
}
