/*
 * Shows each ImageItem of the shared Bimp.tempSelectBitmap as a page, with "current/total" in the
 * title. A delete removes the item at the current page straight from the shared list, so every
 * user of that list sees the removal at once. The adapter reads the list live and returns
 * POSITION_NONE. After a delete, notifyDataSetChanged therefore rebuilds each page from the
 * shorter list.
 */
package com.zaltevel.cloudtree.photo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.utils.TopBar;

/**
 * 已选图片预览
 * Pages through Bimp.tempSelectBitmap from the "position" extra (a String); "删除" removes the
 * shown picture from the selection, and the screen closes when none is left.
 */
public class GalleryActivity extends Activity implements View.OnClickListener {

	private ViewPager vp_gallery;
	private TextView menu_top_title, menu_top_right;
	private GalleryAdapter galleryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		TopBar.back(this);
		TopBar.setTitle(this, "");
		menu_top_title = (TextView) findViewById(R.id.menu_top_title);
		menu_top_right = (TextView) findViewById(R.id.menu_top_right);
		menu_top_right.setText("删除");
		menu_top_right.setVisibility(View.VISIBLE);
		menu_top_right.setOnClickListener(this);
		vp_gallery = (ViewPager) findViewById(R.id.vp_gallery);
		galleryAdapter = new GalleryAdapter();
		vp_gallery.setAdapter(galleryAdapter);
		vp_gallery.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTitleText();
			}
		});
		int position = 0;
		try {
			// A missing or non-numeric extra makes parseInt throw NumberFormatException, which
			// leaves page 0.
			position = Integer.parseInt(getIntent().getStringExtra("position"));
		} catch (NumberFormatException e) {
		}
		// An index past the end keeps the first page.
		if (position < Bimp.tempSelectBitmap.size()) {
			vp_gallery.setCurrentItem(position);
		}
		setTitleText();
	}

	private void setTitleText() {
		// Example: the third of five pictures shows 3/5.
		menu_top_title.setText((vp_gallery.getCurrentItem() + 1) + "/" + Bimp.tempSelectBitmap.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_top_right:
			if (Bimp.tempSelectBitmap.size() > 0) {
				// Removes by index, since the current page index is the item's index in the list.
				Bimp.tempSelectBitmap.remove(vp_gallery.getCurrentItem());
			}
			// With the last picture deleted there is nothing left to show, so the screen closes.
			if (Bimp.tempSelectBitmap.size() == 0) {
				finish();
			} else {
				galleryAdapter.notifyDataSetChanged();
				setTitleText();
			}
			break;
		default:
			break;
		}
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Without POSITION_NONE the pager would keep showing the deleted picture's page.
		 */
		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt after a delete.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GalleryActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view added in instantiateItem when the pager drops a page.
			container.removeView((View) object);
		}
	}
}
