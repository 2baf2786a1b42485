// Stand-in for the Umeng push SDK's com.umeng.message.UmengRegistrar: the device's registration id,
// which PushAgent.enable() makes; empty before that.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return PushAgent.getInstance(context).preferences().getString(PushAgent.KEY_REGISTRATION_ID, "");
	}
}
