/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the online status of the IM account. */
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN,
    LOGINED
}
