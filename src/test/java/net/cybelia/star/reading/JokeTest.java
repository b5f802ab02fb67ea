/*
 * Exercises the joke list opened through openDiscover, once with the extra_with_image flag and
 * once without. Rows load asynchronously, so each test waits for three items and lays out the list
 * before touching children. A long press offers a copy action that puts the joke on the clipboard,
 * followed by its image address when it has one. A tap opens ReadJokeActivity, whose image opens
 * PreviewImageActivity; without a network the list shows the no-network hint.
 */
package net.cybelia.star.reading;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.DiscoverBaseActivity;
import net.cybelia.star.activity.JokeActivity;
import net.cybelia.star.activity.PreviewImageActivity;
import net.cybelia.star.activity.ReadJokeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JokeTest {

    /**
     * The flag reaches JokeActivity as the extra_with_image extra of the intent that openDiscover
     * starts.
     */
    private JokeActivity open(boolean withImage) {
        Activity from = Robolectric.buildActivity(Activity.class).get();
        Bundle extras = new Bundle();
        extras.putBoolean("extra_with_image", withImage);
        DiscoverBaseActivity.openDiscover(from, "net.cybelia.star.activity.JokeActivity", 0, "笑话", extras);
        return Robolectric.buildActivity(JokeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Long-presses the row and picks "copy"; returns the clipboard text. */
    private static String copy(ListView list, int position) {
        // Calls the listener directly, passing the position as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog.findViewById(R.id.dialogItems);
        // Index 0 of the dialog's items is the copy action; a null view is enough to click it.
        items.performItemClick(null, 0, 0);
        ClipboardManager cm = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void jokesWithImagesListCopyAndOpenReaderAndPreview() {
        JokeActivity activity = open(true);
        ListView list = activity.findViewById(R.id.listData);
        Idle.until(() -> list.getAdapter().getCount() == 3);
        NewsTest.laidOut(list);
        assertEquals("猜猜图里是什么？答案：还是什么都没有。", NewsTest.text(list.getChildAt(0), R.id.textContent));
        // The copied text is the joke, a space, then its image address.
        assertEquals("猜猜图里是什么？答案：还是什么都没有。 http://pictures.stub/joke_2.png", copy(list, 0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        ReadJokeActivity read = Robolectric.buildActivity(ReadJokeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The reader loads the joke into its WebView as HTML.
        assertTrue(shadowOf((WebView) read.findViewById(R.id.webContent)).getLastLoadDataWithBaseURL().data
                .contains("猜猜图里"));
        View image = read.findViewById(R.id.imageJoke);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        Intent preview = shadowOf(read).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the same image address in extra_url.
        assertEquals("http://pictures.stub/joke_2.png", preview.getStringExtra("extra_url"));
    }

    @Test
    public void textJokesOnlyAndTheNetworkHint() {
        ListView list = open(false).findViewById(R.id.listData);
        Idle.until(() -> list.getAdapter().getCount() == 3);
        NewsTest.laidOut(list);
        // A text-only joke copies just its text, with nothing appended.
        assertEquals("我问星座运势今天适合做什么，它说适合早点睡觉。", copy(list, 0));
        // Rows without an image hide the image view.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.imageJoke).getVisibility());

        // With the network cleared, a newly opened list shows the no_network hint.
        NewsTest.network(null);
        JokeActivity offline = open(false);
        TextView hint = offline.findViewById(R.id.textHint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(offline.getString(R.string.no_network), hint.getText().toString());
    }
}
