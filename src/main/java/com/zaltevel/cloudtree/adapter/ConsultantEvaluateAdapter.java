/*
 * Shows a list of evaluations in which row 0 is a summary header with an overall score and stars,
 * and every later row shows one user's nickname, date, text, rating and avatar. getView inflates
 * each row once, caches its child views in a ViewHolder kept as the view's tag, and on every bind
 * decides which of the two sections is visible. When the list has fewer than four entries, the
 * last row gets a filler height so short content still reaches down the screen. When there is
 * exactly one entry, a hint panel appears whose text depends on that entry's type. addDate appends
 * further entries to the same list and refreshes the rows.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.EvaluateBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorDetailFragment;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ConsultantEvaluateAdapter extends BaseAdapter {

	/**
	 * This is the caller's list itself; addDate grows it in place, so it must be a mutable list.
	 * When it is null, getCount reports 0 and no rows are bound.
	 */
	private List<EvaluateBean.Evaluate> mlist;
	private Context mcontext;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private View.OnClickListener mOnClickListener;
	private int ColorValue;

	public ConsultantEvaluateAdapter(Context context, List<EvaluateBean.Evaluate> list,
			View.OnClickListener onclicklistener) {
		mlist = list;
		mcontext = context;
		options = PickerlImageLoadTool
				.getDisplayImageOptions(R.drawable.ic_default_head);
		ColorValue = R.color.background_green;
		mOnClickListener = onclicklistener;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the evaluation at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		LinearLayout lt_Consult_Evaluate, rlt_Counselor;
		View View_Line;
		TextView tvCname, tvUname, tvDate, tvContent,mResultTv,mView_button_height;
		LinearLayout mLt_error_hint_evaluate;
		TextView tv_error_hint_evaluate;
		RatingBar rtTotal, rtUser;
		ImageView imgUserHead;

		// A fresh row looks up its children once and stores them in the holder. A recycled row
		// takes them back from its tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.fragment_consultant_evaluate, null);
			lt_Consult_Evaluate = (LinearLayout) convertView
					.findViewById(R.id.lt_user_evaluate);
			rlt_Counselor = (LinearLayout) convertView
					.findViewById(R.id.rlt_counselor);
			View_Line = convertView.findViewById(R.id.view_line);

			imgUserHead = (ImageView) convertView
					.findViewById(R.id.img_user_head);
			tvCname = (TextView) convertView
					.findViewById(R.id.tv_counselor_name);
			tvUname = (TextView) convertView.findViewById(R.id.tv_user_name);
			tvDate = (TextView) convertView.findViewById(R.id.tv_add_date);
			tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			rtTotal = (RatingBar) convertView.findViewById(R.id.ratingBarTotal);
			rtUser = (RatingBar) convertView.findViewById(R.id.ratingBarUser);
			mResultTv = (TextView) convertView.findViewById(R.id.tv_height);
		
			mView_button_height=(TextView) convertView.findViewById(R.id.view_button_height);
			mLt_error_hint_evaluate=(LinearLayout) convertView.findViewById(R.id.lt_error_hint_evaluate);
			tv_error_hint_evaluate=(TextView) convertView.findViewById(R.id.tv_error_hint_evaluate);
			mViewHolder.lt_Consult_Evaluate = lt_Consult_Evaluate;
			mViewHolder.rlt_Counselor = rlt_Counselor;
			mViewHolder.imgUserHead = imgUserHead;
			mViewHolder.tvCname = tvCname;
			mViewHolder.tvUname = tvUname;
			mViewHolder.tvDate = tvDate;
			mViewHolder.tvContent = tvContent;
			mViewHolder.rtTotal = rtTotal;
			mViewHolder.rtUser = rtUser;
			mViewHolder.mView_button_height=mView_button_height;
			mViewHolder.mResultTv=mResultTv;
			mViewHolder.mLt_error_hint_evaluate=mLt_error_hint_evaluate;
			mViewHolder.tv_error_hint_evaluate=tv_error_hint_evaluate;
				
			
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
			lt_Consult_Evaluate = mViewHolder.lt_Consult_Evaluate;
			rlt_Counselor = mViewHolder.rlt_Counselor;
			View_Line = mViewHolder.View_Line;
			tvCname = mViewHolder.tvCname;
			tvUname = mViewHolder.tvUname;
			tvDate = mViewHolder.tvDate;
			tvContent = mViewHolder.tvContent;
			rtTotal = mViewHolder.rtTotal;
			rtUser = mViewHolder.rtUser;
			imgUserHead = mViewHolder.imgUserHead;		
			 mResultTv=mViewHolder.mResultTv;
			 mView_button_height=mViewHolder.mView_button_height;
			 mLt_error_hint_evaluate=mViewHolder.mLt_error_hint_evaluate;
			 tv_error_hint_evaluate=mViewHolder.tv_error_hint_evaluate;
		}	
		// Passing 0 for both specs measures the hint panel in UNSPECIFIED mode, before its
		// visibility is decided below.
		mLt_error_hint_evaluate.measure(0, 0);
	    //没有评价时候设置的占位的高
	     if(mlist.size()<4){
	    	 // Only the last row gets the filler. For example, with 3 entries, position 2 gets the
	    	 // screen height minus STICKY_HEIGHT2, and positions 0 and 1 get 0.
	    	 if(mlist.size()-1==position){
	    		 mViewHolder.mView_button_height.setHeight(MeasureUtil.getScreenHeight(mcontext)-CounselorDetailFragment.STICKY_HEIGHT2);
	    	 }else{
	    		 mViewHolder.mView_button_height.setHeight(0); 
	    	 }
	    	
	     
	     }else{
	    	 // The height is reset on every bind because a recycled row may still carry the filler
	    	 // height from an earlier bind.
	    	 mViewHolder.mView_button_height.setHeight(0); 
	     }
	     //只有咨询师一条数据的时候显示提示
	     if(mlist.size()==1){
	    	 // With one entry only the header row exists, so the hint fills the space below it
	    	 // with 50px of top padding. A type of 1 selects the network-error text; any other
	    	 // type selects the no-evaluations text.
	    	 mViewHolder.mLt_error_hint_evaluate.setVisibility(View.VISIBLE);
	    	 mViewHolder.mLt_error_hint_evaluate.setPadding(0, 50, 0, 0);	
	    	if(mlist.get(0).type==1){
	    		tv_error_hint_evaluate.setText("网络异常，请连接后重试");

	    	}else{
	    		tv_error_hint_evaluate.setText("暂无评价");
	    	}
	     }else{
	    	 mViewHolder.mLt_error_hint_evaluate.setVisibility(View.GONE);
	     }
		// The header reads its score from the first entry, the same way later rows read theirs.
		if (position == 0) {
			rlt_Counselor.setVisibility(View.VISIBLE);
			lt_Consult_Evaluate.setVisibility(View.GONE);

			// Builds HTML such as "服务评价 <font color="#9E9E9E">(score 分)", which Html.fromHtml
			// renders with the bracketed score in grey.
			StringBuffer sb = new StringBuffer();
			sb.append("服务评价 ").append(
					"<font color=\"#9E9E9E\">" + "("
							+ mlist.get(position).score + " 分" + ")");
			tvCname.setText(Html.fromHtml(sb.toString()));
			rtTotal.setRating(mlist.get(position).score);// 设置几颗星星
			//设置为排序的高度
			mResultTv.setHeight(CounselorDetailFragment.STICKY_HEIGHT2);
		} else {
			// Non-header rows collapse the sort-bar spacer to 0 and swap sections, undoing any
			// header state left in a recycled view.
			mResultTv.setHeight(0);
			rlt_Counselor.setVisibility(View.GONE);
			lt_Consult_Evaluate.setVisibility(View.VISIBLE);

			tvUname.setText(mlist.get(position).nickname);
			tvDate.setText(mlist.get(position).add_time);
			tvContent.setText(mlist.get(position).content);
			rtUser.setRating(mlist.get(position).score);

			// The user's ucode is stored on the avatar under R.id.UCODE so the single shared
			// listener can tell which user was tapped.
			imgUserHead.setTag(R.id.UCODE, mlist.get(position).ucode);
			imgUserHead.setOnClickListener(mOnClickListener);
			PickerlImageLoadTool.disPlayImageView(
					mlist.get(position).avatars, imgUserHead, options);

		}

		return convertView;
	}

	/**
	 * Holds the child views of one inflated row. It is stored as the row's tag and read back when
	 * the row is recycled.
	 */
	private final class ViewHolder {

		private LinearLayout lt_Consult_Evaluate, rlt_Counselor;
		private View View_Line;
		private ImageView imgCounselorHead, imgUserHead;
		private TextView tvCname, tvUname, tvDate, tvContent,mView_button_height;
		
		private RatingBar rtTotal, rtUser;
		private TextView mResultTv;
	    private LinearLayout mLt_error_hint_evaluate;
	    private TextView tv_error_hint_evaluate;
	}

	/**
	 * 追加数据
	 * 
	 * @param list
	 */
	public void addDate(List<EvaluateBean.Evaluate> list) {
		// A null page is ignored. Otherwise the entries are appended after the existing ones, so
		// positions already shown stay the same.
		if (list != null) {
			mlist.addAll(list);
			this.notifyDataSetChanged();
		}

	}
}
