// Stand-in for the Umeng share SDK's com.umeng.socialize.sso.UMQQSsoHandler: registers a QQ platform with the
// share service; the stand-in service needs no registration.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void addToSocialSDK() {
	}
}
