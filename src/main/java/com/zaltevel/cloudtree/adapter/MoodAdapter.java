/*
 * Binds mood entries into rows of adapter_mood_item, caching child views in a ViewHolder kept as
 * the row's tag. Each bind reloads the background, mood and avatar images through
 * PickerlImageLoadTool and sets name, time, title and content text, with fixed text when content
 * is empty. Avatar taps go to the caller's listener, which reads the entry's ucode from the tag.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.CommunityMoodBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/*****************************************************************
 * 心晴日志适配器
 *
 * MoodAdapter
 *****************************************************************/
public class MoodAdapter extends BaseAdapter {

    private Context mContext;
    private List<CommunityMoodBean.MoodList> mlist;

    private View.OnClickListener mOnClickListener;
    /**
     * Placeholder options from the default head image, used for both the mood picture and the
     * avatar.
     */
    private DisplayImageOptions options;
    /**
     * Separate placeholder options, used only for the row background.
     */
    private DisplayImageOptions optionsBg;

    public MoodAdapter(Context context, List<CommunityMoodBean.MoodList> list,
                       View.OnClickListener mOnclickListener) {
        this.mContext = context;
        this.mlist = list;
        this.mOnClickListener = mOnclickListener;
        options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
        optionsBg = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.bg_mood_default);
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than throwing.
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the mood entry; every row id is 0.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommunityMoodBean.MoodList mood = mlist.get(position);
        ViewHolder mViewHolder;
        // A fresh row inflates the layout and caches its children; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_mood_item, null);
            RoundedImageView mRiv_head = (RoundedImageView) convertView.findViewById(R.id.riv_head);
            TextView mTv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView mTv_time = (TextView) convertView.findViewById(R.id.tv_time);
            FrameLayout mFlt_mood = (FrameLayout) convertView.findViewById(R.id.flt_mood);
            ImageView mImg_mood = (ImageView) convertView.findViewById(R.id.img_mood);
            TextView mTv_mood_status = (TextView) convertView.findViewById(R.id.tv_mood_status);
            TextView mTv_mood_brief = (TextView) convertView.findViewById(R.id.tv_mood_brief);
            mViewHolder.vImg_bg = (ImageView) convertView.findViewById(R.id.img_bg);
            mViewHolder.vRiv_head = mRiv_head;
            mViewHolder.vTv_name = mTv_name;
            mViewHolder.vTv_time = mTv_time;
            mViewHolder.vFlt_mood = mFlt_mood;
            mViewHolder.vImg_mood = mImg_mood;
            mViewHolder.vTv_mood_status = mTv_mood_status;
            mViewHolder.vTv_mood_brief = mTv_mood_brief;
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // All three images are set on every bind, so a recycled row does not keep the previous
        // entry's pictures.
        PickerlImageLoadTool.disPlayImageView(mood.bg_pic, mViewHolder.vImg_bg, optionsBg);
        PickerlImageLoadTool.disPlayImageView(mood.pic, mViewHolder.vImg_mood, options);
        PickerlImageLoadTool.disPlayImageView(mood.avatars, mViewHolder.vRiv_head, options);
        mViewHolder.vTv_name.setText(mood.nickname);
        // add_time is shown exactly as received, with no date formatting.
        mViewHolder.vTv_time.setText(mood.add_time);
        mViewHolder.vTv_mood_status.setText(mood.title);
        // Null or empty content gets the fixed fallback text. The else branch overwrites any text
        // left in a recycled row.
        if (TextUtils.isEmpty(mood.content))
            mViewHolder.vTv_mood_brief.setText("这家伙很懒，什么都没留下~~");
        else
            mViewHolder.vTv_mood_brief.setText(mood.content);
        // Only the avatar is clickable; the shared listener reads ucode from the R.id.UCODE tag.
        mViewHolder.vRiv_head.setTag(R.id.UCODE, mood.ucode);
        mViewHolder.vRiv_head.setOnClickListener(mOnClickListener);
        return convertView;
    }

    private class ViewHolder {
        private FrameLayout vFlt_mood;
        private ImageView vImg_bg;
        private ImageView vImg_mood;
        private RoundedImageView vRiv_head;
        private TextView vTv_mood_brief;
        private TextView vTv_mood_status;
        private TextView vTv_name;
        private TextView vTv_time;
    }
}
