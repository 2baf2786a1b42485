// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMImage: an image to share, by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
	private String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
