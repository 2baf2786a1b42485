/*
 * Shows a single-choice option list for the help-request page and keeps the selection state per
 * position in a map from position to boolean. The constructor sets every position to false, then
 * marks the initial choice through visibleItem. Later calls to visibleItem move or clear the
 * choice and redraw the list. When the list has exactly three entries, positions 1 and 2 show
 * direction arrows that use a highlighted image while selected, unless the first entry is 所有人可见.
 * Row clicks go to the caller's listener with the position in a tag.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;

import java.util.HashMap;
import java.util.List;

/**
 * 求助页面选项适配器
 */
public class PublishSeekHelpAdapter extends BaseAdapter {
	/**
	 * True while some position is selected; visibleTag then holds that position.
	 */
	public boolean tag = false;	
    private HashMap<Integer, Boolean> map;
	private Context mcontext;
	private List mlist;
	private LayoutInflater inflater;
	private int visibleTag;
	private View.OnClickListener mOnclickListener;
	private int mSelected;
	
	public PublishSeekHelpAdapter(Context context,List list,int selected,View.OnClickListener mOnClickListener){
		this.mcontext=context;
		this.mlist=list;
		inflater=(LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		map=new HashMap<Integer, Boolean>();
		this.mOnclickListener=mOnClickListener;
		// initMap must run before visibleItem and before any getView call. getView unboxes
		// map.get(position), and a missing key would throw a NullPointerException.
		this.initMap();
		this.visibleItem(selected);
	}

	@Override
	public int getCount() {
		return mlist==null?0:mlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the list element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder=null;
		if(convertView==null){
			viewholder=new ViewHolder();
			convertView=inflater.inflate(R.layout.publish_seekhelp_item, null);
			TextView tv_content= (TextView) convertView.findViewById(R.id.tv_name);
			RelativeLayout rlt_seekhelp_select=(RelativeLayout) convertView.findViewById(R.id.rlt_seekhelp_select);
			ImageView img_whether_select=(ImageView) convertView.findViewById(R.id.img_whether_select);
			ImageView img_price_status=(ImageView) convertView.findViewById(R.id.img_price_status);
			viewholder.tv_Content=tv_content;
			// The layout's own text colors are captured once per inflated row, so a deselected row
			// can be restored after it was painted green.
			viewholder.defaultTextColors=tv_content.getTextColors();
			viewholder.rlt_Seekhelp_Select=rlt_seekhelp_select;
			viewholder.img_Whether_Select=img_whether_select;
			viewholder.img_price_status=img_price_status;
			convertView.setTag(viewholder);
		}else{
			viewholder=(ViewHolder) convertView.getTag();
		}
		viewholder.tv_Content.setText(mlist.get(position).toString());
		if(mlist.size()==3){
			viewholder.img_price_status.setVisibility(View.VISIBLE);
		}else{
			viewholder.img_price_status.setVisibility(View.GONE);
		}
		viewholder.rlt_Seekhelp_Select.setTag(R.id.Position, position);
		viewholder.rlt_Seekhelp_Select.setOnClickListener(mOnclickListener);
		// The selected row gets green text and a visible check mark; in a three-entry list its
		// arrow switches to the highlighted image.
		if(map.get(position)){
			viewholder.tv_Content.setTextColor(mcontext.getResources().getColor(R.color.green_text));
			viewholder.img_Whether_Select.setVisibility(View.VISIBLE);
			if(mlist.size()==3){
				if(position==0){
					viewholder.img_price_status.setVisibility(View.GONE);
				}else if(position==1){
					viewholder.img_price_status.setVisibility(View.VISIBLE);
					viewholder.img_price_status.setImageResource(R.drawable.icon_down_to_top_click);
				}else if(position==2){
					viewholder.img_price_status.setVisibility(View.VISIBLE);
					viewholder.img_price_status.setImageResource(R.drawable.icon_top_to_down_click);
				}
			}
		}else{
			viewholder.tv_Content.setTextColor(viewholder.defaultTextColors);
			viewholder.img_Whether_Select.setVisibility(View.GONE);
			if(mlist.size()==3){
				if(position==0){
					viewholder.img_price_status.setVisibility(View.GONE);
				}else if(position==1){
					viewholder.img_price_status.setVisibility(View.VISIBLE);
					viewholder.img_price_status.setImageResource(R.drawable.icon_down_to_top);
				}else if(position==2){
					viewholder.img_price_status.setVisibility(View.VISIBLE);
					viewholder.img_price_status.setImageResource(R.drawable.icon_top_to_down);
				}
			}
		}

		// This check runs last and overrides the arrow logic above: a list whose first entry is
		// 所有人可见 shows no status icon in any row.
		if(mlist.size()>1&&mlist.get(0).equals("所有人可见")){
			viewholder.img_price_status.setVisibility(View.GONE);
		}
		return convertView;
	}

	private final class ViewHolder{
		private TextView tv_Content;
		private ColorStateList defaultTextColors;
		private RelativeLayout rlt_Seekhelp_Select;
		private ImageView img_Whether_Select;
		private ImageView img_price_status;
	}

	public int getposition(){
		return visibleTag;
	}

	/**
	 * Toggles the selection. For example, with 1 selected, calling with 1 clears it and sets tag
	 * to false, while calling with 2 unmarks 1, marks 2 and remembers 2. With nothing selected,
	 * the given position becomes the selection.
	 */
	public void visibleItem(int position){
		if(tag){
			if(visibleTag==position){
				map.put(position, false);
				tag=false;
			}else{
				map.put(visibleTag, false);
				map.put(position, true);
				visibleTag=position;
			}	
		}else{
			tag=true;
			visibleTag=position;
			map.put(visibleTag, true);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Does nothing for a null list, so getCount and getView then see zero rows.
	 */
	public void initMap(){
		if(mlist!=null){
			for(int i=0;i<mlist.size();i++){
				map.put(i, false);
			}
		}
	}
}
