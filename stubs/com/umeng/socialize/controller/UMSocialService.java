// Stand-in for the Umeng share SDK's com.umeng.socialize.controller.UMSocialService: no share
// platform can be reached here. It keeps the content and media set on it; directShare hands the
// listener the platform asked for with the code the platform gives on this device: -101 (not
// authorised) for SINA, since no authorisation can happen, and 40002 (error) for QQ, QZONE, WEIXIN
// and WEIXIN_CIRCLE, whose client apps are not installed. doOauthVerify reports an error likewise.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {
	private SocializeConfig config = new SocializeConfig();
	private SocializeEntity entity = new SocializeEntity();
	private String shareContent;
	private UMediaObject shareMedia;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(UMediaObject shareMedia) {
		this.shareMedia = shareMedia;
	}

	public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, platform == SHARE_MEDIA.SINA ? -101 : 40002, entity);
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		listener.onError(new SocializeException("no authorisation with " + platform + " on this device"), platform);
	}
}
