/*
 * Renders the discussion posts of a topic. Each row holds the poster's avatar, time, a hot badge,
 * text, an image grid, a grid of avatars who liked it, an inline reply list and an optional voice
 * clip. The nested grids and the reply list get fresh adapters on every bind, and each row tags
 * its clickable views with ids and positions for one listener that it also shares with those
 * nested adapters. Voice playback spans rows: imgVoice gathers the trumpet image of every inflated
 * row so a play can stop all animations first, and the last url started lives in CST.VoiceUrl.
 * playVoice uses that url to decide whether a tap starts a new clip or pauses the current one, and
 * stopAudioplayer ends playback from outside.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.CommunityListBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.StringUtils;
import com.zaltevel.cloudtree.utils.audio.AudioPlayer;
import com.zaltevel.cloudtree.view.MyClickTextView;
import com.zaltevel.cloudtree.view.MyListView;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopicDetailsAdapter extends BaseAdapter {
    /**
     * Holds only the likes adapter from the most recent bind; each row gets its own instance in
     * getView.
     */
    private ZanAvatarsAdapter zAdapter;
    /**
     * Grows by one trumpet image each time a row view is inflated, so it holds one entry per row
     * view the list has created.
     */
    private List<ImageView> imgVoice = new ArrayList<ImageView>();
    /**
     * True means playVoice must build and start a new player. playVoice sets it true for a new url
     * or a missing player, and false once it has started one.
     */
    private boolean flag = true;
    private Context mContext;
    private List<CommunityListBean.Discuss_List> mList;
    private DisplayImageOptions options;
    /**
     * The one player for the whole list. Replacing it always stops and resets the previous one
     * first.
     */
    private AudioPlayer Audioplayer;
    private View.OnClickListener mOnClickListener;

    public TopicDetailsAdapter(Context context, List<CommunityListBean.Discuss_List> list, View.OnClickListener onclickListener) {
        this.mContext = context;
        this.mList = list;
        options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
        this.mOnClickListener = onclickListener;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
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
        ViewHolder viewholder = null;
        // Final so the play button's listener below can read this post's voice url after getView
        // returns.
        final CommunityListBean.Discuss_List discuss = mList.get(position);
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_communitytopic_item,null);
            viewholder.vImg_headpic = (RoundedImageView) convertView.findViewById(R.id.img_headpic);
            viewholder.vTv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewholder.vImg_hot = (ImageView) convertView.findViewById(R.id.img_hot);
            viewholder.vLt_sort = (LinearLayout) convertView.findViewById(R.id.lt_sort);
            viewholder.vImg_sort = (ImageView) convertView.findViewById(R.id.img_sort);
            viewholder.vTv_sort = (TextView) convertView.findViewById(R.id.tv_sort);
            viewholder.vTv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
            viewholder.vImg_comment_num = (ImageView) convertView.findViewById(R.id.img_comment_num);
            viewholder.vTv_love_num = (TextView) convertView.findViewById(R.id.tv_love_num);
            viewholder.vImg_love_num = (ImageView) convertView.findViewById(R.id.img_love_num);
            viewholder.vGv_images = (GridView) convertView.findViewById(R.id.gv_images);
            viewholder.resultTv = (TextView) convertView.findViewById(R.id.tv_height);
            viewholder.vTv_audio_time = (TextView) convertView.findViewById(R.id.tv_audio_time);
            viewholder.vImg_trumpet = (ImageView) convertView.findViewById(R.id.img_trumpet);
            viewholder.lv_comment = (MyListView) convertView.findViewById(R.id.lv_comment);
            viewholder.tv_more_comment = (TextView) convertView.findViewById(R.id.tv_more_comment);
            viewholder.vBt_play_audio = (Button) convertView.findViewById(R.id.bt_play_audio);
            viewholder.vTv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            viewholder.vTv_content = (MyClickTextView) convertView.findViewById(R.id.tv_content);
            viewholder.vInclude_voice = (LinearLayout) convertView.findViewById(R.id.include_voice);
            viewholder.vLt_item = (LinearLayout) convertView.findViewById(R.id.lt_item);
            viewholder.mView_button_height = (TextView) convertView.findViewById(R.id.view_button_height);
            viewholder.vline = convertView.findViewById(R.id.v_line);
            viewholder.gv_Img_head = (GridView) convertView.findViewById(R.id.gv_img_head);
            viewholder.imgZan = (ImageView) convertView.findViewById(R.id.img_Zan);
            viewholder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            viewholder.lt_right_menu = (LinearLayout) convertView.findViewById(R.id.lt_right_menu);
            viewholder.lt_sort = (LinearLayout) convertView.findViewById(R.id.lt_sort);
            // Added only on inflation; recycled rows reuse the same image, so scrolling does not
            // grow the list.
            imgVoice.add(viewholder.vImg_trumpet);
            convertView.setTag(viewholder);
        }
        else viewholder = (ViewHolder) convertView.getTag();
        // The category strip is hidden on every bind, regardless of the post.
        viewholder.lt_sort.setVisibility(View.GONE);
        PickerlImageLoadTool.disPlayImageView(discuss.avatars, viewholder.vImg_headpic, options);
        viewholder.vTv_time.setText(discuss.add_time);
        // Only is_hot equal to 1 shows the badge; any other value hides it.
        if (discuss.is_hot == 1) {
            viewholder.vImg_hot.setVisibility(View.VISIBLE);
            viewholder.vImg_hot.setImageResource(R.drawable.icon_hot);
        }else{
            viewholder.vImg_hot.setVisibility(View.GONE);
        }
        viewholder.vTv_nickname.setText(discuss.nickname);
        // Builds "#title#" followed by the brief. Topic_title "cats" with brief "hi" gives
        // "#cats#hi", and an empty title leaves just the brief.
        StringBuffer sb = new StringBuffer();
        if(!TextUtils.isEmpty(discuss.topic_title)){
            sb.append("#");
            sb.append(discuss.topic_title);
            sb.append("#");
        }
        sb.append(discuss.brief);
        if(!TextUtils.isEmpty(sb)){
            viewholder.vTv_content.setVisibility(View.VISIBLE);
        }else{
            viewholder.vTv_content.setVisibility(View.GONE);
        }
        viewholder.vTv_content.setText(StringUtils.getWeiboContent(mContext, viewholder.vTv_content, sb.toString(), -1));
        viewholder.vTv_content.setMaxLines(10);
        viewholder.vTv_sort.setText(discuss.category);
        viewholder.vTv_comment_num.setText(discuss.comments + "");
        /*--点赞---*/
        if (discuss.avatars_list != null) {
            if (discuss.avatars_list.size() > 0) {
                viewholder.imgZan.setVisibility(View.VISIBLE);
                viewholder.gv_Img_head.setVisibility(View.VISIBLE);
                // A new adapter per bind, handed the shared listener so taps on liked avatars
                // reach the same handler.
                zAdapter = new ZanAvatarsAdapter(mContext, discuss.avatars_list, mOnClickListener);
                zAdapter.notifyDataSetChanged();
                viewholder.gv_Img_head.setAdapter(zAdapter);
            } else {
                viewholder.gv_Img_head.setVisibility(View.GONE);
                viewholder.imgZan.setVisibility(View.GONE);
            }
        } else {
            viewholder.gv_Img_head.setVisibility(View.GONE);
            viewholder.imgZan.setVisibility(View.GONE);
        }
        viewholder.vTv_love_num.setText(discuss.zans+"");
        // is_zan equal to 1 shows the filled heart, and anything else shows the outline.
        if (discuss.is_zan == 1){
            viewholder.vImg_love_num.setImageResource(R.drawable.icon_added_love);
        }else{
            viewholder.vImg_love_num.setImageResource(R.drawable.icon_add_love);
        }
        // Position and post id ride on the heart as tags, so the shared listener can find which
        // post was tapped.
        viewholder.vImg_love_num.setTag(R.id.Position,position);
        viewholder.vImg_love_num.setTag(R.id.ArticleId,discuss.id);
        viewholder.vImg_love_num.setOnClickListener(mOnClickListener);
        // Arrays.asList wraps the picture array as a fixed-size list. A null or zero-length array
        // hides the grid.
        if (discuss.pic!=null){
            if (discuss.pic.length > 0){
                viewholder.vGv_images.setVisibility(View.VISIBLE);
                GridImgsAdapter gidsadapter = new GridImgsAdapter(mContext, Arrays.asList(discuss.pic),mOnClickListener);
                viewholder.vGv_images.setAdapter(gidsadapter);
            }else{
                viewholder.vGv_images.setVisibility(View.GONE);
            }
        }else{
            viewholder.vGv_images.setVisibility(View.GONE);
        }
        // The voice block shows only for a non-empty url. Calling setAnimationDrawable here resets
        // every trumpet to its first frame whenever a post with voice is bound, including one
        // animating on another row.
        if(!TextUtils.isEmpty(discuss.voice)){
            viewholder.vInclude_voice.setVisibility(View.VISIBLE);
            setAnimationDrawable();
            // Copied into a final local so the anonymous listener uses this row's views.
            final ViewHolder holder = viewholder;
            viewholder.vBt_play_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops every row's animation first so only this row's trumpet animates. The
                    // cast below needs the trumpet drawable to be an AnimationDrawable, or it
                    // throws ClassCastException.
                    setAnimationDrawable();
                    playVoice( discuss.voice,holder.vTv_audio_time,holder.vImg_trumpet);
                    AnimationDrawable animationDrawable = (AnimationDrawable) holder.vImg_trumpet.getDrawable();
                    // Runs after playVoice in both cases, whether the tap started a clip or paused
                    // one.
                    animationDrawable.start();
                }
            });

        }else{
            viewholder.vInclude_voice.setVisibility(View.GONE);
        }
        if (discuss.comments_list != null){
            if (discuss.comments_list.size() > 0){
                viewholder.lv_comment.setVisibility(View.VISIBLE);
                viewholder.tv_more_comment.setVisibility(View.GONE);
                // Writes this row's index into each reply in the shared data list, so every reply
                // under row 4 records parent_position 4 before the reply adapter sees it.
                int Size =  mList.get(position).comments_list.size();
                for (int i = 0; i < Size; i++) {
                    mList.get(position).comments_list.get(i).parent_position = position;
                }
                // A new reply adapter per bind over the same list object, sharing the listener.
                viewholder.lv_comment.setAdapter(new TopicReplyListAdapter(mContext, mList.get(position).comments_list,mOnClickListener));
            }else{
                viewholder.lv_comment.setVisibility(View.GONE);
                viewholder.tv_more_comment.setVisibility(View.GONE);
            }
        }else{
            viewholder.lv_comment.setVisibility(View.GONE);
            viewholder.tv_more_comment.setVisibility(View.GONE);
        }
        // The divider shows only when both replies and likes exist, and the comment block when
        // either does. Two replies and zero likes show the block without the line.
        if (discuss.comments_list != null || discuss.avatars_list != null){
            int commentSize = discuss.comments_list != null ? discuss.comments_list.size() : 0;
            int avatarSize = discuss.avatars_list != null ? discuss.avatars_list.size() : 0;
            if(commentSize > 0 && avatarSize > 0){
                viewholder.vline.setVisibility(View.VISIBLE);
            }else{
                viewholder.vline.setVisibility(View.GONE);
            }
            if (commentSize > 0 || avatarSize > 0) {
                viewholder.ll_comment.setVisibility(View.VISIBLE);
            } else {
                viewholder.ll_comment.setVisibility(View.GONE);
            }
        } else {
            viewholder.vline.setVisibility(View.GONE);
            viewholder.ll_comment.setVisibility(View.GONE);
        }
        // The tags give the shared listener the row position, post id and nickname for the menu,
        // the post id for the more link, and the poster's ucode for the avatar.
        viewholder.lt_right_menu.setOnClickListener(mOnClickListener);
        viewholder.lt_right_menu.setTag(R.id.Position,position);
        viewholder.lt_right_menu.setTag(R.id.Hollowid,discuss.id);
        viewholder.lt_right_menu.setTag(R.id.Reply_name,discuss.nickname);
        viewholder.tv_more_comment.setTag(R.id.DynamicId,discuss.id);
        viewholder.tv_more_comment.setOnClickListener(mOnClickListener);
        viewholder.vImg_headpic.setTag(R.id.UCODE,discuss.ucode);
        viewholder.vImg_headpic.setOnClickListener(mOnClickListener);
        return convertView;
    }

    /**
     * Caches every child view looked up at inflation. It is stored in the row's tag so recycled
     * rows skip findViewById.
     */
    private class ViewHolder {
        private RoundedImageView vImg_headpic;
        private TextView vTv_time;
        private ImageView vImg_hot;
        private LinearLayout vLt_sort;
        private ImageView vImg_sort;
        private TextView vTv_comment_num;
        private TextView vTv_love_num;
        private TextView vTv_sort;
        private GridView vGv_images;
        private TextView resultTv;
        private TextView vTv_audio_time;
        private Button vBt_play_audio;
        private ImageView vImg_trumpet;
        private ImageView vImg_comment_num;
        private ImageView vImg_love_num;
        private MyListView lv_comment;
        private TextView tv_more_comment;
        private LinearLayout vInclude_voice;
        private TextView vTv_nickname;
        private MyClickTextView vTv_content;
        private LinearLayout vLt_item;
        private TextView mView_button_height;
        private View vline;
        private GridView gv_Img_head;
        private ImageView imgZan;
        private LinearLayout ll_comment;
        private LinearLayout lt_right_menu;
        private LinearLayout lt_sort;
    }





    /**
     * description:语音播放图片切换
     */
    private void setAnimationDrawable() {
        // Each trumpet drawable must be an AnimationDrawable. selectDrawable(0) returns it to its
        // first frame before it stops, so every idle trumpet looks the same.
        for (int i = 0; i < imgVoice.size(); i++) {
            AnimationDrawable Oldanimation_Drawable = (AnimationDrawable) imgVoice.get(i).getDrawable();
            Oldanimation_Drawable.selectDrawable(0);
            Oldanimation_Drawable.stop();
        }
    }

    /**
     * CST.VoiceUrl holds the url last started, so it must not be null. A different url, or no
     * player yet in this adapter, stops and resets any old player and builds a new one. The same
     * url with a player pauses it instead of starting again.
     */
    private void playVoice(String url,TextView audio_time,ImageView img_view){
        if (!CST.VoiceUrl.equals(url) || Audioplayer == null) {
            if (Audioplayer != null) {
                Audioplayer.stop();
                // MediaPlayer.reset returns the stopped player's media player to its idle state
                // before the reference is replaced.
                Audioplayer.mediaPlayer.reset();
            }
            flag = true;
        } else{
            Audioplayer.pause();
        }
        // First tap on url A builds and plays a player and clears flag. A second tap on A pauses
        // it and skips this block. A tap on B then stops and resets A, sets flag, and builds a
        // player for B.
        if (flag) {
            Audioplayer = new AudioPlayer(url,audio_time,img_view);
            flag = false;
            CST.VoiceUrl = url;
            Audioplayer.play();
        }
    }

    /**
     * description:停止播放录音
     */
    public void stopAudioplayer() {
        if (Audioplayer != null) {
            // Clearing the shared url makes the next playVoice call build a new player instead of
            // pausing, even for the clip just stopped, since only non-empty voice urls reach
            // playVoice.
            CST.VoiceUrl = "";
            Audioplayer.stop();
            Audioplayer.mediaPlayer.reset();
        }
    }
}
