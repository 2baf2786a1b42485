/*
 * Feeds a list view of help posts, each a MyTreeHoleBean.Hollow, and wires up each row's icon,
 * voice clip and taps. getView picks the icon action from PageType and SeekType. It tags row views
 * with the post id, position and collect status, which the three listener fields read back on
 * click. Voice playback shares CST.VoiceUrl with getView: playVoice records the playing URL, and
 * getView rewinds a recycled row's trumpet animation unless its clip matches that URL. The delete,
 * uncollect and collect calls edit mlist in place on success and then refresh the list, and a row
 * whose type is 1 shows only the empty-content layout.
 */
package com.zaltevel.cloudtree.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.bean.MyTreeHoleBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.audio.AudioPlayer;
import com.zaltevel.cloudtree.view.ErrorHint;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterAdapter extends BaseAdapter {
	private List<MyTreeHoleBean.Hollow> mlist;
	/**
	 * Session id read once in the constructor and sent with every collect and uncollect request,
	 * so a later change in the stored session is not picked up here.
	 */
	private String sid;
	private Context mcontext;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsHead;
	private View.OnClickListener mOnClickListener;
	/**
	 * 1 is the tree-hole home page, 2 the collection page and 3 the personal page, as the branches
	 * in getView mark them.
	 */
	private int PageType;
	/**
	 * -1 means the viewer's own list; any other value is the owner id that getView compares with
	 * the stored client id.
	 */
	private int SeekType;
	/**
	 * 语音播放
	 */
	private AudioPlayer Audioplayer;
	private boolean flag = true;
	/**
	 * Grows by one trumpet per inflated row and is never trimmed, so setAnimationDrawable walks
	 * every row made so far.
	 */
	private List<ImageView> imgVoice = new ArrayList<ImageView>(); // 播放动画
	private List<ImageView> imgVoiceBg = new ArrayList<ImageView>(); // 播放的动画

	/**
	 * 适配器
	 * 
	 * @param context
	 * @param list
	 * @param type
	 *            标识显示哪个列表
	 * @param mOnClickListener 
	 * @param Seektype
	 *            标识是否为当前用户的列表
	 */
	public HelpCenterAdapter(Context context, List<MyTreeHoleBean.Hollow> list,
			int type, View.OnClickListener mOnClickListener, int Seektype) {
		SharePreferencesUser spUser=new SharePreferencesUser(context);
		sid=spUser.GetSessionId();
		// The caller's list is held, not copied, so addData, deletes and uncollects all change
		// that same list object.
		mlist = list;
		mcontext = context;
		PageType = type;
		SeekType = Seektype;
		this.mOnClickListener = mOnClickListener;
		inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SetImageOptions();
		// 图片加载器
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_bg_s);
		optionsHead = PickerlImageLoadTool
				.getDisplayImageOptions(R.drawable.ic_default_head);
		// The context is cast to Activity, so it must be one. The row params are full screen width
		// by half of it, e.g. a 1080 px wide screen gives 1080 by 540.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mcontext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;
		params = new FrameLayout.LayoutParams(screenWidth, screenWidth / 2);
	}

	/**
	 * Empties the held list and refills it from List1 in place, so the caller's reference sees the
	 * new contents too.
	 */
	public void addData(List<MyTreeHoleBean.Hollow> List1) {
		mlist.removeAll(mlist);
		mlist.addAll(List1);
		this.notifyDataSetChanged();
	}

	private void SetImageOptions() {
		// 获取缓存的图片
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.considerExifParams(true).build();
	}

	private int colorValue = R.color.background_green;
	private FrameLayout.LayoutParams params;
	private int screenWidth;

	@Override
	public int getCount() {
		// A null list yields zero rows rather than a crash.
		return mlist == null ? 0 : mlist.size();
	}

	/**
	 * getItem hands back the position as an Integer, not the Hollow, and getItemId is 0 for every
	 * row.
	 */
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
		ViewHolder holder = null;
		MyTreeHoleBean.Hollow hollow = mlist.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_help_center, null);
			
			holder.lt_adapter_help_center = (LinearLayout)convertView.findViewById(R.id.lt_adapter_help_center);
			holder.ltNoData = (LinearLayout)convertView.findViewById(R.id.lt_no_data);
			
			holder.tvNickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			holder.tvHits = (TextView) convertView.findViewById(R.id.tv_hits);
			holder.tvBrief = (TextView) convertView.findViewById(R.id.tv_brief);
			
			holder.ltPlayAudioDown = (LinearLayout) convertView.findViewById(R.id.lt_play_audio_down);
			holder.btPlayAudio = (Button) convertView.findViewById(R.id.bt_play_audio);
			holder.tvAudioTime = (TextView) convertView.findViewById(R.id.tv_audio_time);
			holder.ltPlayAudio = (LinearLayout) convertView.findViewById(R.id.lt_play_audio);
			holder.imgTrumpet = (ImageView) convertView.findViewById(R.id.img_trumpet);
			
			holder.img_like = (ImageView) convertView.findViewById(R.id.img_like);
			
			holder.tvCommentsTop = (TextView) convertView.findViewById(R.id.tv_comments_top);
			holder.imgHeadpic = (RoundedImageView) convertView.findViewById(R.id.img_user_headpic);
			holder.imgbgPic = (ImageView) convertView.findViewById(R.id.img_picture);
			holder.view_button_height=(TextView)convertView.findViewById(R.id.view_button_height);
			
			holder.tv_Time = (TextView) convertView.findViewById(R.id.tv_time);

			
			// Only newly inflated rows are added, so each trumpet view appears once however often
			// it is recycled.
			imgVoice.add(holder.imgTrumpet);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The spacer text view is collapsed to zero height on every bind.
		holder.view_button_height.setHeight(0);
		// Type 1 marks the placeholder that the delete listener adds when the list empties; it
		// shows only ltNoData and skips all other binding.
		if(hollow.type==1){
			holder.lt_adapter_help_center.setVisibility(View.GONE);
			holder.ltNoData.setVisibility(View.VISIBLE);
		}else{
			holder.ltNoData.setVisibility(View.GONE);
			holder.lt_adapter_help_center.setVisibility(View.VISIBLE);
			
			PickerlImageLoadTool.disPlayImageView(hollow.avatars,holder.imgHeadpic, optionsHead);
			if (TextUtils.isEmpty(hollow.pic)) {
				holder.imgbgPic.setVisibility(View.GONE);
			} else {
				holder.imgbgPic.setVisibility(View.VISIBLE);
				PickerlImageLoadTool.disPlayImageView(hollow.pic,holder.imgbgPic, options);
			}

			// On the personal page, a SeekType of -1 gives every row the delete action; otherwise
			// the owner id decides between delete and collect. A PageType other than 1, 2 or 3
			// leaves img_like as the recycled view had it.
			if(PageType==3){//显示在个人树洞
				if(SeekType!=-1){
					SharePreferencesUser spUser=new SharePreferencesUser(mcontext);
					String uid=spUser.getClientID();
					// A guest becomes 0 before the numeric comparison; any other non-numeric
					// client id would make Integer.valueOf throw.
					if("guest".equals(uid)){
						uid="0";
					}
					//看别人的页面							
					if(SeekType==Integer.valueOf(uid)){
						//属于当前人		删除
						holder.img_like.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ic_delete));							
						// mOnClickDelectListener reads these two tags back, so both must be set
						// here.
						holder.img_like.setTag(R.id.Hollowid, hollow.id);
						holder.img_like.setTag(R.id.tag_position, position);
						holder.img_like.setOnClickListener(mOnClickDelectListener);
					}else{
						if (hollow.is_collect == 0) {
							holder.img_like.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ic_collect_no));
						} else {
							holder.img_like.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ic_collect));
						}
						// tag_collect_status is a snapshot of is_collect at bind time;
						// mOnClikCollectListener uses it to choose between add and remove.
						holder.img_like.setTag(R.id.tag_position, position);
						holder.img_like.setTag(R.id.tag_collect_status,hollow.is_collect);
						holder.img_like.setOnClickListener(mOnClikCollectListener);
					}
				}else{
					//初始为-1，则为当前用户
					holder.img_like.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ic_delete));							
					holder.img_like.setTag(R.id.Hollowid, hollow.id);
					holder.img_like.setTag(R.id.tag_position, position);
					holder.img_like.setOnClickListener(mOnClickDelectListener);
				}				

			}else if(PageType==1){//显示在树洞首页
				if(hollow.is_collect==0){//未收藏 
					holder.img_like.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ic_collect_no));
				}else{//已收藏 
					holder.img_like.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ic_collect));
				}
				holder.img_like.setTag(R.id.tag_position, position);
				holder.img_like.setTag(R.id.tag_collect_status,hollow.is_collect);
				holder.img_like.setOnClickListener(mOnClikCollectListener);			
			}else if(PageType==2){//显示在收藏页
				if(hollow.is_collect==0){//未收藏 
					holder.img_like.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ic_collect_no));
				}else{//已收藏 
					holder.img_like.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ic_collect));
				}
				// No status tag is set here because CancelCollectListener reads only the position.
				holder.img_like.setTag(R.id.tag_position, position);
				holder.img_like.setOnClickListener(CancelCollectListener);
			}
			
			if (TextUtils.isEmpty(hollow.voice)) {
				holder.ltPlayAudioDown.setVisibility(View.GONE);
			} else {
				holder.ltPlayAudioDown.setVisibility(View.VISIBLE);
			}
			// Stops and rewinds this row's trumpet animation only, unless its clip is the current
			// one, since the recycled view may still show another row's clip.
			if (!TextUtils.equals(hollow.voice, CST.VoiceUrl)) {
				// The trumpet drawable must be an AnimationDrawable or this cast fails.
				AnimationDrawable rowAnimation = (AnimationDrawable) holder.imgTrumpet.getDrawable();
				rowAnimation.selectDrawable(0);
				rowAnimation.stop();
			}
			// Final copies let the click handler reach this row's views; hollow.voice is read when
			// the click fires.
			final TextView audioTimeView = holder.tvAudioTime;
			final ViewHolder hold=holder;

			holder.btPlayAudio.setOnClickListener(new View.OnClickListener() {// 播放录音事件
				@Override
				public void onClick(View v) {
					// All known trumpet animations are stopped first, so only the tapped row's
					// animation is started afterwards.
					setAnimationDrawable();
					playVoice(hollow.voice, audioTimeView, hold.imgTrumpet);
					AnimationDrawable animationDrawable = (AnimationDrawable) hold.imgTrumpet
							.getDrawable();
					animationDrawable.start(); // 开始动画
				}
			});	
			// An empty add_time clears the text, so a recycled row does not keep the previous
			// row's date.
			if(!TextUtils.isEmpty(hollow.add_time)){
				holder.tv_Time.setText(Validate.getTimeFormat(hollow.add_time,"yyyy-MM-dd"));					
			}else{
				holder.tv_Time.setText("");
			}
			holder.tvCommentsTop.setText(hollow.comments + "");
			// Html.fromHtml turns any markup in the brief into plain text before display.
			holder.tvBrief.setText(Html.fromHtml(hollow.brief).toString());
			holder.tvNickname.setText(hollow.nickname);
			holder.tvAudioTime.setTextColor(mcontext.getResources().getColor(colorValue));
			// The whole row and the avatar both go to the caller's listener, told apart by the
			// tags set here: the post id on the row and ucode on the avatar.
			holder.lt_adapter_help_center.setTag(R.id.Hollowid,hollow.id);
			holder.lt_adapter_help_center.setOnClickListener(mOnClickListener);
			
			holder.imgHeadpic.setTag(R.id.tag_member_id,hollow.ucode);
			holder.imgHeadpic.setOnClickListener(mOnClickListener);
		}
		
		return convertView;
	}

	/**
	 * Caches one row's views, stored as the row view's tag so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		/** 适配器显示的布局 */
		private LinearLayout lt_adapter_help_center;
		
		/** 没有内容显示的布局 */
		private LinearLayout ltNoData;
		
		/** 头像 */
		private RoundedImageView imgHeadpic;
		/** 点击数 */
		private TextView tvHits;
		/** 分享内容 */
		private TextView tvBrief;
		/** 需要网络下载播放的音频 */
		private LinearLayout ltPlayAudioDown;
		private Button btPlayAudio;
		/**
		 * Passed to AudioPlayer as the clip's time display.
		 */
		private TextView tvAudioTime;
		private LinearLayout ltPlayAudio;
		/**
		 * Its drawable is the trumpet AnimationDrawable that playback starts and every rebind or
		 * new tap rewinds.
		 */
		private ImageView imgTrumpet;
		
		/** 喜欢图标 */
		private ImageView img_like;
		/** 评论数 */
		private TextView tvCommentsTop;
		/** 背景图 */
		private ImageView imgbgPic;
		/** 时间 */
		private TextView tv_Time;
		/** 昵称 */
		private TextView tvNickname;
		
		/**
		 * Set to zero height on each bind in getView.
		 */
		private TextView view_button_height;
	}

	
	/**
	 * 清除播放效果
	 */
	private void setAnimationDrawable(){
		// Each animation goes back to frame 0 before stopping, so every trumpet shows its idle
		// frame.
		for (int i = 0; i < imgVoice.size(); i++) {
			AnimationDrawable oldanimationDrawable = (AnimationDrawable) imgVoice
					.get(i).getDrawable();
			oldanimationDrawable.selectDrawable(0);
			oldanimationDrawable.stop();
		}
		for (int i = 0; i < imgVoiceBg.size(); i++) {
			AnimationDrawable oldanimationDrawable = (AnimationDrawable) imgVoiceBg
					.get(i).getDrawable();
			oldanimationDrawable.selectDrawable(0);
			oldanimationDrawable.stop();
		}
	}
	/**
	 * 播放声音
	 */
	private void playVoice(String url, TextView audio_time, ImageView img_view) {
		// CST.VoiceUrl is shared state holding the last started URL. A new URL, or no player yet
		// in this adapter, stops and resets any current player and starts a fresh one. The same
		// URL with a player only pauses it, because flag stays false after the first start.
		if (!CST.VoiceUrl.equals(url) || Audioplayer == null) {
			if (Audioplayer != null) {
				Audioplayer.stop();
				Audioplayer.mediaPlayer.reset();
			}
			flag = true;
		} else {
			Audioplayer.pause();
		}
		if (flag) {
			// The new player gets this row's time text and trumpet image for its own display.
			Audioplayer = new AudioPlayer(url, audio_time, img_view);
			flag = false;
			// Recording the URL lets getView leave this clip's row animating when it is rebound.
			CST.VoiceUrl = url;
			Audioplayer.play();
		}
	}
	/**
	 * 取消收藏
	 */
	View.OnClickListener CancelCollectListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The position tag was set at bind time; notifyDataSetChanged rebinds the remaining
			// rows, so their tags match the list again after a removal.
			final int position=(Integer)v.getTag(R.id.tag_position);
			switch (v.getId()) {
			case R.id.img_like:
				if(UserApi.isLoginTip(mcontext, "您尚未登录,请登录后重试")){
					// CacheCollect gets the post id, a confirmation prompt and 1. Only a true
					// result removes the row, e.g. uncollecting the single remaining item leaves
					// size 0 and shows the empty-content hint.
					UserApi.CacheCollect(mcontext, mlist.get(position).id, "确定取消收藏该求助吗？", 1, new UserApi.CacheCollectListener() {						
						@Override
						public void CacheCollectResult(boolean result) {
							if(result){
								//删除当前项显示								
								mlist.remove(position);
								notifyDataSetChanged();
								if(mlist.size()==0){
									ErrorHint.showErrorHint((Activity)mcontext, 0,"没有求助内容");
								}
							}							
						}
					});					
				}				
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 删除信息
	 */	
	View.OnClickListener mOnClickDelectListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			final int Hollow_id=(Integer)v.getTag(R.id.Hollowid);
			final int position=(Integer)v.getTag(R.id.tag_position);
			switch (v.getId()) {
			case R.id.img_like:
				if(UserApi.isLoginTip(mcontext, "您尚未登录,请登录后重试")){
					UserApi.DeleteNotes(mcontext, Hollow_id, "你确定要删除该条求助吗？", new UserApi.DeleteNoteListener() {						
						@Override
						public void DeleteNoteResult(BaseBean result) {
							// Status 0 means success: the server message is shown and the row is
							// removed. If none remain, a type-1 placeholder is added, so getCount
							// returns 1 and getView shows the no-data layout rather than an empty
							// list.
							if(result.status==0){
								ToActivity.showWarnToast((Activity)mcontext, result.msg);
								if(mlist.size()>0){
									mlist.remove(position);
									notifyDataSetChanged();
								}
								if(mlist.size()==0){
									MyTreeHoleBean.Hollow t=new MyTreeHoleBean.Hollow();
									t.nickname="";
									t.type=1;
									mlist.add(t);
									notifyDataSetChanged();
								}
							}
						}
					});
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 收藏树洞接口 
	 */	
	View.OnClickListener mOnClikCollectListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// 0 means the post is not collected yet, so the tap adds it; any other value removes
			// it.
			final int is_Collect=(Integer)v.getTag(R.id.tag_collect_status);
			final int position=(Integer)v.getTag(R.id.tag_position);			
			switch (v.getId()) {
			case R.id.img_like:
				if(UserApi.isLoginTip(mcontext, "您尚未登录,请登录后重试")){
					if(is_Collect==0){
						// When online, the icon flips at once, before the request answers; offline
						// it stays unchanged unless a success callback refreshes the row.
						if(NetWorkManager.isOnLine(mcontext)){
							((ImageView)v).setImageDrawable((mcontext.getResources().getDrawable(R.drawable.ic_collect)));
						}
						HelpCenterApi.collectHandler(mcontext,sid, mlist.get(position).id, HelpCenterApi.COLLECT_TYPE_HELP, HelpCenterApi.COLLECT_ADD,false, new HelpCenterApi.CollectResult() {
							@Override
							public void callback(boolean ret) {
								// On success, is_collect is updated and the list refreshed, so the
								// next bind sets a matching icon and status tag.
								if(ret){
									if(mlist.size()>0){
										//执行请求成功,收藏状态为1
										mlist.get(position).is_collect=1;
										notifyDataSetChanged();
									}
								}
							}
						});
					}else{
						if(NetWorkManager.isOnLine(mcontext)){
							((ImageView)v).setImageDrawable((mcontext.getResources().getDrawable(R.drawable.ic_collect_no)));
						}
						HelpCenterApi.collectHandler(mcontext,sid, mlist.get(position).id, HelpCenterApi.COLLECT_TYPE_HELP, HelpCenterApi.COLLECT_DELETE, false,new HelpCenterApi.CollectResult() {
							@Override
							public void callback(boolean ret) {
								if(ret){
									if(mlist.size()>0){
										mlist.get(position).is_collect=0;
										notifyDataSetChanged();
									}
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
	/**
	 * 停止语音播放
	 */
	public void stopAudioplayer(){
		// Clearing CST.VoiceUrl makes the next playVoice see a new URL, so it starts a fresh
		// player instead of pausing. With no player yet this does nothing.
		if (Audioplayer != null) {
			CST.VoiceUrl="";
			Audioplayer.stop();
			Audioplayer.mediaPlayer.reset();
		}
	}
}
