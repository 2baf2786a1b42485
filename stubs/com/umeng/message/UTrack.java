// Stand-in for the Umeng push SDK's com.umeng.message.UTrack: message statistics go to the push
// service, which is not reachable here, so they are dropped.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static UTrack instance = new UTrack();

	public static UTrack getInstance(Context context) {
		return instance;
	}

	public void trackMsgClick(UMessage msg, boolean isCustom) {
	}
}
