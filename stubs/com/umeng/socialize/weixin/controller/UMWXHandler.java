// Stand-in for the Umeng share SDK's com.umeng.socialize.weixin.controller.UMWXHandler: registers
// WeChat (or, with setToCircle, WeChat Moments) with the share service; the stand-in service needs
// no registration.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
	}

	public void addToSocialSDK() {
	}
}
