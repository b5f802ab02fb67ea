/*
 * Shows one Joke passed in as a Serializable extra. Its content is loaded into a WebView, and an
 * optional image is shown as an animated GIF or a static picture. The WebView's text zoom comes
 * from the configured index into content_text_size_values. The popup menu offers share (id 0) and
 * text size (id 2), and the text size choice reapplies the zoom through mCallback. A background
 * task records a read event when event recording is enabled. A long press on the image opens the
 * image options for the joke's image.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import net.cybelia.star.R;
import net.cybelia.star.app.PopupMenu;
import net.cybelia.star.bmob.Joke;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.MobileClickAgent;
import net.cybelia.star.util.NormalUtils;

public class ReadJokeActivity extends BaseWebActivity implements View.OnClickListener, View.OnLongClickListener {
    private ImageButton mBtnBack;
    private ImageButton mBtnRight;
    private WebView mWebContent;
    private ProgressBar mProgressbar;
    private PopupMenu mPopupMenu;

    private TextView mTextTitle;

    private ImageView mImageJoke;
    private TextView mTextTime;

    private Joke mData;

    private int[] mContentTextSizeValues;

    /**
     * Ids are those given in initMenu; any other id does nothing, and the menu is dismissed in
     * every case.
     */
    private AdapterView.OnItemClickListener mPopupMenuClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (0L == id) {
                if (mData != null) {
                    shareJoke(mData);
                }
            } else if (2L == id) {
                displayContentTextSizeOptionsDialog(mCallback);
            }

            mPopupMenu.dismiss();
        }
    };

    /**
     * Runs after a text size option is chosen; the saved index must stay within the array loaded
     * in onCreate.
     */
    private BaseActivity.Callback mCallback = new BaseActivity.Callback() {

        @Override
        public void callback() {
            int index = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
        }
    };
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onCloseWindow(WebView window) {
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            super.onCloseWindow(window);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mProgressbar.setProgress(newProgress);

            // WebView progress runs from 0 to 100, but the Activity's window progress runs from 0
            // to 10000. Multiplying scales it, so 45 becomes 4500.
            setProgress(newProgress * 100);

            if (newProgress == 100) {
                mProgressbar.setVisibility(View.GONE);
            } else {
                mProgressbar.setVisibility(View.VISIBLE);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_read_joke);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mWebContent.setWebChromeClient(mWebChromeClient);

        mWebContent.getSettings().setDomStorageEnabled(true);
        mWebContent.setBackgroundColor(getResources().getColor(R.color.window_background));

        mImageJoke = (ImageView) findViewById(R.id.imageJoke);
        mTextTime = (TextView) findViewById(R.id.textTime);

        mBtnRight.setImageResource(R.drawable.ic_actionbar_menu);

        mTextTitle.setText(R.string.details_label);
        mBtnRight.setVisibility(View.VISIBLE);

        // The values must be loaded before the zoom is first applied here and before mCallback can
        // run.
        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);

        int index = mConfig.getContentTextSizeIndex();
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

        mImageJoke.setOnLongClickListener(this);
        initMenu();

        Intent intent = getIntent();
        if (intent != null) {
            mData = (Joke) intent.getSerializableExtra("extra_data");
            if (mData != null) {
                final String content = mData.getContent();
                String image = mData.getImage();

                String updatedAt = getString(R.string.updated_at_format, mData.getUpdatedAt());

                boolean withImage = mData.getWithImage();
                loadWeb(mWebContent, content);

                if (withImage) {
                    // When images are not to be displayed, image is cleared, so the static branch
                    // below runs with a null URL and the preview click receives null too.
                    boolean isDisplay = NormalUtils.displayImage(getBaseContext());
                    if (!isDisplay) {
                        image = null;
                    }
                    
                    // The extension is lower-cased before the check, so both .GIF and .gif take
                    // the animated path.
                    if (!TextUtils.isEmpty(image)
                     && image.toLowerCase(Locale.CHINESE).endsWith(".gif")) {
                        GlideDisplayUtils.displayAsGif(getBaseContext(), mImageJoke, image,
                                R.drawable.ic_big_default, R.drawable.ic_big_loading);
                    } else {
                        GlideDisplayUtils.display(getBaseContext(), mImageJoke, image,
                                R.drawable.ic_big_default, R.drawable.ic_big_loading);
                    }

                    mImageJoke.setVisibility(View.VISIBLE);

                    // image may have been reassigned above, so a final copy is needed for the
                    // anonymous listener to capture.
                    final String finalImageUrl = image;

                    mImageJoke.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PreviewImageActivity.open(ReadJokeActivity.this, finalImageUrl);
                        }
                    });
                } else {
                    mImageJoke.setVisibility(View.GONE);
                }

                mTextTime.setText(updatedAt);
                loadNativeAD();
                saveStatus();
            } else {
                // Without a joke, the page shows the no_data text, and the image and time stay as
                // laid out.
                loadWeb(mWebContent, getString(R.string.no_data));
            }
        }

        mBtnBack.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
    }

    private void saveStatus() {
        new SaveStatusTask().execute();
    }

    /**
     * Runs off the UI thread and returns no result. An empty channel is reported as unknown, and
     * nothing is sent unless Constants.RECORD_UMENG_EVENT is set.
     */
    private class SaveStatusTask extends AbstractAsyncTask<Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String channel = NormalUtils.getChannel(getBaseContext());
            if (TextUtils.isEmpty(channel)) {
                channel = "unknown";
            }

            if (Constants.RECORD_UMENG_EVENT) {
                MobileClickAgent.onEvent(getBaseContext(), "joke_read",
                        channel);
            }

            return null;
        }
    }

    private void initMenu() {
        mPopupMenu = new PopupMenu(this);

        mPopupMenu.addItem(0L, R.drawable.ic_menu_share,
                R.string.share_label);

        mPopupMenu.addItem(2L,
                R.drawable.ic_menu_text_size, R.string.content_text_size);

        mPopupMenu.setOnItemClickListener(mPopupMenuClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is cleared, destroyed and nulled once; the null check keeps a later call
        // from touching a destroyed view.
        if (mWebContent != null) {
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            mWebContent.destroy();
            mWebContent = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnRight) {
            if (mPopupMenu != null) {
                mPopupMenu.showAsDropDown(mBtnRight);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press; with no joke data it returns false and leaves
        // the event unhandled.
        if (mImageJoke == v) {
            if (mData != null) {
                displayImageOptionsDialog(mData.getImage());
                return true;
            }
        }

        return false;
    }

    /**
     * The joke is read back with getSerializableExtra in onCreate. A failure to start the activity
     * is printed and otherwise ignored, so callers see no error.
     */
    public static void open(Context context, Joke data) {
        Intent intent = new Intent(context, ReadJokeActivity.class);
        intent.putExtra("extra_data", data);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
