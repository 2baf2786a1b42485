/*
 * Holds status and msg alongside the yx_accid and yx_token strings.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;

public class YxAccidBean implements Serializable{
	public int status;
	public String msg;
	public String yx_accid;
	public String yx_token;
}
