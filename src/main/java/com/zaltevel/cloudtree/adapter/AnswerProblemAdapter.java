/*
 * Binds a list of AnswerProblemBean.Hollow posts to list rows, showing nickname, time, brief text,
 * an optional picture, the avatar, the comment count and a collect icon. Voice posts get a play
 * button: it stops every trumpet animation, passes the URL to playVoice and then starts this row's
 * animation. playVoice keeps one AudioPlayer per adapter and uses the static CST.VoiceUrl to tell
 * a repeat tap from a new clip. Tapping the collect icon reads the row's position and status from
 * view tags, checks login and asks HelpCenterApi to add or delete; a true callback updates the
 * bean and refreshes the list.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.AnswerProblemBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorDetailFragment;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.audio.AudioPlayer;
import com.zaltevel.cloudtree.view.JustifyTextView;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class AnswerProblemAdapter extends BaseAdapter {

  private Context mContext;
  /**
   * Held by reference, so addData appends to the caller's own list; getCount treats null as zero
   * rows.
   */
  private List<AnswerProblemBean.Hollow> mList;
  private LayoutInflater inflater;
  /**
   * At most one player per adapter; playVoice replaces it when a different URL is tapped.
   */
  private AudioPlayer Audioplayer;// 声音播放器
  /**
   * True means the next playVoice call must create and start a new player; it is set false once
   * one is playing.
   */
  private boolean flag = true;// 声音播放标志位
  /**
   * Gets one trumpet per inflated row, not per item, so its size is the number of row views
   * created and recycled rows are not added again.
   */
  private List<ImageView> imgVoice = new ArrayList<ImageView>();// 创建viewList集合（用于暂停语音动画播放）
  private List<ImageView> imgVoiceBg = new ArrayList<ImageView>();// 创建viewList集合（用于暂停语音动画播放）
  private View.OnClickListener mOnClickListener;
  private DisplayImageOptions options, optionsHead;
  /**
   * Session id read once at construction and sent with every collect add or delete request.
   */
  private String sid;

  public AnswerProblemAdapter(Context context, List<AnswerProblemBean.Hollow> mlist, View.OnClickListener mOnclickListener) {
    mContext = context;
    mList = mlist;
    mOnClickListener = mOnclickListener;
    // Separate option sets give post pictures and avatars different placeholder drawables.
    options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_bg);
    optionsHead = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
    sid = new SharePreferencesUser(context).GetSessionId();
    inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Appends to the shared list and notifies, so visible rows rebind with the extra items.
   */
  public void addData(List<AnswerProblemBean.Hollow> hollowList) {
    mList.addAll(hollowList);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mList == null ? 0 : mList.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns the boxed position, not the Hollow bean; callers needing the bean must index the
    // list themselves.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @SuppressWarnings("deprecation")
  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {

    // The bean is fetched first so every branch below and both click listeners bind to this
    // position's data.
    final AnswerProblemBean.Hollow hollow = mList.get(position);
    ViewHolder viewholder = null;

    if (convertView == null) {
      viewholder = new ViewHolder();
      convertView = inflater.inflate(R.layout.adapter_help_center, null);

      RelativeLayout mRlt_user_info = (RelativeLayout) convertView.findViewById(R.id.rlt_user_info);
      RoundedImageView mImg_user_headpic = (RoundedImageView) convertView.findViewById(R.id.img_user_headpic);
      TextView mTv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
      TextView mTv_time = (TextView) convertView.findViewById(R.id.tv_time);
      final ImageView mImg_comment_top = (ImageView) convertView.findViewById(R.id.img_comment_top);
      TextView mTv_comments_top = (TextView) convertView.findViewById(R.id.tv_comments_top);
      ImageView mImg_like = (ImageView) convertView.findViewById(R.id.img_like);
      JustifyTextView mTv_brief = (JustifyTextView) convertView.findViewById(R.id.tv_brief);
      ImageView mImg_picture = (ImageView) convertView.findViewById(R.id.img_picture);
      LinearLayout mLt_play_audio_down = (LinearLayout) convertView.findViewById(R.id.lt_play_audio_down);
      LinearLayout mLt_play_audio = (LinearLayout) convertView.findViewById(R.id.lt_play_audio);
      final Button mBt_play_audio = (Button) convertView.findViewById(R.id.bt_play_audio);
      final ImageView mImg_trumpet = (ImageView) convertView.findViewById(R.id.img_trumpet);
      final TextView mTv_audio_time = (TextView) convertView.findViewById(R.id.tv_audio_time);
      final TextView mTv_like_num = (TextView) convertView.findViewById(R.id.tv_like_num);
      TextView tv_height = (TextView) convertView.findViewById(R.id.tv_height_head);
      TextView view_button_height = (TextView) convertView.findViewById(R.id.view_button_height);
      LinearLayout lt_adapter_help_center = (LinearLayout) convertView.findViewById(R.id.lt_adapter_help_center);

      viewholder.vRlt_user_info = mRlt_user_info;
      viewholder.vImg_user_headpic = mImg_user_headpic;
      viewholder.vTv_nickname = mTv_nickname;
      viewholder.vTv_time = mTv_time;
      viewholder.vImg_comment_top = mImg_comment_top;
      viewholder.vTv_comments_top = mTv_comments_top;
      viewholder.vImg_like = mImg_like;
      viewholder.vTv_brief = mTv_brief;
      viewholder.vImg_picture = mImg_picture;
      viewholder.vLt_play_audio_down = mLt_play_audio_down;
      viewholder.vLt_play_audio = mLt_play_audio;
      viewholder.vBt_play_audio = mBt_play_audio;
      viewholder.vImg_trumpet = mImg_trumpet;
      viewholder.vTv_audio_time = mTv_audio_time;
      viewholder.mTv_like_num = mTv_like_num;
      viewholder.mTv_height = tv_height;
      viewholder.view_button_height = view_button_height;
      viewholder.lt_adapter_help_center = lt_adapter_help_center;

      // 将所有声音状态放入list中，便于取出操作
      imgVoice.add(mImg_trumpet);
      // The holder rides on the row view, so a recycled convertView skips all findViewById
      // lookups.
      convertView.setTag(viewholder);
    } else {
      viewholder = (ViewHolder) convertView.getTag();
    }
    // Every setting below is applied on each bind, because a recycled row still carries the
    // previous item's state.
    viewholder.vTv_comments_top.setVisibility(View.INVISIBLE);
    LogUtil.LogE("STICKY_HEIGHT2--->", CounselorDetailFragment.STICKY_HEIGHT2 + "");
    // Only row 0 shows the spacer, sized to STICKY_HEIGHT2 pixels; other rows must hide it, or a
    // recycled first row would leave a gap.
    if(position ==0){
      viewholder.mTv_height.setVisibility(View.VISIBLE);
      viewholder.mTv_height.setHeight(CounselorDetailFragment.STICKY_HEIGHT2);
    } else {
      viewholder.mTv_height.setVisibility(View.GONE);
    }
    // The like icon slot always shows the comment icon, and its count is the post's comments
    // value.
    viewholder.vImg_like.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_comment_num));
    viewholder.mTv_like_num.setVisibility(View.VISIBLE);
    viewholder.mTv_like_num.setText(hollow.comments + "");
    viewholder.vTv_nickname.setText(hollow.nickname);
    viewholder.vTv_time.setText(hollow.add_time);
    // Html.fromHtml followed by toString drops the markup and keeps only the plain text for the
    // justified view.
    viewholder.vTv_brief.setText(Html.fromHtml(hollow.brief).toString());

    // An empty or null pic hides the image with GONE, so a recycled row cannot show an earlier
    // post's picture.
    if (!TextUtils.isEmpty(hollow.pic)) {
      viewholder.vImg_picture.setVisibility(View.VISIBLE);
      PickerlImageLoadTool.disPlayImageView(hollow.pic, viewholder.vImg_picture, options);
    } else {
      viewholder.vImg_picture.setVisibility(View.GONE);
    }

    PickerlImageLoadTool.disPlayImageView(hollow.avatars, viewholder.vImg_user_headpic, optionsHead);

    // The voice bar appears only for posts with a non-empty voice URL.
    if (TextUtils.isEmpty(hollow.voice)) {
      viewholder.vLt_play_audio_down.setVisibility(View.GONE);
    } else {
      viewholder.vLt_play_audio_down.setVisibility(View.VISIBLE);
    }

    // Resets this row's trumpet to frame 0, unless its clip is the current one, so a recycled row
    // does not keep animating for an item that is not playing.
    if (!TextUtils.equals(hollow.voice, CST.VoiceUrl)) {
      AnimationDrawable rowAnimation = (AnimationDrawable) viewholder.vImg_trumpet.getDrawable();
      rowAnimation.selectDrawable(0);
      rowAnimation.stop();
    }

    // This final copy lets the click listener reach this bind's views rather than a later rebind
    // of the same variable.
    final ViewHolder holder = viewholder;
    viewholder.vBt_play_audio.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Order matters: all trumpets, this one included, are reset first, and only then is this
        // row's animation started; doing it the other way round would stop the new animation at
        // once.
        setAnimationDrawable();
        playVoice(hollow.voice, holder.vTv_audio_time, holder.vImg_trumpet);
        AnimationDrawable animationDrawable = (AnimationDrawable) holder.vImg_trumpet.getDrawable();
        animationDrawable.start();
      }
    });
    // Zero shows the not-collected icon; any other value shows the collected one.
    if (hollow.is_collect == 0) {
      viewholder.vImg_comment_top.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_collect_no));
    } else {
      viewholder.vImg_comment_top.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_collect));
    }

    // 当获得的列表数据小于4条的时候，动态确认view的高度
    if(mList.size()<4){
      // Example: with 3 items, screen height 1920 and STICKY_HEIGHT2 300, row 2 gets a 1620 px
      // bottom spacer and rows 0 and 1 get 0; with 4 or more items every row gets 0.
      if(mList.size()-1==position){
        viewholder.view_button_height.setHeight(MeasureUtil.getScreenHeight(mContext) - CounselorDetailFragment.STICKY_HEIGHT2);
      }else{
        viewholder.view_button_height.setHeight(0);
      }
    }else{
      viewholder.view_button_height.setHeight(0);
    }

    // Position and status are stored on the icon at bind time because onClickMenu is one listener
    // shared by all rows.
    viewholder.vImg_comment_top.setTag(R.id.tag_position, position);
    viewholder.vImg_comment_top.setTag(R.id.tag_collect_status, hollow.is_collect);
    viewholder.vImg_comment_top.setOnClickListener(onClickMenu);

    // The post id goes in a tag so the outer click listener can tell which post the row is for.
    viewholder.lt_adapter_help_center.setTag(R.id.Hollowid, hollow.id);
    viewholder.lt_adapter_help_center.setOnClickListener(mOnClickListener);
    return convertView;
  }

  /**
   * 停止所有喇叭动画并回到第一帧
   */
  private void setAnimationDrawable() {

    // Walks every trumpet ever inflated and casts its drawable to AnimationDrawable, so each
    // trumpet image must be an animation-list drawable.
    for (int i = 0; i < imgVoice.size(); i++) {
      android.graphics.drawable.AnimationDrawable oldanimationDrawable = (AnimationDrawable) imgVoice.get(i).getDrawable();
      oldanimationDrawable.selectDrawable(0);
      oldanimationDrawable.stop();
    }

    for (int i = 0; i < imgVoiceBg.size(); i++) {
      android.graphics.drawable.AnimationDrawable oldanimationDrawable = (AnimationDrawable) imgVoiceBg.get(i).getDrawable();
      oldanimationDrawable.selectDrawable(0);
      oldanimationDrawable.stop();
    }
  }

  /**
   * 播放语音
   * 
   * @param url
   * @param audio_time
   * @param img_view
   */
  private void playVoice(String url, TextView audio_time, ImageView img_view) {
    //判断是否是点了同一个播放
    if (!CST.VoiceUrl.equals(url) || Audioplayer == null) {
      // The old player is stopped and its MediaPlayer reset before the reference is replaced, so
      // two clips never play at once.
      if (Audioplayer != null) {
        Audioplayer.stop();
        Audioplayer.mediaPlayer.reset();
      }
      // A new URL, or no player yet, arms creation of a player below.
      flag = true;
    } else {
      // On a repeat tap of the current URL with a player, flag is already false, so only pause
      // runs and no new player is created.
      Audioplayer.pause();
    }
    if (flag) {
      // A new player is made for each new URL, or when this adapter has none yet; any old one
      // was stopped and reset first.
      Audioplayer = new AudioPlayer(url, audio_time, img_view);
      // Recording the URL in the static CST.VoiceUrl lets getView keep the playing row's animation
      // and lets the next tap of the same URL take the pause branch. For example, tapping A
      // creates a player, tapping A again pauses, and tapping B stops A and creates B.
      flag = false;
      CST.VoiceUrl = url;
      Audioplayer.play();
    }
  }

  /**
   * One instance serves every row; the view tags, not captured variables, identify which post was
   * tapped.
   */
  View.OnClickListener onClickMenu = new View.OnClickListener() {
    public void onClick(View v) {
      // Both tags are unboxed from Integer and are set on every bind, so they are present on any
      // bound icon.
      final int is_collect = (Integer) v.getTag(R.id.tag_collect_status);
      final int position = (Integer) v.getTag(R.id.tag_position);
      switch (v.getId()) {
        // 收藏
        case R.id.img_comment_top:
          // Work continues only when isLoginTip returns true; otherwise it is passed the prompt
          // message.
          if (UserApi.isLoginTip(mContext, "您尚未登录,请登录后重试")) {
            // 尚未收藏
            if (is_collect == 0) {
              // The icon is switched at once only when a network is available; the bean changes
              // only when the server callback reports success.
              if (NetWorkManager.isOnLine(mContext)) {
                ((ImageView) v).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_collect));
              }
              HelpCenterApi.collectHandler(mContext, sid, mList.get(position).id, HelpCenterApi.COLLECT_TYPE_HELP, HelpCenterApi.COLLECT_ADD, false, new HelpCenterApi.CollectResult() {

                @Override
                public void callback(boolean ret) {
                  if (ret) {
                    // After a successful add, notifyDataSetChanged rebinds the row and redraws the
                    // icon from is_collect = 1.
                    mList.get(position).is_collect = 1;
                    notifyDataSetChanged();
                  }
                }

              });
            } else {
              if (NetWorkManager.isOnLine(mContext)) {
                ((ImageView) v).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_collect_no));
              }
              // Mirror of the add branch: COLLECT_DELETE is sent and a successful callback sets
              // is_collect back to 0.
              HelpCenterApi.collectHandler(mContext, sid, mList.get(position).id, HelpCenterApi.COLLECT_TYPE_HELP, HelpCenterApi.COLLECT_DELETE, false, new HelpCenterApi.CollectResult() {
                @Override
                public void callback(boolean ret) {
                  if (ret) {
                    mList.get(position).is_collect = 0;
                    notifyDataSetChanged();
                  }
                }
              });
            }
          }
          break;

      }
    }
  };

  /**
   * Caches the row's child views so getView can rebind without repeating lookups.
   */
  private final class ViewHolder {
    private RelativeLayout vRlt_user_info;
    private RoundedImageView vImg_user_headpic;
    private TextView vTv_nickname;
    private TextView vTv_time;
    private ImageView vImg_comment_top;
    private TextView vTv_comments_top;
    private TextView vTv_like;
    private ImageView vImg_like;
    private JustifyTextView vTv_brief;
    private ImageView vImg_picture;
    private LinearLayout vLt_play_audio_down;
    private LinearLayout vLt_play_audio;
    private Button vBt_play_audio;
    private ImageView vImg_trumpet;
    private TextView vTv_audio_time;
    private TextView mTv_height;
    private TextView mTv_like_num;
    /**
     * Used only as a spacer whose height getView sets to fill the screen below short lists.
     */
    private TextView view_button_height;
    private LinearLayout lt_adapter_help_center;
  }
}
