/*
 * Binds a list of column articles to rows showing the title, author avatar and name, comment count
 * and like count. When is_zan is 1 the like icon is drawn as pressed. One click listener passed in
 * handles both the like icon and the whole row. It learns which article was tapped from the tags
 * set on each.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.CounselorColumBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ColumArticleAdapter extends BaseAdapter {

	private Context mContext;
	private List<CounselorColumBean.Article> mList;
	private DisplayImageOptions options;
	private View.OnClickListener mOnClickListener;
	private LayoutInflater inflater;

	public ColumArticleAdapter(Context context, List<CounselorColumBean.Article> mlist,
			View.OnClickListener mOnClickListener) {
		mContext = context;
		mList = mlist;
		this.mOnClickListener = mOnClickListener;
		// The default head image is the placeholder while an avatar loads, or if loading fails.
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the article, and getItemId is always 0, so listeners must rely
		// on the view tags.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// The first bind inflates the layout and caches its child views in a ViewHolder. Recycled
		// rows reuse that holder.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.colum_article_item, null);
			viewholder.vTv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewholder.vImg_author_headpic = (RoundedImageView) convertView.findViewById(R.id.img_author_headpic);
			viewholder.vTv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			viewholder.vImg_comment = (ImageView) convertView.findViewById(R.id.img_comment);
			viewholder.vTv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
			viewholder.vImg_thumb_up = (ImageView) convertView.findViewById(R.id.img_thumb_up);
			viewholder.vTv_thumb_up_num = (TextView) convertView.findViewById(R.id.tv_thumb_up_num);
			viewholder.vLt_hot_article = (LinearLayout) convertView.findViewById(R.id.lt_hot_article);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.vTv_title.setText(mList.get(position).title);
		PickerlImageLoadTool.disPlayImageView(mList.get(position).avatars, viewholder.vImg_author_headpic, options);
		viewholder.vTv_nickname.setText(mList.get(position).author);
		// Adding an empty string turns the count into text, so setText never takes it as a
		// resource id.
		viewholder.vTv_comment_num.setText(mList.get(position).comments + "");
		viewholder.vTv_thumb_up_num.setText(mList.get(position).zans + "");
		// Both branches set the icon, so a recycled row never keeps the previous article's like
		// state.
		if(mList.get(position).is_zan==1){
			viewholder.vImg_thumb_up.setImageResource(R.drawable.icon_thumb_up_click);
		}else{
			viewholder.vImg_thumb_up.setImageResource(R.drawable.icon_thumb_up);
		}
		// The listener reads the position, article id and current is_zan value to toggle the like.
		viewholder.vImg_thumb_up.setTag(R.id.Position, position);
		viewholder.vImg_thumb_up.setTag(R.id.ArticleId, mList.get(position).id);
		viewholder.vImg_thumb_up.setTag(R.id.iszan, mList.get(position).is_zan);
		viewholder.vImg_thumb_up.setOnClickListener(mOnClickListener);
		// A tap on the row passes the article id and the author's ucode.
		viewholder.vLt_hot_article.setTag(R.id.ArticleId, mList.get(position).id);
		viewholder.vLt_hot_article.setTag(R.id.UCODE, mList.get(position).ucode);
		viewholder.vLt_hot_article.setOnClickListener(mOnClickListener);
		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter.
	 */
	public static class ViewHolder {
		private TextView vTv_title, vTv_nickname, vTv_comment_num, vTv_thumb_up_num;
		private RoundedImageView vImg_author_headpic;
		private ImageView vImg_comment, vImg_thumb_up;
		private LinearLayout vLt_hot_article;
	}
}
