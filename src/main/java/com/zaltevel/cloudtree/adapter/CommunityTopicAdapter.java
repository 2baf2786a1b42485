/*
 * Binds a list of community discussion posts to ListView rows, each showing the author's avatar,
 * time, text, category, like and comment counts, an optional image grid, liked-by avatars, up to
 * two comments and an optional voice clip. getView reuses inflated rows through a ViewHolder kept
 * in the view's tag and rebinds every field from the post at that position. Taps on most parts go
 * to one listener supplied by the caller, which reads ids from view tags. Voice playback is shared
 * across rows: one AudioPlayer field, a flag and the static CST.VoiceUrl decide whether a tap
 * starts, switches or pauses a clip, while imgVoice keeps every inflated trumpet icon so all
 * animations can be reset before one starts. The owner's rows can delete their post through
 * HelpCenterApi, and stopAudioplayer lets the host end playback.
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
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.bean.CommunityListBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorDetailFragment;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.StringUtils;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.utils.audio.AudioPlayer;
import com.zaltevel.cloudtree.view.MyClickTextView;
import com.zaltevel.cloudtree.view.MyListView;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityTopicAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so addData and the delete callback change the caller's list
     * too; getCount treats null as zero rows.
     */
    private List<CommunityListBean.Discuss_List> mList;
    private Context mContext;
    private DisplayImageOptions options;
    private ZanAvatarsAdapter zAdapter;
    /**
     * Trumpet image of every row inflated so far; recycled rows are not added again, so its size
     * matches the number of distinct row views created.
     */
    private List<ImageView> imgVoice = new ArrayList<ImageView>();
    /**
     * True when the next playVoice call should build and start a new player; cleared once a player
     * starts and set again only when a different URL is tapped.
     */
    private boolean flag = true;
    private AudioPlayer Audioplayer;
    private View.OnClickListener mOnClickListener;
    /**
     * Chooses row spacing and topic linking in getView; the first constructor leaves it at 0.
     */
    private int Type;
    private boolean isMine = false;
    /**
     * Overwritten on every getView call before the content text is built, so it only holds the
     * value for the row most recently bound.
     */
    private int topicId = -1;
    private boolean isCommunity = false;
    private boolean scrollState = false;

    public void setScrollState(boolean scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * When isMine is true every row shows the delete icon; Type stays 0 and the comment section
     * stays hidden because isCommunity keeps its false default.
     */
    public CommunityTopicAdapter(Context context, List<CommunityListBean.Discuss_List> list, boolean isMine, View.OnClickListener onClickListener) {
        mContext = context;
        mList = list;
        this.isMine = isMine;
        options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
        this.mOnClickListener = onClickListener;
    }

    /**
     * Leaves isMine false, so no row shows the delete icon; isCommunity decides whether the
     * comment and liked-by section can show.
     */
    public CommunityTopicAdapter(Context context, List<CommunityListBean.Discuss_List> list, View.OnClickListener onClickListener, int type, boolean isCommunity) {
        mContext = context;
        mList = list;
        options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
        this.mOnClickListener = onClickListener;
        this.Type = type;
        this.isCommunity = isCommunity;
    }

    //刷新全部
    public void addData(List<CommunityListBean.Discuss_List> list) {
        // Removing every element of the list from itself empties it in place, keeping the same
        // list object the caller shares before the new items are copied in.
        mList.removeAll(mList);
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the post, and every item id is 0, so neither
        // identifies a post.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder vHolder;
        // Read before the row is set up so the click handlers below can capture this exact post as
        // a final local.
        final CommunityListBean.Discuss_List discuss = mList.get(position);
        // Only a newly inflated row looks up its child views; a recycled row takes its holder back
        // from the tag set below.
        if (view == null) {
            vHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_communitytopic_item, null);
            RoundedImageView mImg_headpic = (RoundedImageView) view.findViewById(R.id.img_headpic);
            TextView mTv_time = (TextView) view.findViewById(R.id.tv_time);
            ImageView mImg_hot = (ImageView) view.findViewById(R.id.img_hot);
            LinearLayout mLt_sort = (LinearLayout) view.findViewById(R.id.lt_sort);
            ImageView mImg_sort = (ImageView) view.findViewById(R.id.img_sort);
            TextView mTv_sort = (TextView) view.findViewById(R.id.tv_sort);
            TextView mTv_comment_num = (TextView) view.findViewById(R.id.tv_comment_num);
            ImageView mImg_comment_num = (ImageView) view.findViewById(R.id.img_comment_num);
            ImageView img_delete = (ImageView) view.findViewById(R.id.img_delete);
            TextView mTv_love_num = (TextView) view.findViewById(R.id.tv_love_num);
            ImageView mImg_love_num = (ImageView) view.findViewById(R.id.img_love_num);
            GridView gv_images = (GridView) view.findViewById(R.id.gv_images);
            vHolder.resultTv = (TextView) view.findViewById(R.id.tv_height);
            vHolder.vTv_audio_time = (TextView) view.findViewById(R.id.tv_audio_time);
            ImageView img_trumpet = (ImageView) view.findViewById(R.id.img_trumpet);
            MyListView mlv_comment = (MyListView) view.findViewById(R.id.lv_comment);
            TextView more_comment = (TextView) view.findViewById(R.id.tv_more_comment);
            vHolder.vBt_play_audio = (Button) view.findViewById(R.id.bt_play_audio);
            vHolder.vTv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
            vHolder.vTv_content = (MyClickTextView) view.findViewById(R.id.tv_content);
            vHolder.vInclude_voice = (LinearLayout) view.findViewById(R.id.include_voice);
            vHolder.vLt_item = (LinearLayout) view.findViewById(R.id.lt_item);
            vHolder.mView_button_height = (TextView) view.findViewById(R.id.view_button_height);
            vHolder.vline = view.findViewById(R.id.v_line);
            GridView mGv_Img_head = (GridView) view.findViewById(R.id.gv_img_head);
            vHolder.imgZan = (ImageView) view.findViewById(R.id.img_Zan);
            vHolder.ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
            vHolder.vImg_trumpet = img_trumpet;
            vHolder.vImg_headpic = mImg_headpic;
            vHolder.vTv_time = mTv_time;
            vHolder.vImg_hot = mImg_hot;
            vHolder.vLt_sort = mLt_sort;
            vHolder.vImg_sort = mImg_sort;
            vHolder.vTv_sort = mTv_sort;
            vHolder.vTv_comment_num = mTv_comment_num;
            vHolder.vImg_comment_num = mImg_comment_num;
            vHolder.vTv_love_num = mTv_love_num;
            vHolder.vImg_love_num = mImg_love_num;
            vHolder.img_delete = img_delete;
            vHolder.vGv_images = gv_images;

            vHolder.lv_comment = mlv_comment;
            vHolder.tv_more_comment = more_comment;
            vHolder.gv_Img_head = mGv_Img_head;

            // Registered once per inflated row so setAnimationDrawable can reach every trumpet,
            // whether on screen or waiting to be recycled.
            imgVoice.add(vHolder.vImg_trumpet);
            view.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) view.getTag();
        }
        // In the answer view the first row gets a grey top spacer of STICKY_HEIGHT2 + 20 pixels,
        // and with fewer than four posts the last row gets a bottom filler of screen height minus
        // STICKY_HEIGHT2 plus 150; for example a 1920 screen and a sticky height of 400 give 1920
        // - 400 + 150 = 1670.
        if (Type == CST.DYNAMIC_TYPE_ANSWER) {
            if (position == 0) {
                vHolder.resultTv.setVisibility(View.VISIBLE);
                vHolder.resultTv.setHeight(CounselorDetailFragment.STICKY_HEIGHT2 + 20);
                vHolder.resultTv.setBackgroundResource(R.color.cloudTree_bg_grey);
            } else {
                vHolder.resultTv.setVisibility(View.GONE);
                vHolder.resultTv.setHeight(0);
            }
            if (mList.size() < 4) {
                if (mList.size() - 1 == position) {
                    vHolder.mView_button_height.setHeight(MeasureUtil.getScreenHeight(mContext) - CounselorDetailFragment.STICKY_HEIGHT2 + 150);
                } else {
                    vHolder.mView_button_height.setHeight(0);
                }
            } else {
                vHolder.mView_button_height.setHeight(0);
            }
        } else {
            // Other types only collapse the top spacer to zero height.
            vHolder.resultTv.setHeight(0);
        }
        // Topic-content rows pass -1 to getWeiboContent instead of the post's own topic id.
        if (Type == CST.DYNAMIC_TYPE_TOPIC_CONTENT) {
            topicId = -1;
        } else {
            topicId = discuss.topic_id;
        }
        PickerlImageLoadTool.disPlayImageView(discuss.avatars, vHolder.vImg_headpic, options);//头像
        vHolder.vTv_time.setText(discuss.add_time);//时间
        // The click handler keeps the item this row was bound to. It removes that item from
        // mList only when the server returns status 0.
        if (isMine) {
            vHolder.img_delete.setVisibility(View.VISIBLE);
            vHolder.img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  HelpCenterApi.Delete(mContext,discuss.id,new HelpCenterApi.DeleteListener() {
                      @Override
                      public void DeleteListener(BaseBean result) {
                          if(result.status==0){
                              mList.remove(discuss);
                              CommunityTopicAdapter.this.notifyDataSetChanged();
                          }
                      }
                  });

                }
            });
        } else {
            vHolder.img_delete.setVisibility(View.GONE);
        }
        if (discuss.is_hot == 1) {
            vHolder.vImg_hot.setVisibility(View.VISIBLE);
            vHolder.vImg_hot.setImageResource(R.drawable.icon_hot);//热
        } else {
            vHolder.vImg_hot.setVisibility(View.GONE);
        }
        vHolder.vTv_nickname.setText(discuss.nickname);//昵称
        // The text below is still set even when brief is empty and the view is hidden.
        if (!TextUtils.isEmpty(discuss.brief)) {//内容
            vHolder.vTv_content.setVisibility(View.VISIBLE);
        } else {
            vHolder.vTv_content.setVisibility(View.GONE);
        }
        vHolder.vTv_content.setText(StringUtils.getWeiboContent(mContext, vHolder.vTv_content, discuss.brief, topicId));

        vHolder.vTv_sort.setText(discuss.category);//分类
        vHolder.vTv_comment_num.setText(discuss.comments + "");//评论数量
        // A null or empty avatars_list hides the avatar grid and the like icon.
        if (discuss.avatars_list != null) {
            if (discuss.avatars_list.size() > 0) {
                vHolder.imgZan.setVisibility(View.VISIBLE);
                vHolder.gv_Img_head.setVisibility(View.VISIBLE);
                // A fresh ZanAvatarsAdapter is built on each bind; the field keeps only the one
                // from the latest bound row.
                zAdapter = new ZanAvatarsAdapter(mContext, discuss.avatars_list, mOnClickListener);
                zAdapter.notifyDataSetChanged();
                vHolder.gv_Img_head.setAdapter(zAdapter);
            } else {
                vHolder.gv_Img_head.setVisibility(View.GONE);
                vHolder.imgZan.setVisibility(View.GONE);
            }
        } else {
            vHolder.gv_Img_head.setVisibility(View.GONE);
            vHolder.imgZan.setVisibility(View.GONE);
        }
        vHolder.vTv_love_num.setText(discuss.zans + "");//点赞数量

        if (discuss.is_zan == 1) {//是否点赞
            vHolder.vImg_love_num.setImageResource(R.drawable.icon_added_love);
        } else {
            vHolder.vImg_love_num.setImageResource(R.drawable.icon_add_love);
        }
        // Row position and post id ride in tags so the shared listener can tell which heart was
        // tapped.
        vHolder.vImg_love_num.setTag(R.id.Position, position);
        vHolder.vImg_love_num.setTag(R.id.ArticleId, discuss.id);
        vHolder.vImg_love_num.setOnClickListener(mOnClickListener);
        // Null and empty picture arrays both hide the grid; otherwise the array is wrapped as a
        // fixed-size list for GridImgsAdapter.
        if (discuss.pic != null) {//图片
            if (discuss.pic.length > 0) {
                vHolder.vGv_images.setVisibility(View.VISIBLE);
                GridImgsAdapter gidsadapter = new GridImgsAdapter(mContext, Arrays.asList(discuss.pic), mOnClickListener);
                vHolder.vGv_images.setAdapter(gidsadapter);
            } else {
                vHolder.vGv_images.setVisibility(View.GONE);
            }
        } else {
            vHolder.vGv_images.setVisibility(View.GONE);
        }
        // This row's animation is reset at bind time unless its clip is the current one, so a
        // recycled row does not show another item's playback frame.
        if (!TextUtils.isEmpty(discuss.voice)) {//语音
            vHolder.vInclude_voice.setVisibility(View.VISIBLE);
            if (!discuss.voice.equals(CST.VoiceUrl)) {
                // The cast requires the trumpet image's drawable to be an AnimationDrawable, as
                // the click handler and setAnimationDrawable also assume.
                AnimationDrawable rowAnimation = (AnimationDrawable) vHolder.vImg_trumpet.getDrawable();
                rowAnimation.selectDrawable(0);
                rowAnimation.stop();
            }
            // Copied to a final local so the click handler plays into the holder this row had when
            // it was bound.
            final ViewHolder holder = vHolder;
            vHolder.vBt_play_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters: every row's animation is stopped first, then playback is
                    // decided, then this row's animation is started, so only one trumpet animates
                    // at a time.
                    setAnimationDrawable();
                    playVoice(discuss.voice, holder.vTv_audio_time, holder.vImg_trumpet);
                    AnimationDrawable animationDrawable = (AnimationDrawable) holder.vImg_trumpet.getDrawable();
                    animationDrawable.start();
                }
            });
        } else {
            vHolder.vInclude_voice.setVisibility(View.GONE);
        }
        /*圈子*/
        List<CommunityListBean.Comments_list> comment_list = new ArrayList<CommunityListBean.Comments_list>();
        if (discuss.comments_list != null) {
            if (discuss.comments_list.size() > 0) {
                vHolder.lv_comment.setVisibility(View.VISIBLE);
                // For example, five comments show the first two and reveal the more-comments link;
                // two or fewer are all shown and the link is hidden.
                if (discuss.comments_list.size() > 2) {
                    for (int j = 0; j < 2; j++) {
                        comment_list.add(discuss.comments_list.get(j));
                    }
                    vHolder.tv_more_comment.setVisibility(View.VISIBLE);
                } else {
                    vHolder.tv_more_comment.setVisibility(View.GONE);
                    comment_list.addAll(discuss.comments_list);
                }
                CommentDetailAdapter adapter = new CommentDetailAdapter(mContext, mOnClickListener, comment_list, discuss.id);
                vHolder.lv_comment.setAdapter(adapter);
            } else {
                vHolder.lv_comment.setVisibility(View.GONE);
                vHolder.tv_more_comment.setVisibility(View.GONE);
            }
        } else {
            vHolder.lv_comment.setVisibility(View.GONE);
            vHolder.tv_more_comment.setVisibility(View.GONE);
        }
        // In community mode the divider shows only when both comments and liked-by avatars exist,
        // and the section hides when both are empty; if either list is null the section stays
        // visible and the divider keeps its previous state.
        if (isCommunity) {
            vHolder.ll_comment.setVisibility(View.VISIBLE);
            if (discuss.comments_list != null && discuss.avatars_list != null) {
                if (discuss.comments_list.size() > 0 && discuss.avatars_list.size() > 0) {
                    vHolder.vline.setVisibility(View.VISIBLE);
                } else {
                    vHolder.vline.setVisibility(View.GONE);
                }
                if (discuss.comments_list.size() > 0 || discuss.avatars_list.size() > 0) {
                    vHolder.ll_comment.setVisibility(View.VISIBLE);
                } else {
                    vHolder.ll_comment.setVisibility(View.GONE);
                }
            }
        }else {
            vHolder.ll_comment.setVisibility(View.GONE);
        }
        // Post id here, and the author's ucode below, are stored as tags so the one shared
        // listener can act on whichever view was tapped.
        vHolder.tv_more_comment.setTag(R.id.DynamicId, discuss.id);
        vHolder.tv_more_comment.setOnClickListener(mOnClickListener);

        vHolder.vLt_item.setTag(R.id.DynamicId, discuss.id);
        vHolder.vLt_item.setOnClickListener(mOnClickListener);
        vHolder.vImg_headpic.setTag(R.id.UCODE, discuss.ucode);
        vHolder.vImg_headpic.setOnClickListener(mOnClickListener);

        return view;
    }

    /*控制帧动画*/
    private void setAnimationDrawable() {
        // Stops every registered trumpet and returns it to its first frame, including rows now
        // bound to other posts.
        for (int i = 0; i < imgVoice.size(); i++) {
            final AnimationDrawable oldanimationDrawable = (AnimationDrawable) imgVoice.get(i).getDrawable();
            oldanimationDrawable.selectDrawable(0);
            oldanimationDrawable.stop();
        }
    }

    /**
     * CST.VoiceUrl is a shared static that holds the URL last started. Tapping a different URL
     * stops and resets the old player, then builds and plays a new one. Tapping the same URL only
     * pauses, because flag stays false. If no player exists yet for that URL, a new one is built
     * and played.
     */
    private void playVoice(String url, TextView tv_audio_time, ImageView img_trumpet) {
        // CST.VoiceUrl must be non-null here because equals is called on it.
        if (!CST.VoiceUrl.equals(url)) {//如果播放地址不相等，停止并重置
            if (Audioplayer != null) {
                Audioplayer.stop();
                Audioplayer.mediaPlayer.reset();
            }
            flag = true;//停止后为TURE
        } else if (Audioplayer != null) {//如果相等，暂停
            Audioplayer.pause();
        }
        // flag is only cleared here, so after the first play of a URL the same URL keeps taking
        // the pause branch until another URL is tapped or this adapter is recreated.
        if (flag) {
            Audioplayer = new AudioPlayer(url, tv_audio_time, img_trumpet);
            flag = false;//停止为FALSE
            CST.VoiceUrl = url;
            Audioplayer.play();
        }
    }

    //关闭语音播放
    public void stopAudioplayer() {
        // Clearing the shared URL means the next tap on any clip counts as a switch, since rows
        // show the voice button only for non-empty URLs; flag is left alone because that switch
        // sets it true again.
        if (Audioplayer != null) {
            CST.VoiceUrl = "";
            Audioplayer.stop();
            Audioplayer.mediaPlayer.reset();
        }
    }

    // Sends a delete request for the given discussion; the response is ignored
    private void delete(int discussID) {
        // The request carries the stored session id and the post id, as text, under the CST key
        // names.
        Map<String, String> map = new HashMap<String, String>();
        map.put(CST.JSON_SESSIONID, new SharePreferencesUser(mContext).GetSessionId());
        map.put(CST.JSON_DISCUSS_ID, discussID + "");
        new WebServiceUtil().getJsonFormNet(mContext, map, "https://www.sample-host.example/api/my/delete_discuss", false, new WebServiceUtil.HttpCallBack() {
            @Override
            public void callback(String json) {
            }
        });
    }

    /**
     * Caches each row's child views once per inflation; it lives in the row view's tag and is read
     * back when ListView recycles that view.
     */
    private class ViewHolder {
        private TextView resultTv;
        private ImageView vImg_trumpet;
        private RoundedImageView vImg_headpic;
        private TextView vTv_nickname;
        private TextView vTv_time;
        private Button vBt_play_audio;
        private TextView vTv_audio_time;
        private ImageView vImg_hot;
        private LinearLayout vLt_sort;
        private ImageView vImg_sort;
        private TextView vTv_sort;
        private MyClickTextView vTv_content;
        private GridView vGv_images;
        private TextView vTv_comment_num;
        private ImageView vImg_comment_num;
        private TextView vTv_love_num;
        private ImageView vImg_love_num;
        private ImageView img_delete;
        private MyListView lv_comment;
        private TextView tv_more_comment;
        private LinearLayout vInclude_voice;
        private LinearLayout vLt_item;
        private TextView mView_button_height;
        private GridView gv_Img_head;
        private ImageView imgZan;
        private View vline;
        private LinearLayout ll_comment;
    }

}
