/*
 * Minimal result holding an id alongside status and msg.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;

public class CommentBean implements Serializable {
	
	public int id;
	public int status;
	public String msg;
}
