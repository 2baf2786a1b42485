/*
 * App ids and keys that ShareUtil passes when it registers the WeChat and QQ share handlers.
 */
package com.zaltevel.cloudtree.share;

public class CONSTANT
{
	public static final String WX_APP_ID		= "YOUR_WX_APP_ID";
	public static final String WX_APP_SECERT	= "YOUR_WX_APP_SECRET";

	public static final String QQ_APP_ID		= "YOUR_QQ_APP_ID";
	public static final String QQ_APP_KEY		= "YOUR_QQ_APP_KEY";

}
