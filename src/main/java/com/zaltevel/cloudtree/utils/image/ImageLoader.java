/*
 * Displays network images such as avatars through the Universal Image Loader singleton. Each
 * instance builds one set of options: the default head image while loading, for an empty URI and
 * on failure, with memory and disk caching.
 */
package com.zaltevel.cloudtree.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.zaltevel.cloudtree.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 头像等网络图片的显示,交给 Universal Image Loader(由 MyApplication 初始化)。
 */
public class ImageLoader {
	private DisplayImageOptions options;

	public ImageLoader(Context context) {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_head)
				.showImageForEmptyUri(R.drawable.ic_default_head).showImageOnFail(R.drawable.ic_default_head)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void displayImage(String url, ImageView imageView) {
		// The library must have been initialised before this is called, or displayImage throws.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
