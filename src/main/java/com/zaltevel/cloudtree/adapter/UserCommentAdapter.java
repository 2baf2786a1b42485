/*
 * Renders each ConsultantHomeBean as a counselor profile card. Per record, it shows or hides the
 * organization, language, diary preview and consult button, tints the price and specialty, and
 * wires one shared click listener to every interactive part. getView inflates adapter_user_comment
 * once per recycled row, caches its children in a ViewHolder kept as the view tag, and then binds
 * the record at the requested position. Values the click handler needs are stored as keyed tags on
 * the clicked views, so the handler gets them from the View alone: certification status, both
 * prices, consult state, certificate and diary id.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.ConsultantHomeBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.Validate;

import java.util.List;

public class UserCommentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private View.OnClickListener mOnClickListener;
    /**
     * Color resource id passed in by the caller and used for the price and specialty text. The
     * rounded background instead reads the preference color on each bind.
     */
    private int ColorValue;
    /**
     * Replaced with the record being bound on every getView call. Outside getView it only holds
     * the last bound row, which need not be the row on screen or the one clicked.
     */
    private ConsultantHomeBean homeBean;
    private List<ConsultantHomeBean> mlist;

    /**
     * The list is held by reference. getCount returns 0 for a null list, while getView indexes it
     * directly.
     */
    public UserCommentAdapter(Context context,List<ConsultantHomeBean> list,View.OnClickListener clicklistener,
                              int colorval) {
        mContext = context;
        mlist=list;
        mOnClickListener=clicklistener;
        ColorValue=colorval;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout lt_top_Userinfo;
        TextView tvEvaluates;
        TextView tvLanguage;
        TextView tvOrganization;
        LinearLayout ltTopUserinfo;
        LinearLayout lt_Notes;
        LinearLayout lt_evaluate;
        TextView tv_pay_help;
        LinearLayout lt_support_language;
        View line_support_language;
        View line_Organization;
        LinearLayout lt_consult_organization;
        TextView tvPrice;
        TextView tvDirection;
        LinearLayout ltMainNote;
        TextView tvAttestation;
        RelativeLayout rlt_ServeEvaluates;
        ImageView img_consult_way;
        LinearLayout rltAdvisory;
        LinearLayout ltCounselorInfo;
        LinearLayout lt_note_latest;
        ViewHolder viewHolder=null;
        // Inflates the row and looks up each child once. The else branch restores them from the
        // tag of a recycled row.
        if (convertView == null) {
            viewHolder=new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_user_comment,
                    null);
            tv_pay_help=(TextView) convertView.findViewById(R.id.tv_pay_help);
            tvEvaluates=(TextView) convertView.findViewById(R.id.tv_evaluates);
            tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            tvOrganization=(TextView) convertView.findViewById(R.id.tv_organization);
            tvLanguage = (TextView) convertView.findViewById(R.id.tv_language);
            tvAttestation=(TextView) convertView.findViewById(R.id.tv_attestation);
            lt_top_Userinfo=(LinearLayout) convertView.findViewById(R.id.lt_user_info);
            ltMainNote =(LinearLayout) convertView.findViewById(R.id.lt_main_note);
            lt_Notes=(LinearLayout) convertView.findViewById(R.id.lt_notes);
            lt_evaluate=(LinearLayout) convertView.findViewById(R.id.lt_evaluate);
            rlt_ServeEvaluates = (RelativeLayout) convertView.findViewById(R.id.rlt_serve_evaluates);
            tvDirection=(TextView) convertView.findViewById(R.id.tv_good_at_direction);
            img_consult_way=(ImageView)convertView.findViewById(R.id.img_consult_way);
            rltAdvisory=(LinearLayout) convertView.findViewById(R.id.rlt_advisory);
            ltCounselorInfo=(LinearLayout) convertView.findViewById(R.id.lt_counselor_info);
            lt_consult_organization=(LinearLayout) convertView.findViewById(R.id.lt_consult_organization);
            line_Organization=convertView.findViewById(R.id.line_consult_organization);
            lt_support_language=(LinearLayout) convertView.findViewById(R.id.lt_support_language);
            line_support_language=convertView.findViewById(R.id.line_support_language);
            lt_note_latest=(LinearLayout)convertView.findViewById(R.id.lt_note_latest);

            viewHolder.tv_pay_help=tv_pay_help;
            viewHolder.tvEvaluates=tvEvaluates;
            viewHolder.lt_top_userinfo=lt_top_Userinfo;
            viewHolder.ltMainNote =ltMainNote;
            viewHolder.lt_Notes=lt_Notes;
            viewHolder.lt_evaluate=lt_evaluate;
            viewHolder.rlt_ServeEvaluates =rlt_ServeEvaluates;
            viewHolder.tvDirection=tvDirection;
            viewHolder.tvAttestation=tvAttestation;
            viewHolder.tvLanguage=tvLanguage;
            viewHolder.tvOrganization=tvOrganization;
            viewHolder.tvPrice=tvPrice;
            viewHolder.imgConsultWay=img_consult_way;
            viewHolder.rltAdvisory=rltAdvisory;
            viewHolder.ltCounselorInfo=ltCounselorInfo;
            viewHolder.ltConsultOrganization=lt_consult_organization;
            viewHolder.line_Organization=line_Organization;
            viewHolder.line_Language=line_support_language;
            viewHolder.lt_support_language=lt_support_language;
            viewHolder.ltNoteLatest=lt_note_latest;

            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
            tv_pay_help=viewHolder.tv_pay_help;
            tvEvaluates=viewHolder.tvEvaluates;
            tvOrganization=viewHolder.tvOrganization;
            tvLanguage=viewHolder.tvLanguage;
            ltTopUserinfo=viewHolder.lt_top_userinfo;
            ltMainNote=viewHolder.ltMainNote;
            lt_Notes=viewHolder.lt_Notes;
            lt_evaluate=viewHolder.lt_evaluate;
            tvDirection=viewHolder.tvDirection;
            tvAttestation=viewHolder.tvAttestation;
            tvPrice=viewHolder.tvPrice;
            rlt_ServeEvaluates =viewHolder.rlt_ServeEvaluates;
            img_consult_way=viewHolder.imgConsultWay;
            ltCounselorInfo=viewHolder.ltCounselorInfo;
            lt_consult_organization=viewHolder.ltConsultOrganization;
            lt_support_language=viewHolder.lt_support_language;
            line_Organization=viewHolder.line_Organization;
            line_support_language=viewHolder.line_Language;
            lt_note_latest=viewHolder.ltNoteLatest;
        }

        // Every binding below reads from this field, which now points at the record for this
        // position.
        homeBean=mlist.get(position);
        // Read from shared preferences on every bind, defaulting to R.color.yellow, so a theme
        // change appears as soon as rows are redrawn.
        int colorValue = new SharePreferenceUtil(mContext).getPreferences(CST.COLOR).getInt(CST.COLOR_VALUE, R.color.yellow);
        // Builds a new drawable on each bind, so each row's advisory button gets its own
        // background instance in the preference color.
        Drawable cornerDrawable = Validate.SetDrawable(mContext, colorValue, 5);
        // Only identity_status 1 shows the organization row and its divider; any other value, such
        // as 0 or 2, hides both. The organization text is refreshed only when the row is shown.
        if(homeBean.identity_status!=1){
            lt_consult_organization.setVisibility(View.GONE);
            line_Organization.setVisibility(View.GONE);
        }else{
            lt_consult_organization.setVisibility(View.VISIBLE);
            line_Organization.setVisibility(View.VISIBLE);
            viewHolder.tvOrganization.setText(homeBean.org);
        }

        // The language row and its divider are hidden when language is null or empty; the language
        // text is still set further down either way.
        if(TextUtils.isEmpty(homeBean.language)){
            lt_support_language.setVisibility(View.GONE);
            line_support_language.setVisibility(View.GONE);
        }else{
            lt_support_language.setVisibility(View.VISIBLE);
            line_support_language.setVisibility(View.VISIBLE);
        }
        viewHolder.rltAdvisory.setBackgroundDrawable(cornerDrawable);
        // Builds the count text around the number: evaluates 12 gives 共12条评价.
        viewHolder.tvEvaluates.setText("共"+homeBean.evaluates+"条评价");
        // The shown rate is price times 60 with the hourly suffix: price 2 shows as 120元/小时. The
        // multiplication happens before the string concatenation because * binds tighter than +.
        viewHolder.tvPrice.setText(homeBean.price * 60+"元/小时");
        // Price and specialty take the caller-supplied color, unlike the advisory background.
        viewHolder.tvPrice.setTextColor(mContext.getResources().getColor(ColorValue));
        tvLanguage.setText(homeBean.language);
        tvDirection.setTextColor(mContext.getResources().getColor(ColorValue));
        tvDirection.setText(homeBean.good_cat);
        viewHolder.tvAttestation.setText(homeBean.certificate);
        // One listener serves the notes, evaluations, service evaluations, pay help text, consult
        // button, counselor info and latest note. It therefore has to tell the sender apart by the
        // View it receives.
        viewHolder.lt_Notes.setOnClickListener(mOnClickListener);
        viewHolder.lt_evaluate.setOnClickListener(mOnClickListener);
        viewHolder.rlt_ServeEvaluates.setOnClickListener(mOnClickListener);
        tv_pay_help.setOnClickListener(mOnClickListener);
        // The main note block is visible only when a diary title exists, as judged by
        // Validate.IsEmpty.
        if(Validate.IsEmpty(homeBean.diary_title)){
            ltMainNote.setVisibility(View.GONE);
        }else{
            ltMainNote.setVisibility(View.VISIBLE);
        }

        // Only cur_status 0 and 1 choose a button image. For any other value nothing is set, so a
        // recycled row keeps whatever background it showed before.
        if(homeBean.cur_status==0){
            viewHolder.imgConsultWay.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.consult_select_click_person));
        }else if(homeBean.cur_status==1){
            viewHolder.imgConsultWay.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.subscribe_select_click_person));
        }
        // Tags keyed by resource ids let several values ride on one view. They are rewritten on
        // every bind, so a recycled button carries the current counselor's status and prices.
        img_consult_way.setTag(R.id.CERT_STATUS,homeBean.identity_status);
        img_consult_way.setTag(R.id.PRICE,homeBean.price);
        img_consult_way.setTag(R.id.consultState,homeBean.cur_status);
        img_consult_way.setTag(R.id.PRICE2, homeBean.price2);
        img_consult_way.setTag(R.id.Certificate, homeBean.certificate);
        img_consult_way.setOnClickListener(mOnClickListener);
        viewHolder.ltCounselorInfo.setOnClickListener(mOnClickListener);
        // The record's diary id travels with the latest-note view so the click handler can read it
        // from there.
        lt_note_latest.setTag(R.id.Diaryid, homeBean.diary_id);
        lt_note_latest.setOnClickListener(mOnClickListener);
        return convertView;
    }

    /**
     * Holds the child views of one inflated row, attached as the row's tag so recycled rows skip
     * findViewById.
     */
    private final class ViewHolder{
        private View line_Organization,line_Language;
        private LinearLayout ltConsultOrganization,ltNoteLatest,lt_support_language;
        private TextView tvDirection, tvPrice;
        private TextView tv_pay_help;
        private TextView tvEvaluates;
        private TextView tvOrganization;
        private TextView tvLanguage;
        private LinearLayout lt_top_userinfo;
        private LinearLayout ltMainNote;
        private LinearLayout lt_Notes;
        private LinearLayout lt_evaluate;
        private LinearLayout rltAdvisory;
        private TextView tvTitle;
        private TextView tvDiaryTitle;
        private TextView tvDiaryBrief;
        private TextView tvAttestation;
        private RelativeLayout rlt_ServeEvaluates;
        private ImageView imgConsultWay;
        private LinearLayout ltCounselorInfo;
    }
}
