/*
 * Renders the replies under one entry, one styled line each: the author's name, an optional badge,
 * an optional "reply to" name with its own badge, and then the content. Each line is built as an
 * HTML string and turned into spans by Html.fromHtml. Badge images are embedded as img tags whose
 * source is a drawable resource id, which imageGetter resolves back into a drawable. Each row's
 * container carries tags for the click listener passed in by the caller.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.SeekHelpDetailsBean;

import java.util.List;

public class SeekHelpReplyListAdapter extends BaseAdapter {

    /**
     * Each reply's parent_position is set by the owning row before this adapter is created.
     */
    private List<SeekHelpDetailsBean.ReplyComment> replyList;
    private Context mContext;
    private View.OnClickListener onClickReplyListener;
    /**
     * Compared with each reply's ucode, and with the ucode of the one it answers, to choose the
     * second badge.
     */
    private String MemberId;

    public SeekHelpReplyListAdapter(Context context, List<SeekHelpDetailsBean.ReplyComment> mList,
            View.OnClickListener onclickReplyListener, String memberId) {
        this.replyList = mList;
        this.mContext = context;
        this.onClickReplyListener = onclickReplyListener;
        this.MemberId = memberId;
    }

    @Override
    public int getCount() {
        return replyList == null ? 0 : replyList.size();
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
     * Caches the content text, the time text and the clickable row container for recycled views.
     */
    static class ViewHold {
        private TextView mTv_content;
        private TextView mTv_time;
        private LinearLayout mLt_reply_item;
    }

    /**
     * 增加回复的图片
     */
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        // The source is the decimal resource id written into the img src, parsed back into an int,
        // so a non-numeric source throws NumberFormatException. Every badge is drawn at 35 x 35
        // px.
        @Override
        public Drawable getDrawable(String source) {
            int rId = Integer.parseInt(source);
            Drawable drawable = mContext.getResources().getDrawable(rId);
            drawable.setBounds(0, 0, 35, 35);
            return drawable;
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewhold;
        if (convertView == null) {
            viewhold = new ViewHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_reply, null);
            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            LinearLayout lt_reply_item = (LinearLayout) convertView.findViewById(R.id.lt_reply_item);
            viewhold.mTv_content = tv_content;
            viewhold.mTv_time = tv_time;
            viewhold.mLt_reply_item = lt_reply_item;
            convertView.setTag(viewhold);
        } else {
            viewhold = (ViewHold) convertView.getTag();
        }
        // Names and content go through htmlEncode so their characters cannot act as markup.
        // String.valueOf turns a null value into the text "null".
        StringBuffer sb = new StringBuffer();
        sb.append("<font color=\"#4677B1\">" + TextUtils.htmlEncode(String.valueOf(replyList.get(position).nickname)) + "</font>");
        // An empty reply_nickname means a direct reply, which shows one name and its badge. Type 2
        // takes precedence over the member check, and ucode must be non-null whenever type is not
        // 2.
        if (TextUtils.isEmpty(replyList.get(position).reply_nickname)) {
            if (replyList.get(position).type == 2) {
                // 顾问
                sb.append(" <img src=\"" + R.drawable.home_icon_advisor + "\" + />");
            } else if (replyList.get(position).ucode.equals(MemberId)) {
                // 自己
                sb.append(" <img src=\"" + R.drawable.community_icon_danner + "\" + />");
            }
        } else {
            if (replyList.get(position).type == 2) {
                // 顾问
                sb.append(" <img src=\"" + R.drawable.home_icon_advisor + "\" + />");
            } else if (replyList.get(position).ucode.equals(MemberId)) {
                // 自己
                sb.append(" <img src=\"" + R.drawable.community_icon_danner + "\" + />");
            }
            // Example: A replying to advisor B renders as "A 回复 B[advisor badge] : text". Here
            // reply_ucode must be non-null whenever reply_type is not 2.
            sb.append("<font color=\"#9E9E9E\"> 回复 </font>");
            sb.append("<font color=\"#4677B1\">" + TextUtils.htmlEncode(String.valueOf(replyList.get(position).reply_nickname)) + "</font>");
            if (replyList.get(position).reply_type == 2) {
                // 顾问
                sb.append(" <img src=\"" + R.drawable.home_icon_advisor + "\" + />");
            } else if (replyList.get(position).reply_ucode.equals(MemberId)) {
                // 自己
                sb.append(" <img src=\"" + R.drawable.community_icon_danner + "\" + />");
            }
        }
        sb.append("<font color=\"#9E9E9E\"> : </font>");
        // The row container carries its position, parent id, ucode, nickname, parent row index and
        // type, so the shared listener can address a reply to this author.
        viewhold.mLt_reply_item.setTag(R.id.Position, position);
        viewhold.mLt_reply_item.setTag(R.id.Parent_Id, Integer.valueOf(replyList.get(position).parent_id));
        viewhold.mLt_reply_item.setTag(R.id.Reply_Id, replyList.get(position).ucode);
        viewhold.mLt_reply_item.setTag(R.id.Reply_name, replyList.get(position).nickname);
        viewhold.mLt_reply_item.setTag(R.id.Parent_Position, replyList.get(position).parent_position);
        viewhold.mLt_reply_item.setTag(R.id.Reply_type, replyList.get(position).type);
        viewhold.mLt_reply_item.setOnClickListener(onClickReplyListener);
        sb.append("<font color=\"#9E9E9E\">" + TextUtils.htmlEncode(String.valueOf(replyList.get(position).content)) + " </font>");
        // imageGetter turns each img tag into a badge drawable. No tag handler is needed because
        // only font and img tags are emitted.
        viewhold.mTv_content.setText(Html.fromHtml(sb.toString(), imageGetter, null));
        viewhold.mTv_time.setText(replyList.get(position).add_time);
        return convertView;
    }
}
