/*
 * Pages through counselor cards whose views are built outside and passed in as mListViews, filling
 * each card from the Consult at the same index of mList. instantiateItem first repoints the shared
 * member fields at the children of the page being created, then writes the counselor's avatar,
 * brief, name, certificate, specialty, like count and like icon into them. Each card's background
 * cycles through a fixed set of four drawables. Taps on the like icon and on the brief go to one
 * listener, which tells cards apart by tags holding the position or the counselor's ucode.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.FamousCounselorBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.view.JustifyTextView;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 类名称：MyViewPagerAdapter
 * 
 * 类描述：ViewPager
 * 
 */
public class MyViewPagerAdapter extends PagerAdapter {

	private int ScreenWidth;
	private int ScreenHeight;

	private List<FamousCounselorBean.Consult> mList;
	private DisplayImageOptions options;
	/**
	 * One prebuilt page per counselor. getCount uses this list's size, so mList must be at least
	 * as long.
	 */
	private List<View> mListViews;
	/**
	 * These fields point at the children of the most recently instantiated page only, and are
	 * overwritten on each instantiateItem.
	 */
	private ImageView mImg_bg;
	private ImageView mImg_love;
	private TextView mLove_num;
	private LinearLayout mLt_view;
	private TextView mTv_good_at;
	private RoundedImageView mImg_counselor_headpic;
	private JustifyTextView mTv_counselor_brief;
	private TextView mTv_nickname;
	private TextView mTv_cerification;
	private LinearLayout lt_counselor_brief;

	private Context mContext;
	private OnClickListener mOnClickListener;
	public MyViewPagerAdapter(Context context, List<View> mListViews,
			List<FamousCounselorBean.Consult> mlist,OnClickListener mOnclick) {
		this.mListViews = mListViews;
		options = PickerlImageLoadTool
				.getDisplayImageOptions(R.drawable.ic_default_head);
		this.mList = mlist;
		mContext = context;
		mOnClickListener=mOnclick;

		ScreenWidth = MeasureUtil.getScreenWidth(mContext);
		ScreenHeight = MeasureUtil.getScreenHeight(mContext);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mListViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mListViews.get(position);

		// Must run before the setters below, which write through the fields it assigns.
		findViewByid(v);
		PickerlImageLoadTool.disPlayImageView(mList.get(position).avatars,
				mImg_counselor_headpic, options);

		mTv_counselor_brief.setText(mList.get(position).reclang);

		// 昵称
		mTv_nickname.setText(mList.get(position).real_name);
		// 认证
		mTv_cerification.setText(mList.get(position).certificate);
		// 擅长
		mTv_good_at.setText(mList.get(position).good_cat);
		// 点赞数
		mLove_num.setText(new StringBuilder().append(
				mList.get(position).zans).toString());

		// 点赞状态
		if (mList.get(position).is_zan == 1) {
			mImg_love.setImageResource(R.drawable.icon_thumb_up_click);
		} else {
			mImg_love.setImageResource(R.drawable.icon_thumb_up);
		}

		// Tags let the shared listener identify the counselor or the page index without holding
		// per-page state.
		lt_counselor_brief.setTag(R.id.ConsultantId, mList.get(position).ucode);
		mImg_love.setTag(R.id.Position, position);
		
		// 设置背景
		String imageUri = "drawable://"
				+ drawable_Bg[position % drawable_Bg.length];
		PickerlImageLoadTool.disPlayImageView(imageUri, mImg_bg, options);

		// The returned object is the page view itself, which is why isViewFromObject can compare
		// by identity.
		container.addView(mListViews.get(position), 0);

		return mListViews.get(position);
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private int[] drawable_Bg = new int[] { R.drawable.pink_bg,
			R.drawable.dark_blue_bg, R.drawable.sky_blue_bg,
			R.drawable.purple_bg };

	// 找到子View里的控件
	private void findViewByid(View v) {
		mLt_view = (LinearLayout) v.findViewById(R.id.lt_view);

		// 背景
		mImg_bg = (ImageView) v.findViewById(R.id.img_bg);
		// 擅长
		mTv_good_at = (TextView) v.findViewById(R.id.tv_good_at);
		mLove_num = (TextView) v.findViewById(R.id.love_num);
		mImg_love = (ImageView) v.findViewById(R.id.img_love);
		mTv_counselor_brief = (JustifyTextView) v
				.findViewById(R.id.tv_counselor_brief);
		mImg_counselor_headpic = (RoundedImageView) v
				.findViewById(R.id.img_counselor_headpic);
		mTv_nickname = (TextView) v.findViewById(R.id.tv_nickname);
		mTv_cerification = (TextView) v.findViewById(R.id.tv_cerification);
		lt_counselor_brief = (LinearLayout) v
				.findViewById(R.id.lt_counselor_brief);
		// Listeners are reattached whenever a page is instantiated, and all pages share the one
		// handler passed to the constructor.
		mImg_love.setOnClickListener(mOnClickListener);
		lt_counselor_brief.setOnClickListener(mOnClickListener);
	}

}
