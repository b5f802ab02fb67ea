package net.cybelia.star.util;

import android.content.Context;
import android.util.Log;

/**
 * Analytics facade. The app has no analytics service here, so events are only logged.
 */
public class MobileClickAgent {

    private static final String TAG = "MobileClickAgent";

    public static void onEvent(Context context, String eventId, String value) {

        Log.i(TAG, "event " + eventId + ": " + value);
    }

    public static void onResume(Context context) {

        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {

        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }
}
