/*
 * A FrameLayout that inflates counselor_tab_item into itself and shows a rounded image loaded from
 * a URL. Each constructor stores the context and calls initView, which finds the image view and
 * builds display options with ic_default_head as the placeholder. setImage makes the image square
 * at the given width, then starts loading through PickerlImageLoadTool when the URL is non-empty.
 */
package com.zaltevel.cloudtree.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 顾问标签项
 */
public class TabView extends FrameLayout {
	
	
	private RoundedImageView image;
	private Context mContext;
	public String img_url="";
	private DisplayImageOptions Options;
	
	public TabView(Context context){
		super(context, null, 0);
		mContext = context;
	     initView();
	}
	
	public TabView(Context context, AttributeSet attrs){
		super(context, attrs, 0);
		mContext = context;
	    initView();
	}
	
	public TabView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		mContext = context;
	    initView();
	}
	
	private void initView(){
		LayoutInflater.from(mContext).inflate(R.layout.counselor_tab_item, this);
		image = (RoundedImageView) findViewById(R.id.image);
		Options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
	}
	
	
	public void setImage(String img_url,int width){
		ViewGroup.LayoutParams params = image.getLayoutParams();
		// The width is used for both sides, so passing 60 gives a 60 by 60 image.
		params.width = width;
		params.height = width;
		image.setLayoutParams(params);
		// A null or empty URL skips loading and leaves the current image in place.
		if (!TextUtils.isEmpty(img_url)) {
			PickerlImageLoadTool.disPlayImageView(img_url, image, Options);
		}
	}
}
