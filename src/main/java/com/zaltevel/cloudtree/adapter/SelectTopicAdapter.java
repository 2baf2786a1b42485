/*
 * Lists community topics with a picture, the title wrapped in '#' and a brief, and sends each
 * row's taps to one listener passed in by the caller. Each row's clickable layout carries the
 * row's position, topic id and title as view tags, so that shared listener can tell which topic
 * was tapped. Pictures load through PickerlImageLoadTool with options whose fallback is the
 * default head image.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.CommunityTopicBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class SelectTopicAdapter extends BaseAdapter {

    private List<CommunityTopicBean.Topic> mList;
    private Context mContext;
    private View.OnClickListener mOnClickListener;
    private DisplayImageOptions options;

    public SelectTopicAdapter(Context context, List<CommunityTopicBean.Topic> list, View.OnClickListener OnClickListener) {
        this.mList = list;
        this.mContext = context;
        this.mOnClickListener = OnClickListener;
        // Built once here and reused for every row rather than per getView call.
        options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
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
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.adapter_select_topic, null);
            viewholder.vImg_topic = (ImageView) convertView.findViewById(R.id.img_topic);
            viewholder.vTv_topic_title = (TextView) convertView.findViewById(R.id.tv_topic_title);
            viewholder.vTv_topic_brief = (TextView) convertView.findViewById(R.id.tv_topic_brief);
            viewholder.vLt_select_topic = (LinearLayout) convertView.findViewById(R.id.lt_topic);
            convertView.setTag(viewholder);
        } else viewholder = (ViewHolder) convertView.getTag();
        // The topic is read by position for each field. The list must not shrink between getCount
        // and getView, or get throws IndexOutOfBoundsException.
        PickerlImageLoadTool.disPlayImageView(this.mList.get(position).pic, viewholder.vImg_topic, options);
        viewholder.vTv_topic_title.setText("#" + this.mList.get(position).title + "#");
        viewholder.vTv_topic_brief.setText(this.mList.get(position).brief);
        // The tags are rewritten on every bind, so a recycled row never keeps the id or title of
        // the topic it showed before. Row 3 holding topic id 40 is tagged Position 3 and TopicId
        // 40.
        viewholder.vLt_select_topic.setTag(R.id.Position,position);
        viewholder.vLt_select_topic.setTag(R.id.TopicId,this.mList.get(position).id);
        viewholder.vLt_select_topic.setTag(R.id.Title,this.mList.get(position).title);
        viewholder.vLt_select_topic.setOnClickListener(mOnClickListener);
        return convertView;
    }

    private class ViewHolder {
        private ImageView vImg_topic;
        private TextView vTv_topic_title;
        private TextView vTv_topic_brief;
        private LinearLayout vLt_select_topic;
    }
}
