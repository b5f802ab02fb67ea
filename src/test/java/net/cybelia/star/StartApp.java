package net.cybelia.star;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import webstub.WebStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README: mvn test-compile exec:exec@start): runs the app as Android would, under
 * Robolectric. It resolves the launcher activity from the manifest, creates it, lets its handlers
 * and timers run, answers what a user must answer (agrees to a dialog's second button, grants the
 * permissions asked, closes a picker), follows each activity it starts, and writes a PNG of each
 * screen to target/screens/ while printing the texts it shows. Not a test: surefire leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final File SCREENS = new File("target/screens");
    private int mShot;

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The web services the app calls are answered by the stand-in in stubs/ on this machine.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(WebStub.start()));
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        SCREENS.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        Class<?> next = Class.forName(launcher.activityInfo.name);
        while (next != null) {
            Activity activity = Robolectric.buildActivity(next.asSubclass(Activity.class), intent).setup().get();
            intent = run(activity);
            next = intent == null ? null : Class.forName(intent.getComponent().getClassName());
        }
    }

    /** Lets the activity run for up to a minute of its time; returns the next activity's intent. */
    private Intent run(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest answered = null;
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        for (int second = 0; second < 60; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                show(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
                View agree = dialog.findViewById(R.id.button2);
                if (agree != null && agree.isShown()) {
                    agree.performClick();
                } else {
                    dialog.cancel();
                }
                continue;
            }
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered && !activity.isFinishing()) {
                answered = request;
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                continue;
            }
            Intent started = shadow.getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                return started;
            }
        }
        if (activity.findViewById(R.id.groupTabs) != null) {
            for (int tab : new int[] {R.id.btnConstellation, R.id.btnNews, R.id.btnDiscover, R.id.btnMy}) {
                activity.findViewById(tab).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                show(activity.getResources().getResourceEntryName(tab), activity.getWindow().getDecorView());
            }
        }
        return null;
    }

    private void show(String name, View root) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(SCREENS, String.format("%02d-%s.png", ++mShot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // after drawing, which finishes a pager's scroll
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[" + name + "]" + texts);
    }

    private void collect(View view, StringBuilder texts) {
        // only what is on the screen (not the pager's pages beside it)
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
