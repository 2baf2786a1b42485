/*
 * Binds tree-hole posts to list rows and plays their voice clips. Each row shows an avatar, an
 * optional full-width background picture, an optional voice clip, a date, a comment count and a
 * "#title# brief" line. Rows reuse a view holder kept in the view tag, and every trumpet icon ever
 * inflated is collected so that all their animations can be reset before a voice starts. Playback
 * goes through one AudioPlayer per adapter together with the static CST.VoiceUrl, which playVoice
 * and stopAudioplayer both read and write. Clicks other than play go to one shared listener with
 * the post id or member code in view tags.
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
import com.zaltevel.cloudtree.bean.MyTreeHoleBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.audio.AudioPlayer;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class TreeHoleAdapter extends BaseAdapter {

	private Context mcontext;
	private List<MyTreeHoleBean.Hollow> mlist;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private int colorValue;
	private DisplayImageOptions optionsBg;
	private DisplayImageOptions optionsHead;
	/**
	 * True means playVoice must build a new AudioPlayer, and it is set back to false once one is
	 * started.
	 */
	private boolean flag = true;
	private int oldPosition = 0;
	/**
	 * Gains one entry per inflated row and is never trimmed in this class, so it holds the icons
	 * of every row created so far; setAnimationDrawable walks all of them.
	 */
	private List<ImageView> imgVoice = new ArrayList<ImageView>();
	private List<ImageView> imgVoiceBg = new ArrayList<ImageView>();
	private int screenWidth;
	/**
	 * Full screen width by half that height, applied to every background picture.
	 */
	private FrameLayout.LayoutParams params;
	private Drawable drawable;
	private OnClickListener mOnClickListener;
	/**
	 * At most one player exists at a time; playVoice replaces it and stopAudioplayer stops it.
	 */
	private AudioPlayer Audioplayer;

	/**
	 * The context must be an Activity, because its window manager is used to read the screen
	 * width.
	 */
	public TreeHoleAdapter(Context context, List<MyTreeHoleBean.Hollow> list,
			OnClickListener mOnClickListener) {
		mlist = list;
		mcontext = context;
		this.mOnClickListener = mOnClickListener;
		inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SetImageOptions();
		colorValue = R.color.background_green;
		optionsBg = PickerlImageLoadTool
				.getDisplayImageOptions(R.drawable.ic_default_bg);
		optionsHead = PickerlImageLoadTool
				.getDisplayImageOptions(R.drawable.ic_default_head);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Example: a 1080-pixel-wide screen gives 1080 by 540 pixels.
		params = new FrameLayout.LayoutParams(screenWidth, screenWidth / 2);
	}
	
    /**
     * Clears and refills the same list object handed to the constructor, so the caller's list
     * changes too. If newList is that same list, removeAll empties it first and nothing is added
     * back.
     */
    public void addData(List<MyTreeHoleBean.Hollow> newList) {
		
		mlist.removeAll(mlist);
		mlist.addAll(newList);
		this.notifyDataSetChanged();
	}

	private void SetImageOptions() {
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The bean is looked up before any view work, so the position must be within the list.
		final MyTreeHoleBean.Hollow hollow = mlist.get(position);
		LinearLayout lt_title;
		TextView tv_audio_time;
		TextView tv_audio_time_bg;
		TextView tv_comments_top;
		RoundedImageView img_headpic;
		ImageView img_bg_pic;
		View view_user_info;
		LinearLayout lt_pour_out_name;
		FrameLayout flt_img_bg;
		// The locals declared above are filled in both branches because the bind code below uses
		// them whether the row is new or recycled.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_treehole, null);
			
			// 树洞框 - Start
			TextView tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			LinearLayout lt_buttom = (LinearLayout) convertView.findViewById(R.id.lt_buttom);
			lt_title = (LinearLayout) convertView.findViewById(R.id.lt_title);
			RelativeLayout lt_phone_talk_top = (RelativeLayout) convertView.findViewById(R.id.lt_phone_talk_top);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_hits = (TextView) convertView.findViewById(R.id.tv_hits);
			TextView tv_note_time = (TextView) convertView.findViewById(R.id.tv_note_time);
			TextView tv_brief = (TextView) convertView.findViewById(R.id.tv_brief);
			RelativeLayout pour_out_name = (RelativeLayout) convertView.findViewById(R.id.rlt_pour_out_name);
			
			LinearLayout lt_play_audio_up = (LinearLayout) convertView.findViewById(R.id.lt_play_audio_up);
			LinearLayout lt_play_audio_down = (LinearLayout) convertView.findViewById(R.id.lt_play_audio_down);
			Button bt_play_audio = (Button) convertView.findViewById(R.id.bt_play_audio);
			Button bt_play_audio_bg = (Button) convertView.findViewById(R.id.bt_play_audio_bg);
			tv_audio_time = (TextView) convertView.findViewById(R.id.tv_audio_time);
			tv_audio_time_bg = (TextView) convertView.findViewById(R.id.tv_audio_time_bg);
			LinearLayout lt_play_audio = (LinearLayout) convertView.findViewById(R.id.lt_play_audio);
			ImageView img_trumpet_bg = (ImageView) convertView.findViewById(R.id.img_trumpet_bg);
			ImageView img_trumpet = (ImageView) convertView.findViewById(R.id.img_trumpet);
			tv_comments_top = (TextView) convertView.findViewById(R.id.tv_comments_top);
			img_headpic = (RoundedImageView) convertView.findViewById(R.id.img_user_headpic);
			img_bg_pic = (ImageView) convertView.findViewById(R.id.img_bg_pic);
			LinearLayout lt_share = (LinearLayout) convertView.findViewById(R.id.lt_share);
			View view_line_vertical = convertView.findViewById(R.id.view_line_vertical);
			TextView tv_Time = (TextView) convertView.findViewById(R.id.tv_time);
			LinearLayout lt_item_click = (LinearLayout) convertView.findViewById(R.id.lt_item_click);
			
			view_user_info = convertView.findViewById(R.id.view_user_info);
			
			lt_pour_out_name = (LinearLayout) convertView.findViewById(R.id.lt_pour_out_name);
			
			flt_img_bg = (FrameLayout) convertView.findViewById(R.id.flt_img_bg);
			
			RelativeLayout rlt_user_info = (RelativeLayout) convertView.findViewById(R.id.rlt_user_info);
			
			viewHolder.lt_Phone_TalkTop = lt_phone_talk_top;
			viewHolder.Pour_Out_Name = pour_out_name;
			viewHolder.tvTitle = tv_title;
			viewHolder.tvHits = tv_hits;
			viewHolder.tvNoteTime = tv_note_time;
			viewHolder.tvBrief = tv_brief;
			viewHolder.ltPlayAudioUp = lt_play_audio_up;
			viewHolder.ltPlayAudioDown = lt_play_audio_down;
			viewHolder.btPlayAudio = bt_play_audio;
			viewHolder.btPlayAudioBg = bt_play_audio_bg;
			viewHolder.tvAudioTime = tv_audio_time;
			viewHolder.tvAudioTimeBg = tv_audio_time_bg;
			viewHolder.ltPlayAudio = lt_play_audio;
			viewHolder.imgTrumpet = img_trumpet;
			viewHolder.imgTrumpetBg = img_trumpet_bg;
			viewHolder.tvCommentsTop = tv_comments_top;
			viewHolder.imgHeadpic = img_headpic;
			
			viewHolder.imgbgPic = img_bg_pic;
			viewHolder.ltShare = lt_share;
			viewHolder.viewLineVertical = view_line_vertical;
			viewHolder.tv_Time = tv_Time;
			viewHolder.tvNickname = tv_nickname;
			viewHolder.ltItemClick = lt_item_click;
			viewHolder.rltUserInfo = rlt_user_info;
			
			viewHolder.ltButtom = lt_buttom;
			viewHolder.viewUserInfo = view_user_info;
			viewHolder.ltTitle = lt_title;
			viewHolder.ltPourOutName = lt_pour_out_name;
			
			viewHolder.fltImgBg = flt_img_bg;
			
			// Only new rows add their icons, so a recycled row does not add its icon twice.
			imgVoice.add(img_trumpet);
			imgVoiceBg.add(img_trumpet_bg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			RelativeLayout Pour_Out_Name = viewHolder.Pour_Out_Name;
			TextView tvTitle = viewHolder.tvTitle;
			TextView tvHits = viewHolder.tvHits;
			TextView tvBrief = viewHolder.tvBrief;
			TextView tvNoteTime = viewHolder.tvNoteTime;
			LinearLayout ltPlayAudioUp = viewHolder.ltPlayAudioUp;
			LinearLayout ltPlayAudioDown = viewHolder.ltPlayAudioDown;
			Button btPlayAudio = viewHolder.btPlayAudio;
			Button btPlayAudioBg = viewHolder.btPlayAudioBg;
			tv_audio_time = viewHolder.tvAudioTime;
			tv_audio_time_bg = viewHolder.tvAudioTimeBg;
			LinearLayout ltPlayAudio = viewHolder.ltPlayAudio;
			ImageView imgTrumpet = viewHolder.imgTrumpet;
			ImageView imgTrumpetBg = viewHolder.imgTrumpetBg;
			tv_comments_top = viewHolder.tvCommentsTop;
			img_headpic = viewHolder.imgHeadpic;
			img_bg_pic = viewHolder.imgbgPic;
			LinearLayout ltShare = viewHolder.ltShare;
			View viewLineVertical = viewHolder.viewLineVertical;
			TextView tv_Time = viewHolder.tv_Time;
			TextView tvNickname = viewHolder.tvNickname;
			LinearLayout ltItemClick = viewHolder.ltItemClick;
			RelativeLayout rltUserInfo = viewHolder.rltUserInfo;
			lt_pour_out_name = viewHolder.ltPourOutName;
			view_user_info = viewHolder.viewUserInfo;
			flt_img_bg = viewHolder.fltImgBg;
			LinearLayout lt_buttom = viewHolder.ltButtom;
			lt_title = viewHolder.ltTitle;
			RelativeLayout lt_Phone_TalkTop = viewHolder.lt_Phone_TalkTop;
			
			
		}
		// 树洞框  - End 
		view_user_info.setVisibility(View.GONE);
		lt_pour_out_name.setVisibility(View.GONE);
		
		PickerlImageLoadTool.disPlayImageView(hollow.avatars, img_headpic, optionsHead);
		

			// 背景显示
		if (TextUtils.isEmpty(hollow.pic)) {
				viewHolder.imgbgPic.setVisibility(View.GONE);
				flt_img_bg.setVisibility(View.GONE);
			} else {
				flt_img_bg.setVisibility(View.VISIBLE);
				viewHolder.imgbgPic.setVisibility(View.VISIBLE);
				img_bg_pic.setLayoutParams(params);
				PickerlImageLoadTool.disPlayImageView(hollow.pic, img_bg_pic, optionsBg);
			}

			// Voice 语音显示
			if (TextUtils.isEmpty(hollow.voice)) {
				viewHolder.ltPlayAudioUp.setVisibility(View.GONE);
				viewHolder.ltPlayAudioDown.setVisibility(View.GONE);
			} else if (TextUtils.isEmpty(hollow.pic)) {
				viewHolder.ltPlayAudioUp.setVisibility(View.GONE);
				viewHolder.ltPlayAudioDown.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ltPlayAudioUp.setVisibility(View.VISIBLE);
				viewHolder.ltPlayAudioDown.setVisibility(View.GONE);
				
			}
			
			// Clearing every animation on each bind stops a reused row from still animating the
			// clip of the post it showed before.
			setAnimationDrawable();
			final TextView audioTime = tv_audio_time;
			final ViewHolder holder = viewHolder;
			// The listener is created on every bind and captures this row's position, post and
			// holder, so a recycled button plays the post now shown.
			viewHolder.btPlayAudio.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setAnimationDrawable();
					oldPosition = position;
					playVoice(hollow.voice, audioTime, holder.imgTrumpet);
					// The trumpet drawable must be an AnimationDrawable or this cast throws; it is
					// started after playVoice so only the tapped row animates.
					AnimationDrawable animationDrawable = (AnimationDrawable) holder.imgTrumpet.getDrawable();
					animationDrawable.start();
				}
			});
			
			final TextView audioTimeBg = tv_audio_time_bg;
			viewHolder.btPlayAudioBg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setAnimationDrawable();
					oldPosition = position;
					playVoice(hollow.voice, audioTimeBg, holder.imgTrumpetBg);
					AnimationDrawable animationDrawable = (AnimationDrawable) holder.imgTrumpetBg.getDrawable();
					animationDrawable.start();
				}
			});
			if (!TextUtils.isEmpty(hollow.add_time)) {
				// The time is shown as a date only; an empty add_time clears the text.
				viewHolder.tv_Time.setText(Validate.getTimeFormat(hollow.add_time, "yyyy-MM-dd"));
			} else {
				viewHolder.tv_Time.setText("");
			}
			// Appending an empty string passes a String, so a numeric count is shown as text and
			// not taken by setText as a resource id.
			tv_comments_top.setText(hollow.comments + "");
			// Example: title "rain" and brief "hello" give " #rain# hello".
			viewHolder.tvBrief.setText(" #"+hollow.title+"# "+hollow.brief);
			viewHolder.tvNoteTime.setVisibility(View.GONE);
			
			lt_title.setVisibility(View.GONE);
			
			
			viewHolder.tvNickname.setText(hollow.nickname);
			// colorValue holds a colour resource id, so it is resolved through the resources
			// before use.
			viewHolder.tvAudioTime.setTextColor(mcontext.getResources().getColor(colorValue));
		viewHolder.viewLineVertical.setVisibility(View.GONE);	
		viewHolder.ltButtom.setVisibility(View.GONE);
		viewHolder.Pour_Out_Name.setVisibility(View.GONE);

		// The row body, user-info block and top block all carry the post id and share one
		// listener, so any of them opens the same post.
		viewHolder.ltItemClick.setTag(R.id.Hollowid, hollow.id);
		viewHolder.ltItemClick.setOnClickListener(mOnClickListener);
		
		
		viewHolder.rltUserInfo.setTag(R.id.Hollowid, hollow.id);
		viewHolder.rltUserInfo.setOnClickListener(mOnClickListener);
		
		
		viewHolder.lt_Phone_TalkTop.setTag(R.id.Hollowid, hollow.id);
		viewHolder.lt_Phone_TalkTop.setOnClickListener(mOnClickListener);
		
		// The avatar carries the member code instead of the post id, which lets the shared
		// listener tell the two apart.
		viewHolder.imgHeadpic.setTag(R.id.tag_member_id, hollow.ucode);
		viewHolder.imgHeadpic.setOnClickListener(mOnClickListener);
		
		return convertView;

	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private final class ViewHolder {

		private LinearLayout ltPourOutName;
		private RelativeLayout lt_Phone_TalkTop;
		private RelativeLayout Pour_Out_Name;
		private TextView tvNickname;
		private TextView tvTitle;
		private TextView tvNoteTime;
		private TextView tvBrief;
		private TextView tvAudioTime;
		private TextView tvAudioTimeBg;
		private ImageView imgTrumpet;
		private ImageView imgTrumpetBg;
		private TextView tvCommentsTop;
		private TextView tvHits;
		private LinearLayout ltButtom;
		private ImageView img_Phone_Icon;
		private LinearLayout ltShare;
		private RoundedImageView imgHeadpic;
		private FrameLayout fltImgBg;
		private ImageView imgbgPic;
		private Button btPlayAudio;
		private Button btPlayAudioBg;
		private LinearLayout ltPlayAudio;
		private LinearLayout ltItemClick;
		private LinearLayout ltTitle;
		private RelativeLayout rltUserInfo;
		private View viewLineVertical;
		private View viewUserInfo;
		private LinearLayout ltPlayAudioUp;
		private LinearLayout ltPlayAudioDown;
		private LinearLayout lt_top_UserInfo;
		private TextView tv_Time;

	}
	

// Resets every voice animation to its first frame and stops it
private void setAnimationDrawable() {
	// Every collected drawable must be an AnimationDrawable. Selecting frame 0 before stop leaves
	// each icon on its first image instead of the frame where it halted.
	for (int i = 0; i < imgVoice.size(); i++) {
		AnimationDrawable oldanimationDrawable = (AnimationDrawable) imgVoice.get(i).getDrawable();
		oldanimationDrawable.selectDrawable(0);
		oldanimationDrawable.stop();	
	}
	for (int i = 0; i < imgVoiceBg.size(); i++) {
		AnimationDrawable oldanimationDrawable = (AnimationDrawable) imgVoiceBg.get(i).getDrawable();
		oldanimationDrawable.selectDrawable(0);
		oldanimationDrawable.stop();	
	}
	
}


// Starts a new player for a different url, pauses the current one for the same url
private void playVoice(String url, final TextView audio_time, final ImageView img_view) {
	// CST.VoiceUrl is static state holding the URL last started. A different URL, or no player yet
	// in this adapter, tears down any existing player and sets flag so that a new one is built.
	// The same URL with a player only pauses, and because flag stays false no new player is made.
	if (!CST.VoiceUrl.equals(url) || Audioplayer == null) {
		// The old player is stopped and its MediaPlayer reset before a replacement is built, so
		// two clips never play together.
		if(Audioplayer !=null){
			Audioplayer.stop();
			Audioplayer.mediaPlayer.reset();
		}
		flag = true;
	}else {
		Audioplayer.pause();
	}
	
	// Example: tap A with no player builds one for A. Tapping A again only pauses it, and tapping
	// B stops A and builds one for B.
	if(flag){
		Audioplayer = new AudioPlayer(url,audio_time,img_view);
		flag = false;
		CST.VoiceUrl = url;
		Audioplayer.play();
	}
	
}


/**
 * Clearing CST.VoiceUrl makes the next playVoice see a different URL, so even the same clip then
 * gets a fresh player instead of a pause.
 */
public void stopAudioplayer(){
	if(Audioplayer !=null){
		CST.VoiceUrl = "";
		Audioplayer.stop();
		Audioplayer.mediaPlayer.reset();
	}
}



}
