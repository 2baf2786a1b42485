package com.zaltevel.cloudtree.photo;

import com.zaltevel.cloudtree.bean.ImageItem;

import java.util.ArrayList;

/**
 * 选中的图片
 * The pictures chosen by the camera, AlbumActivity and GalleryActivity, shared with the screens
 * that publish them (posts, help requests, avatar).
 */
public class Bimp {

	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
