/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): an observer of the IM events it is registered for. */
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
