/*
 * Stand-in for the Bmob SDK's Bmob class: the server time is this machine's clock.
 */
package cn.bmob.v3;

import cn.bmob.v3.listener.QueryListener;

public class Bmob {

    /** The listener gets the time in seconds. */
    public static void getServerTime(final QueryListener<Long> listener) {
        final long seconds = System.currentTimeMillis() / 1000;
        Store.post(() -> listener.done(seconds, null));
    }
}
