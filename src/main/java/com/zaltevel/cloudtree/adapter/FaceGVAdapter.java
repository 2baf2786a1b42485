/*
 * Builds one cell per face file name for a page of faces: a centred 28dp image decoded from assets
 * under face/png/, plus a hidden text that holds the full asset path. Recycled cells are found
 * again by child order, so the image must stay child 0 and the text child 1.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 一页表情的GridView适配器: 每格是LinearLayout, 第0个子View显示表情图, 第1个(隐藏的)TextView存放表情在assets中的路径
 */
public class FaceGVAdapter extends BaseAdapter {

	private static final String FACE_DIR = "face/png/";

	private List<String> mList;
	private Context mContext;

	public FaceGVAdapter(List<String> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout;
		ImageView image;
		TextView name;
		if (convertView == null) {
			int pad = (int) (6 * mContext.getResources().getDisplayMetrics().density);
			layout = new LinearLayout(mContext);
			layout.setGravity(Gravity.CENTER);
			layout.setPadding(pad, pad, pad, pad);
			image = new ImageView(mContext);
			int size = (int) (28 * mContext.getResources().getDisplayMetrics().density);
			layout.addView(image, new LinearLayout.LayoutParams(size, size));
			name = new TextView(mContext);
			name.setVisibility(View.GONE);
			layout.addView(name);
		} else {
			layout = (LinearLayout) convertView;
			image = (ImageView) layout.getChildAt(0);
			name = (TextView) layout.getChildAt(1);
		}
		// The asset path is joined here, so a name x.png becomes face/png/x.png. It is also stored
		// in the hidden text, so the cell itself carries the face it shows.
		String path = FACE_DIR + mList.get(position);
		name.setText(path);
		InputStream in = null;
		try {
			in = mContext.getAssets().open(path);
			image.setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			// Clearing the image stops a recycled cell from keeping its previous face when an
			// asset cannot be opened.
			image.setImageBitmap(null);
		} finally {
			// The stream is closed in every case, and a failure to close is ignored because the
			// bitmap is already decoded or cleared.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return layout;
	}
}
