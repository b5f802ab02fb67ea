/*
 * Checks the image preview's save and share buttons against a local file opened through a file:
 * URI. Saving first requests PreviewImageActivity.PERMISSIONS and writes nothing. Only after the
 * grant result does the download run, ending in the success toast and a copy under
 * NormalUtils.getImageRoot. Sharing adds a fragment whose ShareData carries the image address as
 * both title and text.
 */
package net.cybelia.star.reading;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import java.io.File;
import java.nio.file.Files;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.PreviewImageActivity;
import net.cybelia.star.data.ShareData;
import net.cybelia.star.util.NormalUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewImageTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void saveAsksForStorageThenDownloadsAndShareSendsTheAddress() throws Exception {
        // The source name is upper-case, yet the copy is expected as star.png, so the saved name
        // is lower-cased.
        File source = mFolder.newFile("Star.PNG");
        Files.write(source.toPath(), new byte[] {1, 2, 3});
        String url = source.toURI().toString();
        Activity from = Robolectric.buildActivity(Activity.class).get();
        PreviewImageActivity.open(from, url);
        PreviewImageActivity activity = Robolectric.buildActivity(PreviewImageActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        File saved = new File(NormalUtils.getImageRoot(activity), "star.png");

        activity.findViewById(R.id.btnSave).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PreviewImageActivity.PERMISSIONS, request.requestedPermissions);
        // Before the grant nothing has been written.
        assertFalse(saved.exists());
        // Grants the permissions to the application as well as delivering the result, so a later
        // permission check also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Waits for the success toast before reading the copied bytes.
        Idle.until(() -> activity.getString(R.string.save_image_success).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved.toPath()));

        activity.findViewById(R.id.btnShare).performClick();
        // Runs pending main-thread work so the share fragment is attached.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The share fragment is taken as the first fragment in the manager.
        Fragment share = activity.getSupportFragmentManager().getFragments().get(0);
        ShareData data = share.getArguments().getParcelable("extra_data");
        assertEquals(url, data.getTitle());
        assertEquals(url, data.getText());
    }
}
