/*
 * Serializable holder of status and msg plus mood_id, open_type, title, content, pic and bg_pic.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;

public class CheckInBean implements Serializable {

	public String content;
	public int status;
	public String msg;
	public String title;
	public String mood_id;
	public String open_type;
	public String pic;
	public String bg_pic;
}
