/*
 * Adds version and download fields to BaseBean's status and msg.
 */
package com.zaltevel.cloudtree.bean;

public class CheckVersionBean extends BaseBean{
	
	public String version;
	public String name;
	public String download_url;
	public String published;
	public String remark;
	public int release;
}
