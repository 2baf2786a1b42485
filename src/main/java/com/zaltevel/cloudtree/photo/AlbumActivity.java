/*
 * Lists each picture MediaStore reports whose file exists, newest first, in a grid where a tap
 * ticks or unticks its path in selectPaths. maxNum is fixed in onCreate as PublicWay.num minus the
 * size of Bimp.tempSelectBitmap. It caps the ticks, and the top-right button shows the tick count
 * against it. Only that button wraps the ticked paths as ImageItem and appends them to the shared
 * selection; leaving any other way drops them.
 */
package com.zaltevel.cloudtree.photo;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.ImageItem;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册
 * Shows the device's pictures (MediaStore), newest first. "完成" adds the ticked ones to
 * Bimp.tempSelectBitmap, so that with the ones already chosen there are at most PublicWay.num.
 */
public class AlbumActivity extends Activity implements View.OnClickListener {

	private GridView gv_album;
	private TextView menu_top_right;
	private List<String> imagePaths = new ArrayList<String>();
	private List<String> selectPaths = new ArrayList<String>();
	private AlbumAdapter albumAdapter;
	private DisplayImageOptions options;
	/** 本次还能选的张数 */
	private int maxNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// Can be 0 or negative when the shared selection is already full, and then no tick is
		// allowed.
		maxNum = PublicWay.num - Bimp.tempSelectBitmap.size();
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_bg_s);
		TopBar.back(this);
		TopBar.setTitle(this, "相册");
		menu_top_right = (TextView) findViewById(R.id.menu_top_right);
		menu_top_right.setVisibility(View.VISIBLE);
		menu_top_right.setOnClickListener(this);
		gv_album = (GridView) findViewById(R.id.gv_album);
		loadImages();
		albumAdapter = new AlbumAdapter();
		gv_album.setAdapter(albumAdapter);
		gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = imagePaths.get(position);
				if (selectPaths.contains(path)) {
					selectPaths.remove(path);
				} else if (selectPaths.size() < maxNum) {
					selectPaths.add(path);
				} else {
					Validate.Toast(AlbumActivity.this, "最多只能选择" + PublicWay.num + "张图片");
				}
				setDoneText();
				albumAdapter.notifyDataSetChanged();
			}
		});
		setDoneText();
	}

	/** 读取设备中的图片，按添加时间倒序 */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// Rows with no path, or whose file is gone at load time, are skipped.
			if (path != null && new File(path).exists()) {
				imagePaths.add(path);
			}
		}
		cursor.close();
	}

	private void setDoneText() {
		// Clamped so a full selection shows 完成(0/0) rather than a negative cap.
		menu_top_right.setText("完成(" + selectPaths.size() + "/" + Math.max(maxNum, 0) + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_top_right:
			// Appended in tick order after the pictures already chosen.
			for (String path : selectPaths) {
				ImageItem item = new ImageItem();
				item.imagePath = path;
				Bimp.tempSelectBitmap.add(item);
			}
			finish();
			break;
		default:
			break;
		}
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so the tick below is set each time from selectPaths rather than
			// left over from the previous picture.
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumActivity.this).inflate(
						R.layout.adapter_album_item, parent, false);
			}
			String path = imagePaths.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.img_album_item);
			ImageView selected = (ImageView) convertView.findViewById(R.id.img_album_selected);
			PickerlImageLoadTool.disPlayImageView("file://" + path, img, options);
			selected.setVisibility(selectPaths.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
