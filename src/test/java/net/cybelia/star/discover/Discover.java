package net.cybelia.star.discover;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.data.DiscoverData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: opens an item of MainActivity's Discover tab as a user taps it, and follows the
 * activities that the screens start.
 */
final class Discover {

    private Discover() {
    }

    static <T extends Activity> T open(Class<T> clz) {
        // a sign is chosen, so MainActivity does not ask for one first
        Configuration config = Configuration.getInstance(RuntimeEnvironment.getApplication());
        if (config.getConstellationId() < 0) {
            config.setConstellationId(0);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnDiscover).performClick();
        GridView grid = main.findViewById(R.id.gridDiscover);
        Idle.until(() -> grid.getAdapter() != null);
        for (int i = 0; i < grid.getCount(); i++) {
            DiscoverData data = (DiscoverData) grid.getItemAtPosition(i);
            if (data != null && clz.getName().equals(data.getValue())) {
                grid.performItemClick(null, i, i);
            }
        }
        return next(main, clz);
    }

    /** Builds the activity of class clz that from started last. */
    static <T extends Activity> T next(Activity from, Class<T> clz) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !clz.getName().equals(intent.getComponent().getClassName()));
        if (intent == null) {
            throw new AssertionError(clz.getSimpleName() + " not started");
        }
        return Robolectric.buildActivity(clz, intent).setup().get();
    }

    /** Waits until the screen's web page holds text, and returns the page. */
    static String page(Activity activity, String text) {
        WebView web = activity.findViewById(R.id.webContent);
        Idle.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text));
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The texts the view and its children show, each followed by "|". */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
