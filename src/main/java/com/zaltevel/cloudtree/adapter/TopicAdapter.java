/*
 * Lists topics as rows with a picture, the title wrapped in '#', a brief, and counts of discussion
 * and views, and sends taps on each row to one listener given by the caller. Only the topic id is
 * tagged on the row layout, so that listener learns which topic was tapped but not its position.
 * Pictures load through PickerlImageLoadTool with options whose fallback is the default background
 * image, built once in the constructor.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.CommunityTopicBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class TopicAdapter extends BaseAdapter {

    private List<CommunityTopicBean.Topic> mList;
    private Context mContext;
    private View.OnClickListener mOnClickListener;
    private DisplayImageOptions options;

    public TopicAdapter(Context context, List<CommunityTopicBean.Topic> list, View.OnClickListener OnClickListener) {
        this.mList = list;
        this.mContext = context;
        this.mOnClickListener = OnClickListener;
        options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_bg);
    }

    @Override
    public int getCount() {

        return this.mList == null ? 0 : this.mList.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position boxed, not the topic.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;

        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.adapter_topic_item, null);
            viewholder.vImg_topic = (ImageView) convertView.findViewById(R.id.img_topic);
            viewholder.vTv_topic_title = (TextView) convertView.findViewById(R.id.tv_topic_title);
            viewholder.vTv_topic_brief = (TextView) convertView.findViewById(R.id.tv_topic_brief);
            viewholder.vTv_topic_discuss = (TextView) convertView.findViewById(R.id.tv_topic_discuss);
            viewholder.vTv_topic_browse = (TextView) convertView.findViewById(R.id.tv_topic_browse);
            viewholder.vRlt_topic_item = (RelativeLayout) convertView.findViewById(R.id.rlt_topic_item);
            convertView.setTag(viewholder);
        } else viewholder = (ViewHolder) convertView.getTag();
        PickerlImageLoadTool.disPlayImageView(this.mList.get(position).pic, viewholder.vImg_topic, options);
        viewholder.vTv_topic_title.setText("#" + this.mList.get(position).title + "#");
        viewholder.vTv_topic_brief.setText(this.mList.get(position).brief);
        // The counts are joined to fixed suffixes by string concatenation: comments 12 gives
        // "12人参与讨论", and hits 305 gives "305人浏览".
        viewholder.vTv_topic_discuss.setText(this.mList.get(position).comments + "人参与讨论");
        viewholder.vTv_topic_browse.setText(this.mList.get(position).hits + "人浏览");
        // Set on every bind, so a recycled row carries the id of the topic it now shows, not the
        // earlier one.
        viewholder.vRlt_topic_item.setTag(R.id.TopicId, this.mList.get(position).id);
        viewholder.vRlt_topic_item.setOnClickListener(mOnClickListener);
        return convertView;
    }

    private class ViewHolder {
        private ImageView vImg_topic;
        private TextView vTv_topic_title;
        private TextView vTv_topic_brief;
        private TextView vTv_topic_discuss;
        private TextView vTv_topic_browse;
        private RelativeLayout vRlt_topic_item;
    }
}
