/*
 * Shows a list of QuickHelpBean.HelpInfo records, one inflated row per record, reusing recycled
 * rows through a ViewHolder kept in the row tag. getView copies the text fields as they are and
 * turns the numeric sex, marriage and yes/no codes into Chinese labels, with setMarryStatus
 * handling the marriage code.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.QuickHelpBean;

import java.util.List;

public class HelpRecordAdapter extends BaseAdapter {

	private List<QuickHelpBean.HelpInfo> mList;
	private Context mContext;

	/**
	 * Keeps the caller's list by reference, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	public HelpRecordAdapter(Context ctx, List<QuickHelpBean.HelpInfo> list) {
		mContext = ctx;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null for every position, and getItemId is just the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHodler = null;
		QuickHelpBean.HelpInfo info = mList.get(position);
		// A row is inflated and its views looked up only when there is no view to recycle.
		if (convertView == null) {
			mHodler = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_helprecord_item, null);
			mHodler.vTv_brief = (TextView) convertView.findViewById(R.id.tv_brief);
			mHodler.vTv_keep_time = (TextView) convertView.findViewById(R.id.tv_keep_time);
			mHodler.vTv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			mHodler.vTv_age = (TextView) convertView.findViewById(R.id.tv_age);
			mHodler.vTv_profession = (TextView) convertView.findViewById(R.id.tv_profession);
			mHodler.vTv_marriage = (TextView) convertView.findViewById(R.id.tv_marriage);
			mHodler.vTv_famliy_situation = (TextView) convertView.findViewById(R.id.tv_famliy_situation);
			mHodler.vTv_psychological_treat = (TextView) convertView.findViewById(R.id.tv_psychological_treat);
			mHodler.vTv_treat_situation = (TextView) convertView.findViewById(R.id.tv_treat_situation);
			mHodler.vTv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time);
			convertView.setTag(mHodler);
		} else {
			mHodler = (ViewHolder) convertView.getTag();
		}
		mHodler.vTv_brief.setText(info.brief);
		mHodler.vTv_keep_time.setText(info.time_long);

		// Sex code 1 is male and 2 is female; any other value, e.g. 0, shows unknown.
		if (info.sex == 1) {
			mHodler.vTv_sex.setText("男");
		} else if (info.sex == 2) {
			mHodler.vTv_sex.setText("女");
		} else {
			mHodler.vTv_sex.setText("未知");
		}
		mHodler.vTv_age.setText(info.age);
		mHodler.vTv_profession.setText(info.profession);
		setMarryStatus(info.mary, mHodler.vTv_marriage);
		// Both flags show yes only for 1, and 0 or any other value shows no. Every branch sets
		// text, so a recycled row's old values are overwritten.
		mHodler.vTv_famliy_situation.setText(info.is_accident == 1 ? "是" : "否");
		mHodler.vTv_psychological_treat.setText(info.is_accect == 1 ? "是" : "否");
		mHodler.vTv_treat_situation.setText(info.accect_brief);
		mHodler.vTv_publish_time.setText(info.add_time);

		return convertView;
	}

	/**
	 * Holds the ten text views looked up once per inflated row.
	 */
	private class ViewHolder {
		private TextView vTv_brief;
		private TextView vTv_keep_time;
		private TextView vTv_sex;
		private TextView vTv_age;
		private TextView vTv_profession;
		private TextView vTv_marriage;
		private TextView vTv_famliy_situation;
		private TextView vTv_psychological_treat;
		private TextView vTv_treat_situation;
		private TextView vTv_publish_time;
	}

	/**
	 * Codes 1 to 5 map to single, dating, married, divorced and widowed. Any other code clears the
	 * text, so a recycled row does not keep the previous row's marriage status.
	 */
	private void setMarryStatus(int type, TextView tv) {
		switch (type) {
		case 1:
			tv.setText("单身");
			break;
		case 2:
			tv.setText("恋爱中");
			break;
		case 3:
			tv.setText("已婚");
			break;
		case 4:
			tv.setText("离婚");
			break;
		case 5:
			tv.setText("丧偶");
			break;
		default:
			tv.setText("");
			break;
		}
	}
}
