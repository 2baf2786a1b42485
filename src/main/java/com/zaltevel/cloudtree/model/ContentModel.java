/*
 * Holds one menu entry: a drawable resource id and its label.
 */
package com.zaltevel.cloudtree.model;

/**
 * 侧边栏/我的页面菜单项:图标资源与文字。
 */
public class ContentModel {
	private int imageView;
	private String text;

	public ContentModel(int imageView, String text) {
		this.imageView = imageView;
		this.text = text;
	}

	public int getImageView() {
		return imageView;
	}

	public String getText() {
		return text;
	}
}
