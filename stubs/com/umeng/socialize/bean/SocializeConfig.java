// Stand-in for the Umeng share SDK's com.umeng.socialize.bean.SocializeConfig: the share service's
// settings; this stand-in shows no toasts of its own, so closing them changes nothing.
package com.umeng.socialize.bean;

public class SocializeConfig {

	public void closeToast() {
	}
}
