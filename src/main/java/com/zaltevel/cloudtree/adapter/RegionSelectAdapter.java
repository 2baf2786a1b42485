/*
 * Lists area names using the help-request option row layout, without any selection state. Each
 * bind tags the row's clickable container with its position, its AreaItem and the click type given
 * to the constructor. One listener can therefore serve several area lists and tell from the tags
 * which list and which area was tapped.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.Area;

import java.util.List;

/**
 * 选择地区适配器
 */
public class RegionSelectAdapter extends BaseAdapter {
    private Context context;
    private List<Area.AreaItem> mList;
    private View.OnClickListener mOnClickListener;
    /**
     * Copied onto every row under the R.id.Click tag, letting a shared listener tell this list
     * apart from others.
     */
    private int ClickType;
    public RegionSelectAdapter(Context context, List<Area.AreaItem> list,View.OnClickListener mOnClickListener,int id){
        this.context =context;
        this.mList=list;
        this.mOnClickListener=mOnClickListener;
        this.ClickType= id;
    }
    @Override
    public int getCount() {
        return mList==null?0:mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the AreaItem; click handling reads the item from the row's
        // R.id.Areaitem tag instead.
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
            // A fresh inflater is fetched only when no recycled row is given. The check-mark and
            // status images are never changed here, so they keep the layout's default state.
            convertView= LayoutInflater.from(context).inflate(R.layout.publish_seekhelp_item, null);
            TextView tv_content= (TextView) convertView.findViewById(R.id.tv_name);
            RelativeLayout rlt_seekhelp_select=(RelativeLayout) convertView.findViewById(R.id.rlt_seekhelp_select);
            ImageView img_whether_select=(ImageView) convertView.findViewById(R.id.img_whether_select);
            ImageView img_price_status=(ImageView) convertView.findViewById(R.id.img_price_status);
            viewholder.tv_Content=tv_content;
            viewholder.rlt_Seekhelp_Select=rlt_seekhelp_select;
            viewholder.img_Whether_Select=img_whether_select;
            viewholder.img_price_status=img_price_status;
            convertView.setTag(viewholder);
        }else{
            viewholder=(ViewHolder) convertView.getTag();
        }
        viewholder.tv_Content.setText(mList.get(position).name);
        // The tags are rewritten on every bind, so a recycled row always reports the area it
        // currently shows rather than the one it was first created for.
        viewholder.rlt_Seekhelp_Select.setTag(R.id.Position, position);
        viewholder.rlt_Seekhelp_Select.setTag(R.id.Areaitem,mList.get(position));
        viewholder.rlt_Seekhelp_Select.setTag(R.id.Click,ClickType);
        viewholder.rlt_Seekhelp_Select.setOnClickListener(mOnClickListener);
        return convertView;
    }

    private final class ViewHolder{
        private TextView tv_Content;
        private RelativeLayout rlt_Seekhelp_Select;
        private ImageView img_Whether_Select;
        private ImageView img_price_status;
    }
}
