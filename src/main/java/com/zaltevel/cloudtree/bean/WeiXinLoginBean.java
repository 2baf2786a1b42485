/*
 * Holds token fields, errcode and errmsg, and profile fields in one class; every field is a String
 * except sex.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;

public class WeiXinLoginBean implements Serializable{
	public String access_token;
	public String expires_in;
	public String refresh_token;
	public String openid;
	public String scope;
	public String unionid;
	public String errcode;
	public String errmsg;
	
	public String nickname; //昵称
	public int sex; //性别
	public String headimgurl; //头像url
}
