// Stand-in for the Baidu location SDK (a device service): the client starts and stops, but this
// machine has no location source, so it never reports a fix and keeps no listeners or options.
package com.baidu.location;

import android.content.Context;

public class LocationClient {

    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    /** Asks for a fix; there is none to report. */
    public void requestLocation() {
    }
}
