package com.zaltevel.cloudtree.session.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltevel.cloudtree.session.main.NimUIKit;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * 图片加载：取内存缓存中的头像
 */
public class ImageLoaderKit {

    /**
     * The bitmap of url already in the memory cache, at the size of the two dimension resources if
     * there is one that size, else at any size; null when not cached (nothing is downloaded).
     */
    public static Bitmap getBitmapFromCache(String url, int dimenX, int dimenY) {
        if (TextUtils.isEmpty(url) || !ImageLoader.getInstance().isInited()) {
            return null;
        }
        Context context = NimUIKit.getContext();
        ImageSize size = new ImageSize(context.getResources().getDimensionPixelSize(dimenX),
                context.getResources().getDimensionPixelSize(dimenY));
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(MemoryCacheUtils.generateKey(url, size));
        if (bitmap == null) {
            List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                    ImageLoader.getInstance().getMemoryCache());
            bitmap = bitmaps.isEmpty() ? null : bitmaps.get(0);
        }
        return bitmap;
    }
}
