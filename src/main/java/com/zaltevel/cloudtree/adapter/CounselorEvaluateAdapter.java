/*
 * Feeds a ListView with evaluation entries: the first entry is drawn as a counselor summary header
 * and every later entry as one user review. The constructor reads a theme color resource id from
 * shared preferences once. getView reuses recycled rows through a ViewHolder stored as the view
 * tag, and switches which of the two sections inside the same inflated layout is visible. addDate
 * appends more entries to the same list object and triggers a redraw, so paging grows mlist in
 * place.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.EvaluateBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.image.ImageLoader;

import java.util.List;

/**
 * 类说明 :咨询师评价列表
 */
public class CounselorEvaluateAdapter extends BaseAdapter {
    private Context mcontext;
    private LayoutInflater inflater;
    private View.OnClickListener mOncliClickListener;
    /**
     * Holds a color resource id, not a color value: it is resolved through getResources().getColor
     * when the header name is tinted. It is read only at construction, so a later preference
     * change needs a new adapter before it shows.
     */
    private int ColorValue;
    private ImageLoader imageLoader;

    private List<EvaluateBean.Evaluate> mlist;

    /**
     * Caches the child views found on first inflation, so recycled rows skip findViewById; one
     * instance is attached to each row view as its tag.
     */
    private final class ViewHolder {
        private LinearLayout lt_Consult_Evaluate;
        private LinearLayout rlt_Counselor;
        private View View_Line;
        private ImageView imgCounselorHead;
        private ImageView imgUserHead;
        private TextView tvCname;
        private TextView tvUname;
        private TextView tvLevel;
        private TextView tvDate;
        private TextView tvContent;
        private RatingBar rtTotal;
        private RatingBar rtUser;
    }

    /**
     * The list is kept by reference, so addDate and any outside change to that list both change
     * what is shown. The listener is attached to the review section of every row.
     */
    public CounselorEvaluateAdapter(Context context, List<EvaluateBean.Evaluate> list, View.OnClickListener clicklistener) {
        mlist = list;
        mcontext = context;
        mOncliClickListener = clicklistener;
        inflater = (LayoutInflater) mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(mcontext);
        // Falls back to R.color.yellow when no theme color has been saved under CST.COLOR_VALUE.
        ColorValue = new SharePreferenceUtil(mcontext).getPreferences(CST.COLOR).getInt(CST.COLOR_VALUE,
                R.color.yellow);
    }

    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    /**
     * Returns the position itself rather than the entry, so callers must index the list to reach
     * the data.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup arg2) {
        LinearLayout Consult_Evaluate;
        LinearLayout Counselor;
        View Line;

        ImageView imgCounselorHead;
        ImageView imgUserHead;

        TextView tvCname;
        TextView tvUname;
        TextView tvLevel;
        TextView tvDate;
        TextView tvContent;
        RatingBar rtTotal;
        RatingBar rtUser;
        ViewHolder viewHolder = null;
        // A null convertView means no recycled row is available: the layout is inflated and its
        // children are looked up once and cached. Otherwise the holder from the tag supplies them.
        if (convertview == null) {
            viewHolder = new ViewHolder();
            convertview = inflater.inflate(R.layout.activity_consult_evaluate,
                    null);
            Consult_Evaluate = (LinearLayout) convertview.findViewById(R.id.lt_user_evaluate);

            Counselor = (LinearLayout) convertview.findViewById(R.id.rlt_counselor);
            Line = convertview.findViewById(R.id.view_line);

            imgCounselorHead = (ImageView) convertview.findViewById(R.id.img_counselor_head);
            imgUserHead = (ImageView) convertview.findViewById(R.id.img_user_head);

            tvCname = (TextView) convertview.findViewById(R.id.tv_counselor_name);
            tvUname = (TextView) convertview.findViewById(R.id.tv_user_name);
            tvLevel = (TextView) convertview.findViewById(R.id.tv_counselor_level);
            tvDate = (TextView) convertview.findViewById(R.id.tv_add_date);
            tvContent = (TextView) convertview.findViewById(R.id.tv_content);
            rtTotal = (RatingBar) convertview.findViewById(R.id.ratingBarTotal);
            rtUser = (RatingBar) convertview.findViewById(R.id.ratingBarUser);

            viewHolder.lt_Consult_Evaluate = Consult_Evaluate;

            viewHolder.rlt_Counselor = Counselor;

            viewHolder.imgCounselorHead = imgCounselorHead;
            viewHolder.imgUserHead = imgUserHead;

            viewHolder.tvCname = tvCname;
            viewHolder.tvUname = tvUname;
            viewHolder.tvLevel = tvLevel;
            viewHolder.tvDate = tvDate;
            viewHolder.tvContent = tvContent;
            viewHolder.rtTotal = rtTotal;
            viewHolder.rtUser = rtUser;

            convertview.setTag(viewHolder);
        } else {
            // The tag is cast straight to ViewHolder, which works because every row view is
            // created by the branch above.
            viewHolder = (ViewHolder) convertview.getTag();

            Consult_Evaluate = viewHolder.lt_Consult_Evaluate;
            Counselor = viewHolder.rlt_Counselor;
            Line = viewHolder.View_Line;

            tvCname = viewHolder.tvCname;
            tvUname = viewHolder.tvUname;
            tvLevel = viewHolder.tvLevel;
            tvDate = viewHolder.tvDate;
            tvContent = viewHolder.tvContent;
            rtTotal = viewHolder.rtTotal;
            rtUser = viewHolder.rtUser;

            imgCounselorHead = viewHolder.imgCounselorHead;
            imgUserHead = viewHolder.imgUserHead;

        }

        // Both sections live in one layout, so each branch must set both visibilities. Otherwise a
        // header row recycled for position 3, for example, would still show the counselor block
        // above that review.
        if (position == 0) {
            LogUtil.LogE("EV", position + "");
            Counselor.setVisibility(View.VISIBLE);
            Consult_Evaluate.setVisibility(View.GONE);
            // The header's level line is filled from the first entry's content field, and its
            // rating comes from that entry's score.
            tvCname.setTextColor(mcontext.getResources().getColor(ColorValue));
            tvCname.setText(mlist.get(position).nickname);
            tvLevel.setText(mlist.get(position).content);
            rtTotal.setRating(mlist.get(position).score);
            imageLoader.displayImage(mlist.get(position).avatars, imgCounselorHead);

        } else {
            Counselor.setVisibility(View.GONE);
            Consult_Evaluate.setVisibility(View.VISIBLE);
            tvUname.setText(mlist.get(position).nickname);
            tvDate.setText(mlist.get(position).add_time);
            tvContent.setText(mlist.get(position).content);
            rtUser.setRating(mlist.get(position).score);
            imageLoader.displayImage(mlist.get(position).avatars, imgUserHead);
        }
        // Set again on every bind, including the header row, where this section is hidden.
        viewHolder.lt_Consult_Evaluate.setOnClickListener(mOncliClickListener);
        return convertview;
    }

    /**
     * A null list is ignored. Otherwise the entries go after the existing ones, and
     * notifyDataSetChanged makes the ListView call getView for the new count.
     */
    public void addDate(List<EvaluateBean.Evaluate> list) {
        if (list != null) {
            mlist.addAll(list);
            notifyDataSetChanged();
        }
    }
}
