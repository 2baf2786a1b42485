/*
 * Binds a list in which row 0 shows the original post (author, text with an optional #topic#
 * prefix, image grid, voice bar) and every later row shows one comment. Each row also carries its
 * nested replies and a grid of up to 16 avatars taken from avaList. getView inflates one layout
 * for all rows and switches sections on or off by position. It then fills the author details
 * according to the item's type. Every click goes to the single listener passed in, which tells
 * views apart by the resource-keyed tags set here, and voice playback goes through playVoice,
 * which keeps one AudioPlayer field and reads the static CST.ISPLAY flag.
 */
package com.zaltevel.cloudtree.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.CommunityListBean;
import com.zaltevel.cloudtree.bean.SeekHelpDetailsBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.StringUtils;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.audio.AudioPlayer;
import com.zaltevel.cloudtree.view.MyGridView;
import com.zaltevel.cloudtree.view.MyListView;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SeekHelpDetailsAdapter extends BaseAdapter{
    /**
     * Row 0 is the post itself and later entries are comments. The list belongs to the caller, and
     * addData refills it in place.
     */
    private List<SeekHelpDetailsBean.Comment> mList;
    private Context mContext;
    private LayoutInflater inflater;
    private View.OnClickListener mOnClickListener;
    private DisplayImageOptions options;
    private DisplayImageOptions optionsBg;
    private int colorValue;// 控制器颜色
    private Drawable drawable;// 设置咨询情况图标 需要一块布景 此为设置布景
    /**
     * Sized once in the constructor from the screen metrics.
     */
    private FrameLayout.LayoutParams params;
    /**
     * Rebuilt on every getView call that has avatars, so it refers to the adapter of the most
     * recently bound row.
     */
    private ZanAvatarsAdapter zAdapter;
    /**
     * The same avatar list is shown in every row. When it is null, getView leaves the avatar
     * section's visibility as it was.
     */
    private List<CommunityListBean.Avatars_list> avaList;

    /**
     * The context must be an Activity, because it is cast to read the screen size. The two option
     * sets fall back to the default head image and the default background image.
     */
    public SeekHelpDetailsAdapter(Context context, List<SeekHelpDetailsBean.Comment> list,
            List<CommunityListBean.Avatars_list> aList, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.mList = list;
        this.mOnClickListener = onClickListener;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        colorValue = R.color.background_green;
        // Built once and reused as the background of the advisory block for type 2 rows.
        drawable = Validate.SetDrawable(mContext, colorValue, 5);
        avaList = aList;
        options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
        optionsBg = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_bg);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // A frame as wide as the screen and half as tall: on a 1080 px wide display this is 1080 x
        // 540.
        params = new FrameLayout.LayoutParams(screenWidth, screenWidth / 2);
    }

    /**
     * Empties and refills the caller's list object instead of swapping the reference, so the
     * caller and this adapter keep sharing one list. notifyDataSetChanged then redraws every row.
     */
    public void addData(List<SeekHelpDetailsBean.Comment> data) {
        mList.removeAll(mList);
        mList.addAll(data);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, but addData and getView both dereference mList and so
        // need it non-null.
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

    /**
     * Every call sets the visibility of each section again, because a recycled view may come from
     * a row of the other kind. The holder spares the repeated findViewById lookups.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ImageView img_consult_way;
        RoundedImageView img_HeadPic;
        RoundedImageView img_head;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_notes_details, null);

            // 该条为该页面中“知文详情”中的头部布局
            holder.imgConsultWay = (ImageView) convertView.findViewById(R.id.img_consult_way);
            holder.tv_Nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.tv_NoteTime = (TextView) convertView.findViewById(R.id.tv_note_time);
            holder.tv_Brief = (TextView) convertView.findViewById(R.id.tv_brief);
            holder.tv_Hits = (TextView) convertView.findViewById(R.id.tv_hits);
            holder.tv_Comments = (TextView) convertView.findViewById(R.id.tv_comments);
            holder.lt_Consult_Evaluate = (LinearLayout) convertView.findViewById(R.id.lt_evaluate);
            holder.notes_Details = (LinearLayout) convertView.findViewById(R.id.lt_item_click);
            holder.img_HeadPic = (RoundedImageView) convertView.findViewById(R.id.img_head_pic);
            holder.View_Line = convertView.findViewById(R.id.view_line);
            // 该条为该页面中“知文详情”中的“点评”部分布局
            holder.tv_UserNickName = (TextView) convertView.findViewById(R.id.tv_user_nickname);
            holder.tv_Time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_Content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.rlt_Evaluate = (RelativeLayout) convertView.findViewById(R.id.rlt_evaluate);
            holder.ltPlayAudioDown = (LinearLayout) convertView.findViewById(R.id.lt_play_audio_down);
            holder.btPlayAudio = (Button) convertView.findViewById(R.id.bt_play_audio);
            holder.tvAudioTime = (TextView) convertView.findViewById(R.id.tv_audio_time);
            holder.imgTrumpet = (ImageView) convertView.findViewById(R.id.img_trumpet);
            holder.ltPlayAudio = (LinearLayout) convertView.findViewById(R.id.lt_play_audio);
            holder.rltAdvisory = (LinearLayout) convertView.findViewById(R.id.rlt_advisory);
            holder.tvCertification = (TextView) convertView.findViewById(R.id.tv_certification);
            holder.ltNoEvaluate = (LinearLayout) convertView.findViewById(R.id.lt_no_evaluate);
            holder.img_Head = (com.zaltevel.cloudtree.view.RoundedImageView) convertView.findViewById(R.id.img_head);
            holder.mReplyListView = (MyListView) convertView.findViewById(R.id.lv_reply);
            holder.tvReply = (TextView) convertView.findViewById(R.id.tv_reply);
            holder.vGv_images = (GridView) convertView.findViewById(R.id.gv_images);
            holder.vGv_img_head = (MyGridView) convertView.findViewById(R.id.gv_img_head);
            holder.vll_zan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
            holder.vImg_Zan = (ImageView) convertView.findViewById(R.id.img_Zan);
            holder.vline = convertView.findViewById(R.id.vline);

            // These three locals are used further down for fresh and recycled views alike, so both
            // branches must assign them.
            img_consult_way = holder.imgConsultWay;
            img_HeadPic = holder.img_HeadPic;
            img_head = holder.img_Head;

            convertView.setTag(holder);
        } else {
            // Only img_consult_way, img_HeadPic and img_head from this branch are read later. The
            // other locals merely copy holder fields.
            holder = (ViewHolder) convertView.getTag();
            // 该条为该页面中“知文详情”中的头部布局
            LinearLayout lt_Consult_Evaluate = holder.lt_Consult_Evaluate;
            LinearLayout notes_Details = holder.notes_Details;
            View View_Line = holder.View_Line;
            TextView tv_Brief = holder.tv_Brief;
            TextView tv_NoteTime = holder.tv_NoteTime;
            TextView tv_Nickname = holder.tv_Nickname;
            img_HeadPic = holder.img_HeadPic;
            // 该条为该页面中“知文详情”中的“点评”部分布局
            TextView tv_UserNickName = holder.tv_UserNickName;
            TextView tv_Time = holder.tv_Time;
            TextView tv_Content = holder.tv_Content;
            RelativeLayout rlt_Evaluate = holder.rlt_Evaluate;
            LinearLayout lt_play_audio_down = holder.ltPlayAudioDown;
            Button bt_play_audio = holder.btPlayAudio;
            TextView tv_audio_time = holder.tvAudioTime;
            ImageView img_trumpet = holder.imgTrumpet;
            LinearLayout lt_play_audio = holder.ltPlayAudio;
            LinearLayout rlt_advisory = holder.rltAdvisory;
            img_consult_way = holder.imgConsultWay;
            TextView tv_certification = holder.tvCertification;
            LinearLayout lt_no_evaluate = holder.ltNoEvaluate;
            img_head = holder.img_Head;
            MyListView mReplylistView = holder.mReplyListView;
            TextView tv_reply = holder.tvReply;
            MyGridView gv_img_head = holder.vGv_img_head;
            ImageView img_zan = holder.vImg_Zan;
        }

        final ViewHolder viewholder = holder;
        final int position1 = position;
        // The trumpet image must hold an AnimationDrawable or this cast throws. Stopping it here
        // keeps a recycled row from still animating playback started for another row.
        AnimationDrawable animationDrawable = (AnimationDrawable) viewholder.imgTrumpet.getDrawable();
        animationDrawable.stop();
        // Position 0 is the post: the post section is shown and the comment block and section
        // header are hidden.
        if (position == 0) {
            viewholder.notes_Details.setVisibility(View.VISIBLE);
            viewholder.rlt_Evaluate.setVisibility(View.GONE);
            viewholder.lt_Consult_Evaluate.setVisibility(View.GONE);
            viewholder.tv_Nickname.setText(mList.get(position).nickname);
            viewholder.tv_NoteTime.setText(mList.get(position).add_time);
            // Text is set only when content or topic_title is non-empty. Otherwise tv_Brief keeps
            // whatever a recycled view held.
            if (!TextUtils.isEmpty(mList.get(position).content)
                    || !TextUtils.isEmpty(mList.get(position).topic_title)) {
                String cont = mList.get(position).content;
                StringBuffer sb = new StringBuffer();
                // With the title "Tips" and the content "hello", the built string is
                // "#Tips#hello".
                if (!TextUtils.isEmpty(mList.get(position).topic_title)) {
                    sb.append("#");
                    sb.append(mList.get(position).topic_title);
                    sb.append("#");
                } else {
                    // With no title, topic_id on the bean itself is overwritten with -1 before
                    // being passed to getWeiboContent.
                    mList.get(position).topic_id = -1;
                }
                sb.append(cont);
                // Html.fromHtml(...).toString() strips markup, so getWeiboContent receives plain
                // text together with the topic id.
                viewholder.tv_Brief.setText(StringUtils.getWeiboContent(mContext, viewholder.tv_Brief, Html
                        .fromHtml(sb.toString()).toString(), mList.get(position).topic_id));
            }

            // A null or empty pic array hides the grid. Otherwise a new GridImgsAdapter over the
            // array is built on each bind.
            if (mList.get(position).pic != null) {
                if (mList.get(position).pic.length > 0) {
                    viewholder.vGv_images.setVisibility(View.VISIBLE);
                    GridImgsAdapter gidsadapter = new GridImgsAdapter(mContext, Arrays.asList(mList.get(position).pic),
                            mOnClickListener);
                    viewholder.vGv_images.setAdapter(gidsadapter);
                } else {
                    viewholder.vGv_images.setVisibility(View.GONE);
                }
            } else {
                viewholder.vGv_images.setVisibility(View.GONE);
            }

            // For row 0 the author's avatar goes into img_head, the view later tagged with
            // Picture_url.
            PickerlImageLoadTool.disPlayImageView(mList.get(position).avatars, img_head, options);

            // The voice bar is switched only here, so only row 0 sets it, and it appears only when
            // voice is non-empty.
            if (TextUtils.isEmpty(mList.get(position).voice)) {
                viewholder.ltPlayAudioDown.setVisibility(View.GONE);
            } else {
                viewholder.ltPlayAudioDown.setVisibility(View.VISIBLE);
            }
        } else {
            viewholder.notes_Details.setVisibility(View.GONE);
            viewholder.rlt_Evaluate.setVisibility(View.VISIBLE);
            // Only the first comment row, position 1, shows the section header above the comments.
            if (position == 1) {
                viewholder.lt_Consult_Evaluate.setVisibility(View.VISIBLE);
            } else {
                viewholder.lt_Consult_Evaluate.setVisibility(View.GONE);
            }
        }
        // When the list holds only the post (size 1), the empty-state view appears and the header
        // is forced visible, overriding the GONE set for row 0. With size 3, the empty state is
        // hidden in every row.
        if (mList.size() < 2) {
            viewholder.ltNoEvaluate.setVisibility(View.VISIBLE);
            viewholder.lt_Consult_Evaluate.setVisibility(View.VISIBLE);
        } else {
            viewholder.ltNoEvaluate.setVisibility(View.GONE);
        }

        // 点击播放语音
        viewholder.btPlayAudio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // position1 and viewholder are final copies, so the click reads this row's voice
                // URL at click time. Each bind replaces the previous listener on the reused
                // button.
                playVoice(mList.get(position1).voice, viewholder.tvAudioTime, viewholder.imgTrumpet);
            }
        });

        // The reply button carries the item's id (as an Integer), nickname, position and type for
        // the shared listener.
        viewholder.tvReply.setTag(R.id.Parent_Id, Integer.valueOf(mList.get(position).id));
        viewholder.tvReply.setTag(R.id.Reply_name, mList.get(position).nickname);
        viewholder.tvReply.setTag(R.id.Position, position);
        viewholder.tvReply.setTag(R.id.Reply_type, mList.get(position).type);
        viewholder.tvReply.setOnClickListener(mOnClickListener);

        // When comment is null or empty, the reply list is hidden.
        if (mList.get(position).comment != null) {
            if (mList.get(position).comment.size() > 0) {
                viewholder.mReplyListView.setVisibility(View.VISIBLE);
                int Size = mList.get(position).comment.size();
                // Stamping parent_position on every reply lets SeekHelpReplyListAdapter tag each
                // reply row with the index of the row it sits under.
                for (int i = 0; i < Size; i++) {
                    mList.get(position).comment.get(i).parent_position = position;
                }
                // The ucode of item 0, the post, is passed as the member id that
                // SeekHelpReplyListAdapter compares against to choose badges.
                viewholder.mReplyListView.setAdapter(new SeekHelpReplyListAdapter(mContext,
                        mList.get(position).comment, mOnClickListener, mList.get(0).ucode));
            } else {
                viewholder.mReplyListView.setVisibility(View.GONE);
            }
        } else {
            viewholder.mReplyListView.setVisibility(View.GONE);
        }
        // A fresh list on each bind, so avatars never pile up across rebinds.
        List<CommunityListBean.Avatars_list> aList = new ArrayList<CommunityListBean.Avatars_list>();
        if (avaList != null) {
            if (avaList.size() > 0) {
                viewholder.vll_zan.setVisibility(View.VISIBLE);
                viewholder.vline.setVisibility(View.VISIBLE);
                // Capped at 16 entries: with 20 avatars only indices 0 to 15 are copied, while 16
                // or fewer are copied whole.
                if (avaList.size() > 16) {
                    for (int i = 0; i < 16; i++) {
                        aList.add(avaList.get(i));
                    }
                } else {
                    aList.addAll(avaList);
                }
                zAdapter = new ZanAvatarsAdapter(mContext, aList, mOnClickListener);
                zAdapter.notifyDataSetChanged();
                viewholder.vGv_img_head.setAdapter(zAdapter);
            } else {
                viewholder.vll_zan.setVisibility(View.GONE);
                viewholder.vline.setVisibility(View.GONE);
            }
        }
        // 语音时长文字设置为绿色
        viewholder.tvAudioTime.setTextColor(mContext.getResources().getColor(colorValue));

        // These fields fill the comment block for every row, including row 0 where that block is
        // hidden.
        viewholder.tv_Content.setText(mList.get(position).content);
        viewholder.tv_Time.setText(mList.get(position).add_time);
        viewholder.tv_UserNickName.setText(mList.get(position).nickname);
        viewholder.tvCertification.setVisibility(View.GONE);

        // The head picture carries the author's type and ucode so the shared listener can open the
        // matching profile.
        img_HeadPic.setTag(R.id.ConsultantType, mList.get(position).type);
        img_HeadPic.setOnClickListener(mOnClickListener);
        img_HeadPic.setTag(R.id.ConsultantId, mList.get(position).ucode);
        // Type 1 shows just the avatar. Type 2 adds the advisory block and certificate text. Type
        // 3 loads the avatar from a local file. Any other type changes none of these views.
        if (mList.get(position).type == 1) {
            viewholder.rltAdvisory.setVisibility(View.GONE);
            PickerlImageLoadTool.disPlayImageView(mList.get(position).avatars, viewholder.img_HeadPic, options);
            viewholder.tvCertification.setVisibility(View.GONE);
        } else if (mList.get(position).type == 2) {
            viewholder.rltAdvisory.setVisibility(View.VISIBLE);
            viewholder.rltAdvisory.setBackgroundDrawable(drawable);
            viewholder.tvCertification.setVisibility(View.VISIBLE);
            viewholder.tvCertification.setText(mList.get(position).certificate);
            PickerlImageLoadTool.disPlayImageView(mList.get(position).avatars, viewholder.img_HeadPic, options);

            // A cur_status of 0 selects the consult drawable, and any other value selects the
            // subscribe drawable.
            if (mList.get(position).cur_status == 0) {
                img_consult_way.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.consult_select_click));
            } else {
                img_consult_way.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.subscribe_select_click));
            }

            // Everything the listener needs to act on this consultant travels as tags on
            // img_consult_way, with price boxed as a Float and identity_status as an Integer.
            img_consult_way.setTag(R.id.ConsultantId, mList.get(position).ucode);
            img_consult_way.setTag(R.id.consultState, mList.get(position).cur_status);
            img_consult_way.setTag(R.id.PRICE, Float.valueOf(mList.get(position).price));
            img_consult_way.setTag(R.id.PRICE2, mList.get(position).price2);
            img_consult_way.setTag(R.id.CERT_STATUS, Integer.valueOf(mList.get(position).identity_status));
            img_consult_way.setTag(R.id.Certificate, mList.get(position).certificate);
            img_consult_way.setTag(R.id.AVATARS, mList.get(position).avatars);
            img_consult_way.setTag(R.id.NickName, mList.get(position).nickname);
            img_consult_way.setOnClickListener(mOnClickListener);
        } else if (mList.get(position).type == 3) {
            viewholder.rltAdvisory.setVisibility(View.GONE);
            viewholder.tvCertification.setVisibility(View.GONE);
            // An empty avatars value skips loading, so the head picture keeps whatever a recycled
            // view showed.
            if (!TextUtils.isEmpty(mList.get(position).avatars)) {
                viewholder.img_HeadPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_default_head));
                ImageLoader.getInstance().displayImage("file://" + mList.get(position).avatars,
                        viewholder.img_HeadPic);
            }
        }
        // img_head is tagged with the avatar path on every row, not only on row 0 where its image
        // was loaded.
        img_head.setTag(R.id.Picture_url, mList.get(position).avatars);
        img_head.setOnClickListener(mOnClickListener);
        return convertView;
    }

    /**
     * Caches the views looked up when a row is first inflated. It is stored as the view's tag and
     * read back for recycled views.
     */
    private final class ViewHolder {
        private LinearLayout lt_Consult_Evaluate;
        private LinearLayout notes_Details;
        private View View_Line;
        private TextView tv_Hits;
        private RoundedImageView img_HeadPic;
        private TextView tv_Comments;
        private ImageView img_Bg;
        private TextView tv_Nickname;
        private TextView tv_Brief;
        private TextView tv_NoteTime;
        private TextView tv_UserNickName;
        private TextView tv_Title;
        private TextView tv_Time;
        private TextView tv_Content;
        private RelativeLayout rlt_Evaluate;
        private LinearLayout ltPlayAudioDown;
        private Button btPlayAudio;
        private TextView tvAudioTime;
        private ImageView imgTrumpet;
        private LinearLayout ltPlayAudio;
        private LinearLayout rltAdvisory;
        private ImageView imgConsultWay;
        private TextView tvCertification;
        private LinearLayout ltNoEvaluate;
        private RoundedImageView img_Head;
        private MyListView mReplyListView;
        private TextView tvReply;
        private GridView vGv_images;
        private MyGridView vGv_img_head;
        private LinearLayout vll_zan;
        private ImageView vImg_Zan;
        private View vline;
    }

    /**
     * When CST.ISPLAY is true, this creates a new player for the URL, starts it, clears the flag
     * and starts the trumpet animation. When the flag is false, it pauses the player kept in the
     * field, whichever row was tapped. Nothing in this method sets the flag back to true.
     */
    private void playVoice(String voice_url, TextView audio_time, ImageView img_view) {
        if (CST.ISPLAY) {
            Audioplayer = new AudioPlayer(voice_url, audio_time, img_view);
            Audioplayer.play();
            CST.ISPLAY = false;
            final AnimationDrawable oldanimationDrawable = (AnimationDrawable) img_view.getDrawable();
            oldanimationDrawable.start();
        } else {
            Audioplayer.pause();
        }
    }

    /**
     * Holds the player created by the latest start, so a later pause acts on it.
     */
    private AudioPlayer Audioplayer;
}
