/*
 * Binds a list of help entries to list rows that show a title and, when a row is expanded, its
 * detail text. The constructor fills map with false for each position. getView reads map to choose
 * the detail visibility and the arrow icon. A tap on a row calls visibleItem, which updates map,
 * tag and visibleTag together so at most one row stays open, then calls notifyDataSetChanged so
 * the rows are bound again.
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
import com.zaltevel.cloudtree.bean.UsingHelpBean;

import java.util.HashMap;
import java.util.List;

public class UsingHelpAdapter extends BaseAdapter {

	private Context mcontext;
	private List<UsingHelpBean.Help> mlist;
	private LayoutInflater inflater;
	/**
	 * True while a row is open; visibleItem uses it to choose between opening, switching and
	 * closing a row, and because it is public, outside writes change that choice.
	 */
	public boolean tag=false;
	/**
	 * initMap fills this with false for each position; getView unboxes the value, so each position
	 * it binds needs an entry.
	 */
	private HashMap<Integer,Boolean> map;//得到要展开的position
	/**
	 * Position of the open row, read only while tag is true.
	 */
	private int visibleTag;
	private int colorValue;
	
	public UsingHelpAdapter(Context context,List<UsingHelpBean.Help> list,int ColorValue){
		this.mcontext=context;
		this.mlist=list;
		this.colorValue=ColorValue;
		inflater = (LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		map = new HashMap<Integer, Boolean>();
		initMap();
	}
	
	@Override
	public int getCount() {
		return mlist==null?0:mlist.size();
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
	public View getView(final int position,View convertView,ViewGroup parent){
		ViewHolder viewHolder;
		TextView tv_Help_Detail;
		LinearLayout lt_UsingHelp;
		TextView tv_UsingTitle;
		ImageView imgHelpDetail;
		View grey_Line;
		// A new row view caches its child views in a ViewHolder set as its tag, so recycled views
		// skip findViewById.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_usinghelp, null);
			tv_Help_Detail=(TextView)convertView.findViewById(R.id.tv_help_detail);
			lt_UsingHelp=(LinearLayout)convertView.findViewById(R.id.lt_usinghelp_item);
			tv_UsingTitle=(TextView)convertView.findViewById(R.id.tv_using_title);
			imgHelpDetail=(ImageView)convertView.findViewById(R.id.img_helpdetail);
			grey_Line=convertView.findViewById(R.id.view_greyline);
			viewHolder.tv_Help_Detail=tv_Help_Detail;
			viewHolder.lt_UsingHelp=lt_UsingHelp;
			viewHolder.tv_UsingTitle=tv_UsingTitle;
			viewHolder.imgHelpDetail=imgHelpDetail;
			viewHolder.grey_Line=grey_Line;
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
			tv_Help_Detail=viewHolder.tv_Help_Detail;
			lt_UsingHelp=viewHolder.lt_UsingHelp;
			tv_UsingTitle=viewHolder.tv_UsingTitle;
			imgHelpDetail=viewHolder.imgHelpDetail;
			grey_Line=viewHolder.grey_Line;
		}
		viewHolder.grey_Line.setVisibility(View.VISIBLE);
		// Set again on each bind because a recycled view may have shown another position.
		lt_UsingHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				visibleItem(position);
			}
		});
		// GONE hides the detail without leaving space for it.
		if(map.get(position)==true){
			tv_Help_Detail.setVisibility(View.VISIBLE);
			viewHolder.imgHelpDetail.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ic_down));
		}else{
			tv_Help_Detail.setVisibility(View.GONE);
			viewHolder.imgHelpDetail.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.ic_arrow_right));
		}
		tv_UsingTitle.setText(mlist.get(position).title);
		tv_Help_Detail.setText(mlist.get(position).content);
		return convertView;
	}

	private final class ViewHolder{
		private TextView tv_Help_Detail;
		private LinearLayout lt_UsingHelp;
		private TextView tv_UsingTitle;
		private ImageView imgHelpDetail;
		private View grey_Line;
	}
	
	/**
	 * Example: with tag false, tapping 2 opens 2; tapping 5 then closes 2 and opens 5; tapping 5
	 * again closes it and clears tag, leaving visibleTag at 5 but unread.
	 */
	public void visibleItem(int position){
		if(tag==true){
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
	 * Runs only from the constructor, so entries added to mlist later get no map key.
	 */
	private void initMap(){
		if(mlist!=null){
			for(int i=0;i<mlist.size();i++){
				map.put(i, false);
			}
		}
	}
}
