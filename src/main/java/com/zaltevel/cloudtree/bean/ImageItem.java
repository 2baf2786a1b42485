/*
 * Lazily decodes a downsampled bitmap from imagePath and caches it; setBitmap can replace it.
 */
package com.zaltevel.cloudtree.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 选中的一张图片：文件路径，以及按需从文件解码出的缩略图
 */
public class ImageItem {

	private static final int MAX_SIDE = 800;

	public String imagePath;
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		if (bitmap == null && imagePath != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			int sample = 1;
			// Doubles the sample while one more halving would still leave a side of 800 or more. A
			// 3000x2000 photo gets sample 2 and decodes to about 1500x1000.
			while (options.outWidth / (sample * 2) >= MAX_SIDE || options.outHeight / (sample * 2) >= MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
