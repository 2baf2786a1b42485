// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMediaObject: what can be shared.
package com.umeng.socialize.media;

public interface UMediaObject {
}
