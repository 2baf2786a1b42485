/*
 * Turns a list of diary entries into list rows built from one layout, caching each row's child
 * views in a ViewHolder stored as the row's tag. The constructor reads the session id and screen
 * width once, and getView uses them on every bind. The first row gets a top spacer and the
 * counselor fields of entry 0. With fewer than four entries, the last row gets a bottom spacer.
 * Taps on detail, chat and share go to the caller's listener, which finds the entry through view
 * tags. The collect icon is handled by onClickMenu, which calls HelpCenterApi and, on success,
 * updates is_collect and redraws.
 */
package com.zaltevel.cloudtree.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.MentalityNoteBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorDetailFragment;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.utils.Methods;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.audio.AudioPlayer;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/*****************************************************************
 * 心灵日志适配器
 * 
 * MentalityNotesAdapter
 *****************************************************************/
public class MentalityNotesAdapter extends BaseAdapter {

	/**
	 * This is the caller's own list object, not a copy: addData and the collect callbacks change
	 * it in place, so the caller sees those changes too.
	 */
	private List<MentalityNoteBean.Diary> mlist;
	private LayoutInflater inflater;
	private Context mcontext;
	private Drawable drawable;
	private DisplayImageOptions options;
	private int ColorValue;
	private FrameLayout.LayoutParams params;
	/**
	 * Read once from SharePreferencesUser when the adapter is built and sent with every collect
	 * request in onClickMenu.
	 */
	private String sid;
	private DisplayImageOptions imgOptions;
	private DisplayImageOptions imgOptionsBg;
	private boolean flag = true;
	private AudioPlayer Audioplayer;
	private String VoiceUrl = "";
	private boolean isSame = false;
	private int screenWidth;
	private View tempView;
	/**
	 * Overwritten with the current entry at the start of each getView call, so it is only
	 * meaningful during that call.
	 */
	private MentalityNoteBean.Diary diary;
	private View.OnClickListener mOnClickListener;

	public MentalityNotesAdapter(Context context,
								 List<MentalityNoteBean.Diary> diary,
								 View.OnClickListener mOnclicklistener,
								 int colorValue) {
		this.mlist = diary;
		this.mcontext = context;
		this.ColorValue = colorValue;
		this.mOnClickListener = mOnclicklistener;
		drawable = Validate.SetDrawable(mcontext, ColorValue, 5);
		options = Methods.SetImageOptions();
		SharePreferencesUser spu = new SharePreferencesUser(mcontext);
		sid = spu.GetSessionId();

		// The cast needs the context to be an Activity; any other Context throws
		// ClassCastException here.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Background images are laid out full width and half as tall; on a screen 1080 px wide,
		// every bgPic gets 1080 x 540.
		params = new FrameLayout.LayoutParams(screenWidth, screenWidth / 2);

		imgOptions = PickerlImageLoadTool
				.getDisplayImageOptions(R.drawable.ic_default_head);
		imgOptionsBg = PickerlImageLoadTool
				.getDisplayImageOptions(R.drawable.ic_default_bg);
	}

	/**
	 * Appends to the list passed to the constructor and redraws; a null list there throws here,
	 * even though getCount treats null as empty.
	 */
	public void addData(List<MentalityNoteBean.Diary> diaryList) {
		mlist.addAll(diaryList);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	/**
	 * Returns the position itself, not the diary entry; code needing the entry must index mlist.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		diary = mlist.get(position);
		TextView resultTv;
		RoundedImageView img_headpic;
		ImageView img_like;
		LinearLayout ltPhoneTalk;
		LinearLayout ltShare;

		// A fresh row inflates the layout and looks up each child once, caching them in a new
		// ViewHolder set as the row's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.adapter_treehole, null);

			// 顶部每日心语
			resultTv = (TextView) convertView
					.findViewById(R.id.tv_height);
			img_headpic = (RoundedImageView) convertView
					.findViewById(R.id.img_headpic);
			TextView tv_counselor_name = (TextView) convertView
					.findViewById(R.id.tv_counselor_name);
			TextView tv_certification = (TextView) convertView
					.findViewById(R.id.tv_certification);
			TextView tv_good_at_direction = (TextView) convertView
					.findViewById(R.id.tv_good_at_direction);
			RelativeLayout rlt_consultant_info = (RelativeLayout) convertView
					.findViewById(R.id.rlt_consultant_info);
			RelativeLayout rlt_person_info = (RelativeLayout) convertView
					.findViewById(R.id.rlt_user_info);
			View view_line = convertView.findViewById(R.id.view_line);
			TextView tv_audio_time = (TextView) convertView
					.findViewById(R.id.tv_audio_time);
			TextView mView_button_height = (TextView) convertView
					.findViewById(R.id.view_button_height);

			// 日志
			View view_note_height = convertView
					.findViewById(R.id.view_note_height);
			LinearLayout ltConsult = (LinearLayout) convertView
					.findViewById(R.id.lt_consult);
			TextView tv_comments = (TextView) convertView
					.findViewById(R.id.tv_comments);
			ImageView img_bg_pic = (ImageView) convertView
					.findViewById(R.id.img_bg_pic);
			TextView tv_brief = (TextView) convertView
					.findViewById(R.id.tv_brief);
			TextView tv_note_time = (TextView) convertView
					.findViewById(R.id.tv_note_time);
			TextView tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			LinearLayout lt_item_click = (LinearLayout) convertView
					.findViewById(R.id.lt_item_click);
			View view_user_info = convertView
					.findViewById(R.id.view_user_info);
			ImageView imgConsultWay = (ImageView) convertView
					.findViewById(R.id.img_consult_way);

			ltPhoneTalk = (LinearLayout) convertView
					.findViewById(R.id.lt_phone_talk);
			ltShare = (LinearLayout) convertView
					.findViewById(R.id.lt_share);
			LinearLayout lt_like = (LinearLayout) convertView
					.findViewById(R.id.lt_like);
			img_like = (ImageView) convertView
					.findViewById(R.id.img_like);

			// 背景
			FrameLayout flt_img_bg = (FrameLayout) convertView
					.findViewById(R.id.flt_img_bg);

			viewHolder.mView_button_height = mView_button_height;
			viewHolder.mResultTv = resultTv;
			viewHolder.viewNoteHeight = view_note_height;// 日志ui(当前日期)
			viewHolder.ltConsult = ltConsult;// 留言
			viewHolder.tvComments = tv_comments;// 留言数量
			viewHolder.bgPic = img_bg_pic;
			viewHolder.tvBrief = tv_brief;
			viewHolder.tvNoteTime = tv_note_time;// 发布时间
			viewHolder.tvTitle = tv_title;
			viewHolder.tvDirection = tv_good_at_direction;
			viewHolder.tvCertification = tv_certification;
			viewHolder.imgHead = img_headpic;
			viewHolder.tvCounselorName = tv_counselor_name;
			viewHolder.tvAudioTime = tv_audio_time;// 语音时间
			viewHolder.viewLine = view_line;
			viewHolder.rltConsultantInfo = rlt_consultant_info;// 每日心语(咨询师)顶部信息
			viewHolder.rlt_personInfo = rlt_person_info;// 每日心语(用户信息)顶部信息
			viewHolder.lt_item_click = lt_item_click;
			viewHolder.imgConsultWay = imgConsultWay;
			viewHolder.ltPhoneTalk = ltPhoneTalk;// 聊一聊
			viewHolder.ltShare = ltShare;// 分享
			viewHolder.viewUserInfo = view_user_info;
			viewHolder.fltImgBg = flt_img_bg;
			viewHolder.img_love = img_like;
			viewHolder.lt_like = lt_like;
			convertView.setTag(viewHolder);
		} else {
			// A recycled row reads its holder back; only the five locals used below are copied
			// out, and the rest are reached through viewHolder.
			viewHolder = (ViewHolder) convertView.getTag();
			img_headpic = viewHolder.imgHead;
			ltPhoneTalk = viewHolder.ltPhoneTalk;
			ltShare = viewHolder.ltShare;
			resultTv = viewHolder.mResultTv;
			img_like = viewHolder.img_love;
		}
		// 屏幕底部添加高度
		if (mlist.size() < 4) {
			if ((mlist.size() - 1) == position) {
				int heightScreen = MeasureUtil.getScreenHeight(mcontext);
				viewHolder.mView_button_height
						.setHeight(heightScreen
								- CounselorDetailFragment.STICKY_HEIGHT2 + 150);
			} else {
				viewHolder.mView_button_height.setHeight(0);
			}
		} else {
			viewHolder.mView_button_height.setHeight(0);
		}

		// Only position 0 gets the STICKY_HEIGHT2 top spacer and fills the avatar, name,
		// certificate and good_cat text. Other rows reset the spacer to 0. The consultant info
		// block is hidden in both branches.
		if (position == 0) {
			viewHolder.rltConsultantInfo.setVisibility(View.GONE);
			viewHolder.lt_item_click.setVisibility(View.VISIBLE);
			PickerlImageLoadTool.disPlayImageView(mlist.get(position).avatars,
					img_headpic, imgOptions);
			viewHolder.tvCounselorName.setText(mlist.get(position).nickname);
			viewHolder.tvCertification.setText(mlist.get(position).certificate);
			viewHolder.tvDirection.setText(mlist.get(position).good_cat);// 擅长方向
			resultTv.setHeight(CounselorDetailFragment.STICKY_HEIGHT2);
		} else {
			resultTv.setHeight(0);
			viewHolder.rltConsultantInfo.setVisibility(View.GONE);
			viewHolder.lt_item_click.setVisibility(View.VISIBLE);
		}

		// The background frame and image show only when pic is non-empty. Both branches set
		// visibility, because recycled rows keep the last state.
		if (TextUtils.isEmpty(diary.pic)) {
			viewHolder.bgPic.setVisibility(View.GONE);
			viewHolder.fltImgBg.setVisibility(View.GONE);
		} else {
			viewHolder.fltImgBg.setVisibility(View.VISIBLE);
			viewHolder.bgPic.setVisibility(View.VISIBLE);
			viewHolder.bgPic.setLayoutParams(params);
			PickerlImageLoadTool.disPlayImageView(diary.pic, viewHolder.bgPic,
					imgOptionsBg);
		}

		// is_collect 0 shows the not-collected icon; any other value shows the collected one.
		if (diary.is_collect == 0) {
			img_like.setImageDrawable(mcontext.getResources().getDrawable(
					R.drawable.ic_collect_no));
		} else {
			img_like.setImageDrawable(mcontext.getResources().getDrawable(
					R.drawable.ic_collect));
		}
		// Position and collect state are stored on the icon, so the one shared onClickMenu can
		// find the entry and decide whether to add or delete.
		img_like.setTag(R.id.tag_position, position);
		img_like.setTag(R.id.tag_collect_status, diary.is_collect);
		img_like.setOnClickListener(onClickMenu);

		viewHolder.tvComments.setText(diary.comments + "");
		// Two full-width spaces (U+3000) are put before the brief, then
		// Html.fromHtml(...).toString() leaves only the plain text of any markup.
		String content = "　　" + diary.brief;
		viewHolder.tvBrief.setText(Html.fromHtml(content).toString());
		// add_time is shown as yyyy-MM-dd through Validate.getTimeFormat; an empty value clears
		// the text so a recycled row shows no stale date.
		if (!TextUtils.isEmpty(diary.add_time))
			viewHolder.tvNoteTime.setText(Validate.getTimeFormat(diary.add_time,
					"yyyy-MM-dd"));
		else
			viewHolder.tvNoteTime.setText("");
		viewHolder.viewNoteHeight.setVisibility(View.VISIBLE);

		viewHolder.tvTitle.setText(diary.title);
		// ColorValue is passed to getColor, which takes a color resource id, so the constructor
		// argument must be a resource id.
		viewHolder.tvCounselorName.setTextColor(mcontext.getResources()
				.getColor(ColorValue));
		viewHolder.viewUserInfo.setVisibility(View.VISIBLE);
		viewHolder.rlt_personInfo.setVisibility(View.GONE);
		viewHolder.viewLine.setVisibility(View.GONE);

		// 进入日志详情
		viewHolder.lt_item_click.setTag(R.id.Diaryid, diary.id);
		// Detail and chat both carry Diaryid and the same listener, so the listener can only tell
		// them apart by view id; share carries Position instead.
		viewHolder.lt_item_click.setOnClickListener(mOnClickListener);

		// 聊一聊
		ltPhoneTalk.setTag(R.id.Diaryid, diary.id);
		ltPhoneTalk.setOnClickListener(mOnClickListener);

		// 分享
		ltShare.setTag(R.id.Position, position);
		ltShare.setOnClickListener(mOnClickListener);

		return convertView;
	}

	/**
	 * Child views of one inflated row, filled once on inflation and reused for every later bind of
	 * that row.
	 */
	private final class ViewHolder {
		private LinearLayout lt_mentality_note;
		private Button btPlayAudio;
		private LinearLayout ltPlayAudio;// 语音背景
		private RoundedImageView imgHead;
		private TextView tvHits;
		private TextView tvCounselorName;
		private TextView tvAudioTime;
		private TextView tvTitle;
		private TextView tvBrief;// 内容
		private TextView tvDirection;// 擅长方向
		private TextView tvCertification;
		private TextView tvComments;
		private TextView tvNoteTime;
		private LinearLayout ltConsult;
		private View viewLine;
		private View viewUserInfo;
		private View viewNoteHeight;
		private RelativeLayout rltConsultantInfo;
		private RelativeLayout rlt_personInfo;
		private ImageView imgConsultWay;
		private ImageView bgPic;// 背景图
		private FrameLayout fltImgBg;// 背景
		private ImageView img_love; // 喜欢
		private LinearLayout lt_like; // 喜欢
		private LinearLayout ltPhoneTalk; // 聊一聊
		private LinearLayout ltShare; // 分享
		private LinearLayout lt_item_click;
		private TextView mView_button_height; // 底部高度
		private TextView mResultTv;// 顶部高度
	}

	/**
	 * 菜单
	 */
	View.OnClickListener onClickMenu = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both tags are unboxed directly, so a view without them throws NullPointerException;
			// getView sets them only on img_like.
			int is_collect = (Integer) v.getTag(R.id.tag_collect_status);
			final int position = (Integer) v.getTag(R.id.tag_position);

			switch (v.getId()) {
			// 收藏
			case R.id.img_like:
				// Nothing happens unless UserApi.isLogin returns true for this prompt text.
				if (UserApi.isLogin(mcontext, "您尚未登录,请登录后重试")) {
					// When online, the icon is flipped at once before the request. is_collect in
					// the model changes only if the callback reports success, and
					// notifyDataSetChanged then redraws every row from the model.
					if (is_collect == 0) {
						if (NetWorkManager.isOnLine(mcontext)) {
							((ImageView) v).setImageDrawable(mcontext
									.getResources().getDrawable(
											R.drawable.ic_collect));
						}
						// position is final and captured, so the callback updates the entry at
						// that index in mlist when it runs.
						HelpCenterApi.collectHandler(mcontext, sid,
								mlist.get(position).id, HelpCenterApi.COLLECT_TYPE_NOTE, HelpCenterApi.COLLECT_ADD, false,
								new HelpCenterApi.CollectResult() {
									@Override
									public void callback(boolean ret) {
										if (ret) {
											mlist.get(position).is_collect = 1;
											MentalityNotesAdapter.this
													.notifyDataSetChanged();
										}
									}
								});
					} else {
						if (NetWorkManager.isOnLine(mcontext)) {
							((ImageView) v).setImageDrawable(mcontext
									.getResources().getDrawable(
											R.drawable.ic_collect_no));
						}
						// Same flow as the add branch but with COLLECT_DELETE: on success
						// is_collect goes back to 0 and the list redraws.
						HelpCenterApi.collectHandler(mcontext, sid,
								mlist.get(position).id, HelpCenterApi.COLLECT_TYPE_NOTE, HelpCenterApi.COLLECT_DELETE, false,
								new HelpCenterApi.CollectResult() {
									@Override
									public void callback(boolean ret) {
										if (ret) {
											mlist.get(position).is_collect = 0;
											MentalityNotesAdapter.this
													.notifyDataSetChanged();
										}
									}
								});
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
