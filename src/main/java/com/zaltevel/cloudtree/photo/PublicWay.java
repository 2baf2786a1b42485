package com.zaltevel.cloudtree.photo;

/**
 * 选图设置
 */
public class PublicWay {

	/** 最多可选的图片数（包括已选的），发布动态时设为3 */
	public static int num = 1;
}
