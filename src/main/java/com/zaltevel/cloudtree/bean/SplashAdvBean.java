/*
 * Holds status, msg and a list of AdvImgs, each a pic and url pair; AdvImgs is inner, so it needs
 * an enclosing instance.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

public class SplashAdvBean implements Serializable {
	
	public int status;
	public String msg;
	public List<AdvImgs> list;
	
	public class AdvImgs implements Serializable{
		public String pic;
		public String url;
	}

}
