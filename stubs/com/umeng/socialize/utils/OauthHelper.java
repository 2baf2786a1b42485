// Stand-in for the Umeng share SDK's com.umeng.socialize.utils.OauthHelper: no platform
// authorisation can happen here, so none is ever held.
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {

	public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		return false;
	}
}
