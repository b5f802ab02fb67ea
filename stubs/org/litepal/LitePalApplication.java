/*
 * Stand-in for LitePal's org.litepal.LitePalApplication (LitePal is served by no registry): the
 * application the manifest names. It keeps the application context for DataSupport and for the
 * app's own classes that are handed no Context.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    /** The running application, set in onCreate. */
    public static Context getContext() {
        return sContext;
    }
}
