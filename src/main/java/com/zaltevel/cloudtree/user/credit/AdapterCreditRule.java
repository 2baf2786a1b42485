/*
 * Binds a list of credit rules to ListView rows, one row per Rule showing its name, its score and
 * whether it has been earned. getView caches each row's child views in a ViewHolder stored as the
 * row's tag and reuses them when Android passes back a recycled row. The connector lines are
 * trimmed at the ends, so the first row has no top line and the last row has no bottom line.
 */
package com.zaltevel.cloudtree.user.credit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.user.credit.CreditBean.Rule;

import java.util.List;

public class AdapterCreditRule extends BaseAdapter {
	private Context mContext;
	private List<Rule> mList;

	public AdapterCreditRule(Context context, List<Rule> list) {
		this.mList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows; getView reads mList
		// without a null check and relies on this.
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

	private class ViewHolder {
		TextView tv_rule_title, tv_rule_score;
		ImageView img_status;
		View view_buttom_line, view_top_line;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_rule_title, tv_rule_score;
		ImageView img_status;
		View view_buttom_line, view_top_line;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// children are looked up once; otherwise the tag holds the views found when that row was
		// made.
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_credit_rule, null);
			tv_rule_title = (TextView) convertView
					.findViewById(R.id.tv_rule_title);
			tv_rule_score = (TextView) convertView
					.findViewById(R.id.tv_rule_score);
			img_status = (ImageView) convertView.findViewById(R.id.img_status);
			view_buttom_line = convertView.findViewById(R.id.view_buttom_line);
			view_top_line = convertView.findViewById(R.id.view_top_line);
			viewHolder.tv_rule_title = tv_rule_title;
			viewHolder.tv_rule_score = tv_rule_score;
			viewHolder.img_status = img_status;
			viewHolder.view_buttom_line = view_buttom_line;
			viewHolder.view_top_line = view_top_line;
			convertView.setTag(viewHolder);
		} else {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			tv_rule_title = viewHolder.tv_rule_title;
			tv_rule_score = viewHolder.tv_rule_score;
			img_status = viewHolder.img_status;
			view_buttom_line = viewHolder.view_buttom_line;
			view_top_line = viewHolder.view_top_line;
		}
		// Visibility is set in both branches because rows are recycled: a reused row that was last
		// would otherwise keep its bottom line hidden. With three rules, row 0 hides its top line,
		// row 2 hides its bottom line and row 1 shows both.
		if (position == mList.size() - 1) {
			view_buttom_line.setVisibility(View.GONE);
		} else {
			view_buttom_line.setVisibility(View.VISIBLE);
		}
		if (position == 0) {
			view_top_line.setVisibility(View.GONE);
		} else {
			view_top_line.setVisibility(View.VISIBLE);
		}
		Rule rule = mList.get(position);
		tv_rule_title.setText(rule.name);
		tv_rule_score.setText(rule.score + "");
		// An is_get of 0 shows the unfinished icon, and any other value shows the finished icon.
		if (rule.is_get == 0) {
			img_status.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_rule_unfinish));
		} else {
			img_status.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_rule_finish));
		}
		return convertView;
	}

}
