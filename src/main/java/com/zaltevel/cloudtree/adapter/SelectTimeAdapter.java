/*
 * Shows a list of time choices, each the "text" entry of a map. The row at one fixed position gets
 * a green background and white text, and every other row gets a white background and dark text.
 * The highlighted position is set once in the constructor, and no method here changes it.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectTimeAdapter extends BaseAdapter {
    private List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
    private Context context;
    private int SelectTimePosition;

    public SelectTimeAdapter(Context context, List<Map<String, Object>> data, int selectTimePosition) {
        this.context = context;
        data_list = data;
        this.SelectTimePosition = selectTimePosition;
    }

    @Override
    public int getCount() {
        return data_list == null ? 0 : data_list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position boxed, not the map.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> map = data_list.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.select_time_item_layout, null);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();
        // String.valueOf turns a missing "text" key into the four letters "null" rather than
        // throwing.
        viewHolder.tv_time.setText(String.valueOf(map.get("text")));
        // The match is by position, not by value. With selectTimePosition 2 only the third row is
        // green, and -1 or any index past the end highlights none. Both branches set background
        // and colour because recycled rows keep their previous look.
        if (SelectTimePosition == position) {
            viewHolder.tv_time.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.greenrounded_half_bg));
            viewHolder.tv_time.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.tv_time.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.whiterounded_half_bg));
            viewHolder.tv_time.setTextColor(context.getResources().getColor(R.color.text_drak));
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView tv_time;
    }
}
