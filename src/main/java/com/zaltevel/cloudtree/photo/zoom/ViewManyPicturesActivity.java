/*
 * Shows a list of picture URLs full screen, one per pager page, and updates "n/total" on each page
 * change. A missing list becomes empty, and a start index outside the list falls back to page 0. A
 * tap on any page closes the screen. finish is overridden so that every close sets result code 6.
 */
package com.zaltevel.cloudtree.photo.zoom;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * 查看多张大图
 * Pages full screen through the PicturesZoom URLs, starting at Position, with "n/total" below. A
 * tap closes the screen with result code 6 (CommunityWholeFragment waits for it).
 */
public class ViewManyPicturesActivity extends Activity {

	private ArrayList<String> pictures;
	private TextView tv_picture_index;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_view_many_pictures);
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_bg);
		pictures = getIntent().getStringArrayListExtra(CST.PicturesZoom);
		if (pictures == null) {
			// An empty list gives a pager with no pages and a blank counter instead of a crash.
			pictures = new ArrayList<String>();
		}
		int position = getIntent().getIntExtra(CST.Position, 0);
		tv_picture_index = (TextView) findViewById(R.id.tv_picture_index);
		ViewPager vp_pictures = (ViewPager) findViewById(R.id.vp_pictures);
		vp_pictures.setAdapter(new PicturesAdapter());
		vp_pictures.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setIndexText(position);
			}
		});
		// Example: Position 5 with 3 pictures is out of range, so page 0 shows and the counter
		// reads 1/3.
		if (position >= 0 && position < pictures.size()) {
			vp_pictures.setCurrentItem(position);
		} else {
			position = 0;
		}
		setIndexText(position);
	}

	private void setIndexText(int position) {
		// Example: page index 1 of 4 shows 2/4.
		tv_picture_index.setText(pictures.isEmpty() ? "" : (position + 1) + "/" + pictures.size());
	}

	@Override
	public void finish() {
		// Set here rather than in the tap handler, so every call to finish returns the same code.
		setResult(6);
		super.finish();
	}

	private class PicturesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ViewManyPicturesActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Each picture is loaded only when the pager creates its page.
			PickerlImageLoadTool.disPlayImageView(pictures.get(position), imageView, options);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes a page's view when the pager drops it.
			container.removeView((View) object);
		}
	}
}
