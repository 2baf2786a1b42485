/*
 * Binds article entries into list rows that hold two layouts in one inflated view: a large top
 * card and a compact row with a picture. getView shows the card only for position 0 while
 * isCollection is false, and shows the compact row for every other case, hiding the other layout
 * each time. Clicks are not handled here; the listener passed in is attached to the card, the
 * compact row and the thumb icons. Article id, position, liked flag and the mod, pa and type
 * values are stored as view tags for that listener to read. isCollection is read on every bind, so
 * a change shows at the next refresh.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.ArticleListBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.view.JustifyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class MentalityHotAdapter extends BaseAdapter{

	Context mContext;
	List<ArticleListBean.ArticleList> mList;
	private DisplayImageOptions options;
	/**
	 * Supplied by the caller and shared by all clickable views, so it must tell them apart by view
	 * id and read the tags set in getView.
	 */
	private View.OnClickListener mOnClickListener;
	/**
	 * When true, position 0 is drawn as a compact row like the others; set it before the list is
	 * bound or refreshed.
	 */
	public boolean isCollection = false;

	public MentalityHotAdapter(Context context, List<ArticleListBean.ArticleList> list, View.OnClickListener onclickListener) {
		this.mContext = context;
		this.mList = list;
		// Built once and reused for both the top card background and the compact row picture.
		this.options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_bg);
		this.mOnClickListener = onclickListener;
	}
	
	@Override
	public int getCount() {
		// A null list shows zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, not the article.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views for both layouts are looked up once per inflated row and cached, because a
		// recycled row may show either layout later.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_mentality_hot, null);
			LinearLayout mLt_top = (LinearLayout) convertView.findViewById(R.id.lt_top);
			ImageView mImg_top_bg = (ImageView) convertView.findViewById(R.id.img_top_bg);
			TextView mTv_title_top = (TextView) convertView.findViewById(R.id.tv_title_top);
			JustifyTextView mTv_content_top = (JustifyTextView) convertView.findViewById(R.id.tv_content_top);
			TextView mTv_origin_top = (TextView) convertView.findViewById(R.id.tv_origin_top);
			TextView mTv_thumb_up_num_top = (TextView) convertView.findViewById(R.id.tv_thumb_up_num_top);
			ImageView mImg_thumb_up_num_top = (ImageView) convertView.findViewById(R.id.img_thumb_up_num_top);
			TextView mTv_comment_num_top = (TextView) convertView.findViewById(R.id.tv_comment_num_top);
			ImageView mImg_comment_num_top = (ImageView) convertView.findViewById(R.id.img_comment_num_top);
			TextView mTv_title = (TextView) convertView.findViewById(R.id.tv_title);
			ImageView mImg_picture = (ImageView) convertView.findViewById(R.id.img_picture);
			TextView mTv_origin = (TextView) convertView.findViewById(R.id.tv_origin);
			TextView mTv_thumb_up_num = (TextView) convertView.findViewById(R.id.tv_thumb_up_num);
			ImageView mImg_thumb_up_num = (ImageView) convertView.findViewById(R.id.img_thumb_up_num);
			TextView mTv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
			ImageView mImg_comment_num = (ImageView) convertView.findViewById(R.id.img_comment_num);
			RelativeLayout rlt_bottom = (RelativeLayout) convertView.findViewById(R.id.rlt_bottom);
			
			viewHolder.view_bottom = convertView.findViewById(R.id.view_bottom);
			viewHolder.vLt_top = mLt_top;
			viewHolder.vImg_top_bg = mImg_top_bg;
			viewHolder.vTv_title_top = mTv_title_top;
			viewHolder.vTv_content_top = mTv_content_top;
			viewHolder.vTv_origin_top = mTv_origin_top;
			viewHolder.vTv_thumb_up_num_top = mTv_thumb_up_num_top;
			viewHolder.vImg_thumb_up_num_top = mImg_thumb_up_num_top;
			viewHolder.vTv_comment_num_top = mTv_comment_num_top;
			viewHolder.vImg_comment_num_top = mImg_comment_num_top;
			viewHolder.vTv_title = mTv_title;
			viewHolder.vImg_picture = mImg_picture;
			viewHolder.vTv_origin = mTv_origin;
			viewHolder.vTv_thumb_up_num = mTv_thumb_up_num;
			viewHolder.vImg_thumb_up_num = mImg_thumb_up_num;
			viewHolder.vTv_comment_num = mTv_comment_num;
			viewHolder.vImg_comment_num = mImg_comment_num;
			viewHolder.vRlt_bottom = rlt_bottom;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// For example, position 0 with isCollection false gets the top card; position 0 with
		// isCollection true, or position 3, gets the compact row.
		if (position == 0 && !isCollection){
			viewHolder.vLt_top.setVisibility(View.VISIBLE);
			// The compact row and its bottom view are hidden so only the card shows; the else
			// branch makes them visible again for recycled rows.
			viewHolder.vRlt_bottom.setVisibility(View.GONE);
			viewHolder.view_bottom.setVisibility(View.GONE);
			PickerlImageLoadTool.disPlayImageView(mList.get(position).pic, viewHolder.vImg_top_bg, options);
			viewHolder.vTv_title_top.setText(mList.get(position).title);
			viewHolder.vTv_content_top.setText(mList.get(position).brief+"");
			viewHolder.vTv_origin_top.setText(mList.get(position).author);
			viewHolder.vTv_thumb_up_num_top.setText(mList.get(position).zans+"");
			viewHolder.vTv_comment_num_top.setText(mList.get(position).comments+"");
			
			// Sets the card's thumb icon, since a recycled view may still show another article's
			// state.
			if (mList.get(position).is_zan == 1){
				viewHolder.vImg_thumb_up_num_top.setImageResource(R.drawable.icon_thumb_up_click);
			}else{
				viewHolder.vImg_thumb_up_num_top.setImageResource(R.drawable.icon_thumb_up);
			}
			
			// The card carries mod, pa and type for the caller's listener, not the article id.
			viewHolder.vLt_top.setTag(R.id.Mode, mList.get(position).mod);
			viewHolder.vLt_top.setTag(R.id.ModePa, mList.get(position).pa);
			viewHolder.vLt_top.setTag(R.id.ModeType, mList.get(position).type);
			viewHolder.vLt_top.setOnClickListener(mOnClickListener);
			
			// The card's thumb icon gets the same position, id and liked tags as the compact row's
			// icon, so the listener can handle both alike.
			viewHolder.vImg_thumb_up_num_top.setTag(R.id.Position, position);
			viewHolder.vImg_thumb_up_num_top.setTag(R.id.ArticleId, mList.get(position).id);
			viewHolder.vImg_thumb_up_num_top.setTag(R.id.iszan,mList.get(position).is_zan);
			viewHolder.vImg_thumb_up_num_top.setOnClickListener(mOnClickListener);
			
		}else{
			
			// The card is hidden and the compact row shown; the card's views keep stale values but
			// are not visible.
			viewHolder.vLt_top.setVisibility(View.GONE);
			viewHolder.vRlt_bottom.setVisibility(View.VISIBLE);
			viewHolder.view_bottom.setVisibility(View.VISIBLE);
			PickerlImageLoadTool.disPlayImageView(mList.get(position).pic, viewHolder.vImg_picture, options);
			viewHolder.vTv_title.setText(mList.get(position).title);
			viewHolder.vTv_origin.setText(mList.get(position).author);
			viewHolder.vTv_thumb_up_num.setText(mList.get(position).zans+"");
			viewHolder.vTv_comment_num.setText(mList.get(position).comments+"");
			
		}
		// The compact icon and its tags are set for every position, even when the compact row is
		// hidden, so a recycled view never carries another article's data.
		if(mList.get(position).is_zan == 1){
			viewHolder.vImg_thumb_up_num.setImageResource(R.drawable.icon_thumb_up_click);
		}else{
			viewHolder.vImg_thumb_up_num.setImageResource(R.drawable.icon_thumb_up);
		}
		viewHolder.vImg_thumb_up_num.setTag(R.id.Position, position);
		viewHolder.vImg_thumb_up_num.setTag(R.id.ArticleId, mList.get(position).id);
		viewHolder.vImg_thumb_up_num.setTag(R.id.iszan,mList.get(position).is_zan);
		viewHolder.vImg_thumb_up_num.setOnClickListener(mOnClickListener);
		// The compact row carries only the article id; the card uses the mod, pa and type tags
		// instead.
		viewHolder.vRlt_bottom.setTag(R.id.ArticleId, mList.get(position).id);
		viewHolder.vRlt_bottom.setOnClickListener(mOnClickListener);
		return convertView;
	}

	/**
	 * Caches the views of both layouts for one inflated row; it is stored as the row's tag and
	 * read back in getView.
	 */
	class ViewHolder {
		private LinearLayout vLt_top;
		private ImageView vImg_top_bg;
		private TextView vTv_title_top;
		private JustifyTextView vTv_content_top;
		private TextView vTv_origin_top;
		private TextView vTv_thumb_up_num_top;
		private ImageView vImg_thumb_up_num_top;
		private TextView vTv_comment_num_top;
		private ImageView vImg_comment_num_top;
		private TextView vTv_title;
		private ImageView vImg_picture;
		private TextView vTv_origin;
		private TextView vTv_thumb_up_num;
		private ImageView vImg_thumb_up_num;
		private TextView vTv_comment_num;
		private ImageView vImg_comment_num;
		private RelativeLayout vRlt_bottom;
		private View view_bottom;
	}
}
