/*
 * Holds a static push agent and the alias type constant.
 */
package com.zaltevel.cloudtree.push;

import com.umeng.message.PushAgent;

public class PushApi {
	private static PushAgent mPushAgent;
	public static String ALIAS_CLIENT_ID = "client_id";
}
