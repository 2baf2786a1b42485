/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.auth.AuthServiceObserver): tells the registered observers each change of the online status. */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

public class AuthServiceObserver {
    private final List<Observer<StatusCode>> observers = new ArrayList<Observer<StatusCode>>();

    /** register true adds the observer, false removes it. */
    public synchronized void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    /** Called by AuthService when the status changes. */
    public void onStatus(StatusCode code) {
        List<Observer<StatusCode>> copy;
        synchronized (this) {
            copy = new ArrayList<Observer<StatusCode>>(observers);
        }
        for (Observer<StatusCode> observer : copy) {
            observer.onEvent(code);
        }
    }
}
