// One-class stand-in for the com.ypy.eventbus EventBus: hands on to the served EventBus 2
// (de.greenrobot.event), which calls the subscribers' onEventMainThread methods.
package com.ypy.eventbus;

import android.content.Context;

import org.litepal.LitePalApplication;

public class EventBus {

    private static EventBus sDefault;

    private final Context mContext;
    private final de.greenrobot.event.EventBus mBus = new de.greenrobot.event.EventBus();

    private EventBus(Context context) {
        mContext = context;
    }

    /** One bus per application: a new application (a new test) starts with no subscribers. */
    public static synchronized EventBus getDefault() {
        Context context = LitePalApplication.getContext();
        if (sDefault == null || sDefault.mContext != context) {
            sDefault = new EventBus(context);
        }
        return sDefault;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void post(Object event) {
        mBus.post(event);
    }
}
