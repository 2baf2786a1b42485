/*
 * Binds a list of Hollow posts to list rows. Each row shows either a post or, when the entry's
 * type is 1, a no-data placeholder. A post row has a title, an optional half-height picture, an
 * optional voice clip, a date, a brief, and comment and hit counts. getView inflates each row
 * once, caches its views in a ViewHolder and records both of its speaker icons in imgVoice and
 * imgVoiceBg. A play tap resets every recorded speaker animation, hands the clip to playVoice and
 * animates that row's icon. playVoice and stopAudioplayer share one AudioPlayer, the flag field
 * and the path kept in CST.VoiceUrl, which together decide whether a tap starts a new clip or
 * pauses the current one.
 */
package com.zaltevel.cloudtree.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.MyTreeHoleBean.Hollow;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.audio.AudioPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class MySeekHelpAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Hollow> mlist;
	private Context mcontext;

	/**
	 * True when the next playVoice call must build a new AudioPlayer. It is cleared once a player
	 * starts and set again only when a different path arrives.
	 */
	private boolean flag = true;
	private AudioPlayer Audioplayer;
	/**
	 * Full screen width by half of it: a 1080 px wide screen gives 1080 x 540. It is applied to
	 * every row's picture, so pictures keep a 2:1 box whatever their source size.
	 */
	private FrameLayout.LayoutParams params;
	private int screenWidth;

	private DisplayImageOptions options;
	private DisplayImageOptions optionsBg;
	private int colorValue;
	private Drawable drawable;

	private int oldPosition = 0;
	/**
	 * Gains one entry per inflated row, not per bind, so together with imgVoiceBg it holds every
	 * speaker icon ever created. setAnimationDrawable walks both lists to reset them all.
	 */
	private List<ImageView> imgVoice = new ArrayList<ImageView>();
	private List<ImageView> imgVoiceBg = new ArrayList<ImageView>();
	/**
	 * Shared handler for row taps and phone-talk taps. The post id it needs travels in the
	 * R.id.Hollowid tag set in getView.
	 */
	private OnClickListener mOnclickListener;

	/**
	 * Keeps the caller's list instance rather than a copy, so addData edits that same list. The
	 * context must be an Activity, because it is cast to reach the window manager; any other
	 * Context throws ClassCastException here.
	 */
	public MySeekHelpAdapter(Context context, List<Hollow> list,
			OnClickListener mOnclickListener) {
		mlist = list;
		this.mcontext = context;
		this.inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Holds a color resource id, not a resolved color. getView resolves it through getColor
		// when tinting the audio time text.
		colorValue = R.color.background_green;
		drawable = Validate.SetDrawable(mcontext, colorValue, 10);
		optionsBg = PickerlImageLoadTool
				.getDisplayImageOptions(R.drawable.ic_default_bg);

		// 获取屏幕宽度，设置组件宽高
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;
		params = new FrameLayout.LayoutParams(screenWidth, screenWidth / 2);
		this.mOnclickListener = mOnclickListener;
	}

	// 更新数据源
	public void addData(List<Hollow> mlist) {
		// Copies the incoming list before clearing, so the data survives when the caller passes
		// the adapter's own list instance. Without the copy, removeAll would empty both, and
		// addAll would then add nothing.
		List<Hollow> items = new ArrayList<Hollow>(mlist);
		this.mlist.removeAll(this.mlist);
		this.mlist.addAll(items);
		this.notifyDataSetChanged();
	}

	/**
	 * 
	 * 初始化图片显示选项
	 * 
	 */
	private void SetImageOptions() {
		// Builds options that cache on disk and honour EXIF orientation, storing them in options.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getView still indexes mlist directly.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Hollow, so callers wanting the data must index the
		// list they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// View-holder pattern: a fresh row is inflated and its children looked up once, and later
		// binds reuse them through the tag. Every visibility below must therefore be set on each
		// bind, or a recycled row keeps the previous post's state.
		ViewHolder viewholder = null;
		final Hollow hollow = mlist.get(position);

		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_treehole, null);

			LinearLayout lt_no_data = (LinearLayout) convertView
					.findViewById(R.id.lt_no_data);
			LinearLayout lt_main = (LinearLayout) convertView
					.findViewById(R.id.lt_main);

			View view_user_info = convertView.findViewById(R.id.view_user_info);
			FrameLayout flt_img_bg = (FrameLayout) convertView
					.findViewById(R.id.flt_img_bg);

			LinearLayout lt_phone_talk = (LinearLayout) convertView
					.findViewById(R.id.lt_phone_talk);

			LinearLayout lt_item_click = (LinearLayout) convertView
					.findViewById(R.id.lt_item_click);

			LinearLayout lt_play_audio = (LinearLayout) convertView
					.findViewById(R.id.lt_play_audio);
			ImageView img_trumpet = (ImageView) convertView
					.findViewById(R.id.img_trumpet);

			Button bt_play_audio = (Button) convertView
					.findViewById(R.id.bt_play_audio);
			TextView tv_audio_time = (TextView) convertView
					.findViewById(R.id.tv_audio_time);

			TextView tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			TextView tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			RelativeLayout rlt_user_info = (RelativeLayout) convertView
					.findViewById(R.id.rlt_user_info);

			View view_line = convertView.findViewById(R.id.view_line);
			LinearLayout lt_share = (LinearLayout) convertView
					.findViewById(R.id.lt_share);
			View view_line_vertical = convertView
					.findViewById(R.id.view_line_vertical);

			// 倒影
			LinearLayout lt_play_audio_up = (LinearLayout) convertView
					.findViewById(R.id.lt_play_audio_up);
			LinearLayout lt_play_audio_down = (LinearLayout) convertView
					.findViewById(R.id.lt_play_audio_down);
			ImageView img_bg_pic = (ImageView) convertView
					.findViewById(R.id.img_bg_pic);

			Button bt_play_audio_bg = (Button) convertView
					.findViewById(R.id.bt_play_audio_bg);
			TextView tv_audio_time_bg = (TextView) convertView
					.findViewById(R.id.tv_audio_time_bg);
			ImageView img_trumpet_bg = (ImageView) convertView
					.findViewById(R.id.img_trumpet_bg);

			TextView tv_note_time = (TextView) convertView
					.findViewById(R.id.tv_note_time);
			TextView tv_comments = (TextView) convertView
					.findViewById(R.id.tv_comments);
			TextView tv_hits = (TextView) convertView
					.findViewById(R.id.tv_hits);

			// 树洞
			TextView tv_brief = (TextView) convertView
					.findViewById(R.id.tv_brief);

			viewholder.tvNoteTime = tv_note_time;
			viewholder.tv_Title = tv_title;
			viewholder.tvHits = tv_hits;
			viewholder.tv_Time = tv_time;
			viewholder.rlt_User_Info = rlt_user_info;
			viewholder.LineView = view_line;
			viewholder.ltShare = lt_share;
			viewholder.viewLineVertical = view_line_vertical;

			viewholder.imgbgPic = img_bg_pic;
			viewholder.ltPlayAudioUp = lt_play_audio_up;
			viewholder.ltPlayAudioDown = lt_play_audio_down;
			viewholder.btPlayAudio = bt_play_audio;
			viewholder.btPlayAudioBg = bt_play_audio_bg;
			viewholder.tvAudioTime = tv_audio_time;
			viewholder.tvAudioTimeBg = tv_audio_time_bg;
			viewholder.ltPlayAudio = lt_play_audio;
			viewholder.imgTrumpet = img_trumpet;
			viewholder.imgTrumpetBg = img_trumpet_bg;

			// 树洞
			viewholder.tvComments = tv_comments;
			viewholder.tvBrief = tv_brief;
			viewholder.ltItemClick = lt_item_click;

			viewholder.ltPhoneTalk = lt_phone_talk;

			viewholder.fltImgBg = flt_img_bg;
			viewholder.viewUserInfo = view_user_info;

			viewholder.ltMain = lt_main;
			viewholder.ltNoData = lt_no_data;

			// Only newly inflated rows reach here, so each speaker icon is recorded exactly once.
			imgVoice.add(img_trumpet);
			imgVoiceBg.add(img_trumpet_bg);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// 给组件设置数据
		TextView tvBrief = viewholder.tvBrief;
		TextView tvNoteTime = viewholder.tvNoteTime;
		TextView tvComments = viewholder.tvComments;
		TextView tvHits = viewholder.tvHits;

		ImageView imgbgPic = viewholder.imgbgPic;

		TextView tv_Title = viewholder.tv_Title;
		TextView tv_Time = viewholder.tv_Time;

		RelativeLayout rlt_User_Info = viewholder.rlt_User_Info;

		View LineView = viewholder.LineView;
		LinearLayout ltShare = viewholder.ltShare;
		View viewLineVertical = viewholder.viewLineVertical;

		// 倒影
		LinearLayout ltPlayAudioUp = viewholder.ltPlayAudioUp;
		LinearLayout ltPlayAudioDown = viewholder.ltPlayAudioDown;

		Button btPlayAudio = viewholder.btPlayAudio;
		Button btPlayAudioBg = viewholder.btPlayAudioBg;
		TextView tvAudioTime = viewholder.tvAudioTime;
		TextView tvAudioTimeBg = viewholder.tvAudioTimeBg;
		LinearLayout ltPlayAudio = viewholder.ltPlayAudio;

		ImageView imgTrumpet = viewholder.imgTrumpet;
		ImageView imgTrumpetBg = viewholder.imgTrumpetBg;

		// 树洞
		LinearLayout ltItemClick = viewholder.ltItemClick;
		LinearLayout lt_phone_talk = viewholder.ltPhoneTalk;

		// 图片
		FrameLayout flt_img_bg = viewholder.fltImgBg;
		View view_user_info = viewholder.viewUserInfo;

		// 没数据
		LinearLayout lt_main = viewholder.ltMain;
		LinearLayout lt_no_data = viewholder.ltNoData;

		// Type 1 marks a placeholder entry. Every other type is rendered as a post.
		if (mlist.get(position).type != 1) {
			lt_main.setVisibility(View.VISIBLE);
			lt_no_data.setVisibility(View.GONE);
			view_user_info.setVisibility(View.VISIBLE);

			viewholder.tv_Title.setText(hollow.title);
			if (TextUtils.isEmpty(hollow.pic)) {
				viewholder.imgbgPic.setVisibility(View.GONE);
				flt_img_bg.setVisibility(View.GONE);
			} else {
				flt_img_bg.setVisibility(View.VISIBLE);
				viewholder.imgbgPic.setVisibility(View.VISIBLE);
				// Pictures get the full-width, half-height box. Without a picture, the whole frame
				// collapses.
				imgbgPic.setLayoutParams(params);
				PickerlImageLoadTool.disPlayImageView(hollow.pic,
						viewholder.imgbgPic, optionsBg);
			}

			if (TextUtils.isEmpty(hollow.voice)) {
				viewholder.ltPlayAudioUp.setVisibility(View.GONE);
				viewholder.ltPlayAudioDown.setVisibility(View.GONE);
			} else {
				// A clip is shown in one of two places. With a picture, the up bar overlays the
				// image; without one, the down bar is used. Exactly one is visible whenever a
				// voice path exists.
				if (TextUtils.isEmpty(hollow.pic)) {
					viewholder.ltPlayAudioUp.setVisibility(View.GONE);
					viewholder.ltPlayAudioDown.setVisibility(View.VISIBLE);
				} else {
					viewholder.ltPlayAudioUp.setVisibility(View.VISIBLE);
					viewholder.ltPlayAudioDown.setVisibility(View.GONE);
				}
			}

			// A final copy is needed for the anonymous listeners. The listeners are replaced on
			// every bind, so a recycled row plays the clip of the post it now shows.
			final ViewHolder holder = viewholder;
			viewholder.btPlayAudio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops and rewinds every speaker icon first, so only the tapped row ends up
					// animating.
					setAnimationDrawable();
					oldPosition = position;
					playVoice(hollow.voice, holder.tvAudioTime,
							holder.imgTrumpet);
					// The cast assumes the layout gives this ImageView an AnimationDrawable. Any
					// other drawable throws ClassCastException on tap.
					AnimationDrawable animationDrawable = (AnimationDrawable) holder.imgTrumpet
							.getDrawable();
					animationDrawable.start();
				}
			});

			// Same flow as the main button, but it uses the overlay bar's time label and icon.
			viewholder.btPlayAudioBg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setAnimationDrawable();
					oldPosition = position;
					playVoice(hollow.voice, holder.tvAudioTimeBg,
							holder.imgTrumpetBg);
					AnimationDrawable animationDrawable = (AnimationDrawable) holder.imgTrumpetBg
							.getDrawable();
					animationDrawable.start();
				}
			});

			if (!TextUtils.isEmpty(hollow.add_time)) {
				viewholder.tvNoteTime.setText(Validate.getTimeFormat(
						hollow.add_time, "yyyy-MM-dd"));
			} else {
				// Clears the date so a recycled row does not show the previous post's date.
				viewholder.tvNoteTime.setText("");
			}
			viewholder.tvBrief.setText(hollow.brief);
			// Appending to a StringBuilder hands setText a CharSequence built from the value, so
			// the count is shown as text.
			viewholder.tvComments.setText(new StringBuilder().append(
					hollow.comments).toString());
			viewholder.tvHits.setText(new StringBuilder().append(hollow.hits)
					.toString());

			viewholder.tvAudioTime.setTextColor(mcontext.getResources()
					.getColor(colorValue));

			// Post rows never show the divider lines, user info or share bar, and hiding them on
			// every bind keeps recycled rows consistent.
			viewholder.viewLineVertical.setVisibility(View.GONE);
			viewholder.LineView.setVisibility(View.GONE);
			viewholder.rlt_User_Info.setVisibility(View.GONE);
			viewholder.ltShare.setVisibility(View.GONE);

			// The id rides on the view as a tag, because one listener serves every row and cannot
			// otherwise tell which post was tapped.
			viewholder.ltItemClick.setTag(R.id.Hollowid, hollow.id);
			viewholder.ltItemClick.setOnClickListener(mOnclickListener);

			lt_phone_talk.setTag(R.id.Hollowid, hollow.id);
			lt_phone_talk.setOnClickListener(mOnclickListener);

		} else {
			// Placeholder rows only swap the two containers. Listeners and texts from an earlier
			// bind stay on the hidden main layout.
			lt_main.setVisibility(View.GONE);
			lt_no_data.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	// 重置所有喇叭动画
	private void setAnimationDrawable() {
		// Frame 0 is selected before stopping, so every icon returns to its resting image rather
		// than freezing mid-animation. Each recorded drawable must be an AnimationDrawable.
		int i = 0;
		for (i = 0; i < imgVoice.size(); i++) {
			AnimationDrawable oldanimationDrawable = (AnimationDrawable) imgVoice
					.get(i).getDrawable();
			oldanimationDrawable.selectDrawable(0);
			oldanimationDrawable.stop();
		}

		for (i = 0; i < imgVoiceBg.size(); i++) {
			AnimationDrawable oldanimationDrawable = (AnimationDrawable) imgVoiceBg
					.get(i).getDrawable();
			oldanimationDrawable.selectDrawable(0);
			oldanimationDrawable.stop();
		}
	}

	// 播放声音
	private void playVoice(String path, TextView tv, final ImageView img_view) {
		// CST.VoiceUrl holds the last started path across the app. A different path stops and
		// resets the current player and arms flag; the same path only pauses. Trace: tap A with A
		// not recorded, and a new player plays A, records it and clears flag. Tap A again: it
		// matches, the player pauses, and flag stays false, so nothing restarts.
		if (!CST.VoiceUrl.equals(path)) {
			if (Audioplayer != null) {
				Audioplayer.stop();
				Audioplayer.mediaPlayer.reset();
			}
			flag = true;

		} else {
			if (Audioplayer != null) {
				Audioplayer.pause();
			}
		}
		// Only set when the path changed, or on the very first call, since flag starts true.
		if (flag) {
			Audioplayer = new AudioPlayer(path, tv, img_view);
			flag = false;
			CST.VoiceUrl = path;
			Audioplayer.play();
		}
	}

	/**
	 * Clearing the recorded path means a later tap on the same clip no longer matches, so it takes
	 * the new-player branch. It does not re-arm flag, which that branch sets itself.
	 */
	public void stopAudioplayer() {
		if (Audioplayer != null) {
			CST.VoiceUrl = "";
			Audioplayer.stop();
			Audioplayer.mediaPlayer.reset();
		}
	}

	/**
	 * Per-row cache of child views, stored as the row's tag. Fields are filled only in getView's
	 * inflate branch.
	 */
	private final class ViewHolder {
		private FrameLayout fltImgBg;

		private View LineView;
		private View viewUserInfo, viewLineVertical;

		private LinearLayout ltPlayAudioUp, ltPlayAudioDown;

		private RelativeLayout rlt_User_Info;

		private Button btPlayAudio, btPlayAudioBg;
		private TextView tvAudioTime, tvAudioTimeBg;
		private TextView tvNoteTime, tv_Title, tv_Time;
		private ImageView imgTrumpet, imgTrumpetBg, imgbgPic;

		private LinearLayout ltShare, ltPlayAudio;
		private TextView tvHits, tvComments, tvBrief;

		private LinearLayout ltPourOutName, ltPhoneTalk, ltItemClick;

		private LinearLayout ltMain, ltNoData;
	}
}
