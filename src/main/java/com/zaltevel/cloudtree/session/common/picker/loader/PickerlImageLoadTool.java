/*
 * Static helpers over the universal-image-loader singleton: they hand out the loader, build
 * display options around one placeholder drawable, and display a url into an ImageView. Both
 * loader calls go through ImageLoader.getInstance(), so the singleton has to be initialised with a
 * configuration before an image is displayed.
 */
package com.zaltevel.cloudtree.session.common.picker.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片显示工具（universal-image-loader）
 */
public class PickerlImageLoadTool {

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * The drawable shows while loading, for an empty url and when loading fails; images are cached
     * in memory and on disk.
     */
    public static DisplayImageOptions getDisplayImageOptions(int defaultResId) {
        // RGB_565 stores two bytes a pixel instead of four and has no alpha, which halves bitmap
        // memory; considerExifParams makes photos with an EXIF orientation appear upright.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Loading is asynchronous: the placeholder from options shows until the image arrives or
     * fails.
     */
    public static void disPlayImageView(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
