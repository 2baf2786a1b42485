/*
 * Shows each element of a list as a button labelled with the element's toString() text. The same
 * text is stored as the button's tag under R.id.doSetting, and every button gets one shared click
 * listener, so the handler receives the clicked button carrying its value.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zaltevel.cloudtree.R;

import java.util.List;

public class ReservationTimeAdapter extends BaseAdapter {

	public Context mcontext;
	public List mList;
	public View.OnClickListener mOnclickListener;
	private LayoutInflater inflater;

	public ReservationTimeAdapter(Context context, List list, View.OnClickListener onclicklistener) {
		super();
		this.mcontext = context;
		this.mList = list;
		this.mOnclickListener = onclicklistener;
		// The inflater is fetched once here and reused for every row.
		inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates only when no recycled view is passed in; a recycled view gets its holder back
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_reservationtimeselect, null);
			Button bt_time_select = (Button) convertView.findViewById(R.id.bt_time_select);
			viewHolder.btTimeSelect = bt_time_select;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			Button button = viewHolder.btTimeSelect;
		}
		// The list is untyped, so any element works. Its toString() supplies both the label and
		// the tag, and these are rewritten on every bind so a recycled button never keeps an old
		// value.
		viewHolder.btTimeSelect.setText(mList.get(position).toString());
		viewHolder.btTimeSelect.setTag(R.id.doSetting,mList.get(position).toString());
		viewHolder.btTimeSelect.setOnClickListener(mOnclickListener);
		return convertView;
	}

	public class ViewHolder {
		private Button btTimeSelect;
	}

}
