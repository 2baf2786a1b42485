/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the pending result of an IM request.
 * The in-memory stand-in answers every request at once, so the callback runs as soon as it is set.
 */
package com.netease.nimlib.sdk;

public class InvocationFuture<T> {
    public static final int CODE_SUCCESS = 200;
    /** Wrong account or token. */
    public static final int CODE_BAD_LOGIN = 302;
    /** The request needs a logged-in account. */
    public static final int CODE_NOT_LOGGED_IN = 403;
    public static final int CODE_EXCEPTION = 1000;

    private final int code;
    private final T result;

    public InvocationFuture(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public void setCallback(RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        if (code == CODE_SUCCESS) {
            callback.onSuccess(result);
        } else {
            callback.onFailed(code);
        }
    }
}
