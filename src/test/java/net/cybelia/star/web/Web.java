package net.cybelia.star.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.cybelia.star.activity.DiscoverBaseActivity;

import org.robolectric.Robolectric;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the stand-in web server, and screens opened the way the app opens them. */
final class Web {

    private Web() {
    }

    /** Starts the stand-in and points the JVM's HTTP proxy at it. */
    static void start() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(webstub.WebStub.start()));
    }

    /** Points the proxy at a closed port, so every request fails. */
    static void fail() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }

    /** Opens a Discover screen by its class name, as the Discover grid does. */
    static <T extends Activity> T open(Class<T> clz, String title) {
        Activity home = Robolectric.setupActivity(Activity.class);
        DiscoverBaseActivity.openDiscover(home, clz.getName(), 0, title, new Bundle());
        return next(home, clz);
    }

    /** Creates the activity that {@code from} started, with the intent the app built. */
    static <T extends Activity> T next(Activity from, Class<T> clz) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(clz.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clz, intent).setup().get();
    }
}
