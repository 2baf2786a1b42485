/*
 * Binds a list of Diary entries to list rows that show a title, a brief, a comment count, a
 * formatted date, an optional background image half the screen width tall, and a collect icon.
 * Rows reuse inflated views through a holder stored in each view's tag. Clicks on the row, the
 * phone-talk area and the share area go to a listener supplied by the caller, which reads the ids
 * or position set as tags. The collect icon gets one of two internal listeners instead, chosen by
 * the isCancel flag: one toggles the collect state through HelpCenterApi, and the other removes
 * the row after UserApi reports success.
 */
package com.zaltevel.cloudtree.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.MentalityNoteBean.Diary;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.UserApi.CacheCollectListener;
import com.zaltevel.cloudtree.user.collection.NoteCollectionFragment;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.utils.Methods;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Validate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class NoteAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list by reference, so addData and the remove-on-cancel path change the
	 * caller's list too.
	 */
	private List<Diary> mlist;
	private Context mcontext;
	private LayoutInflater inflater;
	/**
	 * Overwritten on every getView call, so it only holds the most recently bound entry; the click
	 * listeners look entries up by position instead.
	 */
	private Diary diary;
	private int ColorValue;
	private DisplayImageOptions options, optionsBg;
	private String sid;
	private Drawable drawable;
	/**
	 * When true, the icon toggles collect and uncollect; when false, the icon removes the entry
	 * from the list.
	 */
	private boolean is_Cancel;
	private int screenWidth;
	private android.widget.LinearLayout.LayoutParams params;

	private OnClickListener mOnClickListener;

	/**
	 * The context must be an Activity, because it is cast to read the display width; the session
	 * id is read once here and reused for every request.
	 */
	public NoteAdapter(Context context, List<Diary> diary, OnClickListener mOnclicklistener, int colorValue, boolean isCancel) {
		sid = new SharePreferencesUser(context).GetSessionId();
		mlist = diary;
		mcontext = context;
		ColorValue = colorValue;
		is_Cancel = isCancel;
		inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mOnClickListener = mOnclicklistener;
		drawable = Validate.SetDrawable(mcontext, ColorValue, 5);
		options = Methods.SetImageOptions();
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// One shared size for every background image: full screen width by half of it, e.g. 1080
		// px wide gives 1080 by 540.
		params = new LinearLayout.LayoutParams(screenWidth, screenWidth/2);
		optionsBg = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_bg);
	}

	/**
	 * Needs a non-null list from the constructor; notifyDataSetChanged makes the list rebind every
	 * visible row.
	 */
	public void addData(List<Diary> diaryList) {
		this.mlist.addAll(diaryList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the Diary, so callers must look up the entry in the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Runs for every visible row, so each view and tag below is reset for the current entry;
		// otherwise a recycled row would keep the previous entry's state.
		diary = mlist.get(position);
		ViewHolder viewHolder = null;
		ImageView img_bg_pic;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_note, null);

			TextView tv_comments = (TextView) convertView.findViewById(R.id.tv_comments);
			img_bg_pic = (ImageView) convertView.findViewById(R.id.img_bg_pic);
			TextView tv_brief = (TextView) convertView.findViewById(R.id.tv_brief);
			TextView tv_note_time = (TextView) convertView.findViewById(R.id.tv_note_time);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			LinearLayout lt_Item_Click = (LinearLayout) convertView.findViewById(R.id.lt_item_click);

			LinearLayout lt_phone_talk = (LinearLayout) convertView.findViewById(R.id.lt_phone_talk);
			LinearLayout lt_share = (LinearLayout) convertView.findViewById(R.id.lt_share);
			ImageView img_like = (ImageView) convertView.findViewById(R.id.img_like);

			viewHolder.tvComments = tv_comments;
			viewHolder.bgPic = img_bg_pic;
			viewHolder.img_like = img_like;
			viewHolder.tvBrief = tv_brief;
			viewHolder.tvNoteTime = tv_note_time;
			viewHolder.tvTitle = tv_title;
			viewHolder.lt_item_click = lt_Item_Click;
			viewHolder.ltPhoneTalk = lt_phone_talk;
			viewHolder.ltShare = lt_share;
			convertView.setTag(viewHolder);
		} else {
			// Recycled row: the cached views are reused, and img_bg_pic is set here because the
			// image branch below reads it.
			viewHolder = (ViewHolder) convertView.getTag();

			TextView tvComments = viewHolder.tvComments;
			img_bg_pic = viewHolder.bgPic;
			ImageView img_like = viewHolder.img_like;
			TextView tvBrief = viewHolder.tvBrief;
			TextView tvNoteTime = viewHolder.tvNoteTime;
			TextView tvTitle = viewHolder.tvTitle;
			LinearLayout ltItemClick = viewHolder.lt_item_click;
			LinearLayout lt_phone_talk = viewHolder.ltPhoneTalk;
			LinearLayout lt_share = viewHolder.ltShare;
		}

		// Hiding with GONE collapses the image space, so a recycled row doesn't show the previous
		// entry's picture.
		if(TextUtils.isEmpty(diary.pic)){
			viewHolder.bgPic.setVisibility(View.GONE);
			img_bg_pic.setVisibility(View.GONE);
		}else{
			img_bg_pic.setVisibility(View.VISIBLE);
			viewHolder.bgPic.setVisibility(View.VISIBLE);
			viewHolder.bgPic.setLayoutParams(params);
			PickerlImageLoadTool.disPlayImageView(diary.pic, viewHolder.bgPic, optionsBg);
		}
		// Adding an empty string turns the count into text, so setText doesn't treat a number as a
		// resource id.
		viewHolder.tvComments.setText(diary.comments + "");
		viewHolder.tvBrief.setText(diary.brief);
		// The date is cleared when absent so that stale text from a recycled row is not shown.
		if(!TextUtils.isEmpty(diary.add_time)){
			viewHolder.tvNoteTime.setText(Validate.getTimeFormat(diary.add_time, "yyyy-MM-dd"));
		} else {
			viewHolder.tvNoteTime.setText("");
		}
		// Zero means not collected; any other value shows the collected icon.
		if (diary.is_collect == 0) {
			viewHolder.img_like.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ic_collect_no));
		} else {
			viewHolder.img_like.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ic_collect));
		}
		viewHolder.tvTitle.setText(diary.title);

		// The shared caller listener tells these views apart by the consultant and diary ids
		// tagged here; the share view only carries the position.
		viewHolder.lt_item_click.setTag(R.id.ConsultantId, diary.consultant_id);
		viewHolder.lt_item_click.setTag(R.id.Diaryid, diary.id);
		viewHolder.lt_item_click.setOnClickListener(mOnClickListener);

		viewHolder.ltPhoneTalk.setTag(R.id.ConsultantId, diary.consultant_id);
		viewHolder.ltPhoneTalk.setTag(R.id.Diaryid, diary.id);
		viewHolder.ltPhoneTalk.setOnClickListener(mOnClickListener);

		viewHolder.ltShare.setTag(R.id.Position, position);
		viewHolder.ltShare.setOnClickListener(mOnClickListener);

		if (is_Cancel) {
			// Toggle mode also stores the current collect status, so the click handler knows
			// whether to add or delete without reading the list.
			viewHolder.img_like.setTag(R.id.tag_position, position);
			viewHolder.img_like.setTag(R.id.tag_collect_status, diary.is_collect);
			viewHolder.img_like.setOnClickListener(onClickMenu);
		} else {
			viewHolder.img_like.setTag(R.id.tag_position, position);
			viewHolder.img_like.setOnClickListener(cancelListener);
		}
		return convertView;
	}

	/**
	 * Caches the lookups from findViewById, so a recycled row skips searching its view tree again.
	 */
	private final class ViewHolder {
		private TextView tvComments, tvBrief, tvNoteTime, tvTitle;
		private ImageView bgPic, img_like;
		private LinearLayout ltShare, ltPhoneTalk, lt_item_click;
	}

	/**
	 * Reads the position and collect status captured at bind time; the icon is swapped right away
	 * only when online, while the list entry changes only when the request reports success.
	 * notifyDataSetChanged then redraws the row from is_collect.
	 */
	OnClickListener onClickMenu = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			final int is_collect = (Integer) v.getTag(R.id.tag_collect_status);
			final int position = (Integer) v.getTag(R.id.tag_position);
			switch (v.getId()) {
			case R.id.img_like:
				if (UserApi.isLoginTip(mcontext, "您尚未登录,请登录后重试")) {
					if (is_collect == 0) {
						if (NetWorkManager.isOnLine(mcontext)) {
							((ImageView) v).setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ic_collect));
						}
						HelpCenterApi.collectHandler(mcontext, sid, mlist.get(position).id, HelpCenterApi.COLLECT_TYPE_NOTE, HelpCenterApi.COLLECT_ADD, false, new HelpCenterApi.CollectResult() {

							@Override
							public void callback(boolean ret) {
								if (ret) {
									mlist.get(position).is_collect = 1;
									NoteAdapter.this.notifyDataSetChanged();
								}
							}
						});
					} else {
						if (NetWorkManager.isOnLine(mcontext)) {
							((ImageView) v).setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ic_collect_no));
						}
						HelpCenterApi.collectHandler(mcontext, sid, mlist.get(position).id, HelpCenterApi.COLLECT_TYPE_NOTE, HelpCenterApi.COLLECT_DELETE, false, new HelpCenterApi.CollectResult() {

							@Override
							public void callback(boolean ret) {
								if (ret) {
									mlist.get(position).is_collect = 0;
									NoteAdapter.this.notifyDataSetChanged();
								}
							}
						});
					}
				}

			default:
				break;
			}
		}
	};

	/**
	 * Asks UserApi to cancel the collection; on a true result it removes the entry at the tagged
	 * position and rebinds, which also refreshes the position tags of later rows. An empty list
	 * triggers the fragment's tip.
	 */
	OnClickListener cancelListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			final int position = (Integer) v.getTag(R.id.tag_position);
			switch (v.getId()) {
			case R.id.img_like:
				if (UserApi.isLoginTip(mcontext, "您尚未登录,请登录后重试")) {
					UserApi.CacheCollect(mcontext, mlist.get(position).id, "确定取消收藏该笔记吗？", 2, new CacheCollectListener() {

						@Override
						public void CacheCollectResult(boolean result) {
							if (result) {
								mlist.remove(position);
								NoteAdapter.this.notifyDataSetChanged();
								if(mlist.size() == 0){
									NoteCollectionFragment.ToastTip();
								}
							}
						}
					});
				}

			default:
				break;
			}
		}
	};
}
