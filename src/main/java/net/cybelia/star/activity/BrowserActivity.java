/*
 * Hosts a WebView that shows either a remote page or an asset page, configured entirely by intent
 * extras that the static open methods write and onCreate reads back. onCreate wires the web
 * clients and decides whether the title bar and menu button are visible. It applies a stored text
 * zoom, then loads the URL directly, runs TranslateDataTask to read and translate an asset first,
 * or inflates the offline error layout. The two web clients keep the progress bar and title in
 * step with loading, and load errors swap the WebView for the error layout, whose retry button
 * reloads. The popup menu offers sharing and text size, each only when its extras allow it.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.PopupMenu;
import net.cybelia.star.data.ShareData;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.TranslateUtils;

public class BrowserActivity extends BaseWebActivity implements View.OnClickListener, View.OnLongClickListener {
    private RelativeLayout mGroupTitle;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private ImageButton mBtnRight;
    private ProgressBar mProgressbar;
    private ViewStub mOnlineErrorPage;
    private WebView mWebContent;
    private View mProgress;
    private PopupMenu mPopupMenu;
    private String mUrl;
    private String mTitle;
    private String mMessage;
    private int mImageId;
    /**
     * Becomes true once the error stub has been inflated, and it guards later inflation because a
     * ViewStub can be inflated only once.
     */
    private boolean mIsErrorPage;
    /**
     * When true, a non-empty page title replaces mTitle in the header. It defaults to true when
     * the extra is absent.
     */
    private boolean mDisplayWebTitle = true;
    private boolean mDisplayAds = false;
    private boolean mTranslate = false;
    /**
     * Loaded only when mContentSize is true. mCallback is reached only through menu item 2, which
     * is added under the same flag, so the array is set whenever the callback reads it.
     */
    private int[] mContentTextSizeValues;
    private boolean mContentSize = false;
    private boolean mShare = false;
    private String mImage;

    private AdapterView.OnItemClickListener mPopupMenuClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // These ids match those passed to addItem in initMenu: 0 shares and 2 opens the text
            // size dialog. Any other id only dismisses the menu.
            if (0L == id) {
                share(mImageId);
            } else if (2L == id) {
                displayContentTextSizeOptionsDialog(mCallback);
            }
            mPopupMenu.dismiss();
        }

    };

    /**
     * Runs after the text size dialog has stored a choice. It rereads the stored index and applies
     * the matching zoom percent, so the stored index must stay within the array's length.
     */
    private BaseActivity.Callback mCallback = new BaseActivity.Callback() {
        @Override
        public void callback() {
            int index = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser);

        mProgress = findViewById(R.id.progress);
        mGroupTitle = (RelativeLayout) findViewById(R.id.groupTitle);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mOnlineErrorPage = (ViewStub) findViewById(R.id.onlineError);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);

        mWebContent = (WebView) findViewById(R.id.webContent);
        mWebContent.setWebChromeClient(mWebChromeClient);
        mWebContent.setWebViewClient(mWebViewClient);
        mWebContent.getSettings().setJavaScriptEnabled(true);
        mWebContent.getSettings().setDomStorageEnabled(true);
        mWebContent.setDownloadListener(new MyDownLoadListener());
        mWebContent.setOnKeyListener(mOnKeyListener); // webview can go back
        mWebContent.setOnLongClickListener(this);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_menu);

        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("extra_url");
            mImageId = intent.getIntExtra("extra_image_id", 0);
            boolean displayTitle = intent.getBooleanExtra("extra_display_title", false);
            boolean displayAds = intent.getBooleanExtra("extra_display_ads", false);
            boolean translate = intent.getBooleanExtra("extra_translate", false);
            mDisplayWebTitle = intent.getBooleanExtra("extra_display_web_title", true);
            mTitle = intent.getStringExtra("extra_title");
            mMessage = intent.getStringExtra("extra_message");
            mImage = intent.getStringExtra("extra_image");

            mContentSize = intent.getBooleanExtra("extra_content_size", false);
            mDisplayAds = displayAds;
            mTranslate = translate;

            // Sharing is offered only when both title and message are non-empty. If either is
            // missing, the share item is left out.
            if (!TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mMessage)) {
                mShare = true;
            } else {
                mShare = false;
            }
            // The right button and its menu exist only if at least one item would be added.
            // Otherwise mPopupMenu stays null and onClick ignores the button.
            if (mShare || mContentSize) {
                mBtnRight.setVisibility(View.VISIBLE);
                initMenu();
            } else {
                mBtnRight.setVisibility(View.GONE);
            }
            if (displayTitle) {
                mGroupTitle.setVisibility(View.VISIBLE);
            } else {
                mGroupTitle.setVisibility(View.GONE);
            }
            if (mContentSize) {
                // The stored index selects a zoom percent from the resource array, for example
                // index 1 picks the array's second value.
                mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
                int index = mConfig.getContentTextSizeIndex();
                mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
            }
            boolean isNetworkConnected = NetworkUtils.isConnected(getBaseContext());
            boolean isAsset = isAsset(mUrl);
            // When there is no network and the URL is not an asset, the URL is still handed to the
            // WebView and the error layout is inflated at once. Otherwise loading proceeds and the
            // header shows the loading text until a title arrives.
            if (!isNetworkConnected && !isAsset) {
                mWebContent.loadUrl(mUrl);
                initErrorPage();
            } else {
                if (mUrl != null) {
                    // The translation path reads mUrl as an asset path instead of loading it as a
                    // URL.
                    if (mTranslate) {
                        translateData();
                    } else {
                        mWebContent.loadUrl(mUrl);
                    }
                }
                mTextTitle.setText(R.string.loading_page);
            }
        }
        mBtnBack.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);

        if (mDisplayAds) {
            loadBannerAD2();
        }
    }

    public void onPause() {
        super.onPause();
        // Forwarding the pause lets the WebView suspend its own processing while the activity is
        // in the background. onResume undoes this.
        mWebContent.onPause();
    }

    public void onResume() {
        super.onResume();
        mWebContent.onResume();
    }

    private void initMenu() {
        mPopupMenu = new PopupMenu(this);
        if (mShare) {
            mPopupMenu.addItem(0L, R.drawable.ic_menu_share, R.string.share_label);
        }
        if (mContentSize) {
            mPopupMenu.addItem(2L, R.drawable.ic_menu_text_size, R.string.content_text_size);
        }
        mPopupMenu.setOnItemClickListener(mPopupMenuClickListener);
    }

    private void translateData() {
        TranslateDataTask task = new TranslateDataTask();
        task.execute();
    }

    private class TranslateDataTask extends AbstractAsyncTask<Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Runs off the main thread. A null or empty asset text skips translation and is returned
         * unchanged.
         */
        protected String doInBackground(Void... params) {
            String text = readAsset(mUrl);
            if (!TextUtils.isEmpty(text)) {
                text = TranslateUtils.translate(getBaseContext(), text);
            }
            return text;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            // The result is passed to loadWeb even when empty, and the progress view is hidden
            // first either way.
            loadWeb(mWebContent, result);
        }

    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true in every case means the WebView never navigates on its own. http and
            // https links are loaded in this view, while any other scheme is handed to
            // openBrowser. A null URL is consumed and ignored.
            if (url != null) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                } else {
                    openBrowser(url);
                }
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Only when the page URL contains a specific host string, requests matching two ad
            // patterns are answered with a blank PNG from assets. If opening the asset fails, the
            // request falls through to default handling.
            if (mUrl.contains("pgyer.com")) {
                if (!TextUtils.isEmpty(url) && (url.contains("googleads.g.doubleclick.net") || url.contains("adAdsense.js"))) {
                    try {
                        WebResourceResponse response = new WebResourceResponse("image/png", "utf-8", getAssets().open("blank_picture.png"));
                        return response;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Inflates the error layout only on the first error, then shows it on every error.
            if (!mIsErrorPage) {
                initErrorPage();
            }
            showErrorPage();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressbar.setVisibility(View.VISIBLE);
            mTextTitle.setText(R.string.loading_page);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressbar.setVisibility(View.GONE);
            // With mDisplayWebTitle on and a non-empty page title, that title is used. Otherwise
            // the title from the extras is used. Both the activity title and the header text are
            // set.
            if (mDisplayWebTitle) {
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                    mTextTitle.setText(title);
                } else {
                    setTitle(mTitle);
                    mTextTitle.setText(mTitle);
                }
            } else {
                setTitle(mTitle);
                mTextTitle.setText(mTitle);
            }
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
            // WebView progress runs 0 to 100 while the activity window progress runs 0 to 10000,
            // so for example 45 becomes 4500.
            setProgress(newProgress * 100);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles are ignored here, so the header keeps its previous text until
            // onPageFinished applies the fallback.
            if (mDisplayWebTitle && !TextUtils.isEmpty(title)) {
                setTitle(title);
                mTextTitle.setText(title);
            }
        }
    };

    protected void showErrorPage() {
        // Callers inflate the stub through initErrorPage first. After inflation, a ViewStub
        // forwards visibility changes to the layout it inflated.
        mOnlineErrorPage.setVisibility(View.VISIBLE);
        if (mWebContent != null) {
            mWebContent.setVisibility(View.GONE);
        }
        mProgressbar.setVisibility(View.GONE);
    }

    protected void hideErrorPage() {
        mOnlineErrorPage.setVisibility(View.GONE);
        if (mWebContent != null) {
            mWebContent.setVisibility(View.VISIBLE);
        }
        // The progress bar is shown again because reset starts a reload right after this.
        mProgressbar.setVisibility(View.VISIBLE);
    }

    private void initErrorPage() {
        if (mOnlineErrorPage != null) {
            // The retry and back buttons exist only after inflation, so they are looked up
            // afterwards through the activity.
            mOnlineErrorPage.inflate();
            Button refreshButton = (Button) findViewById(R.id.btnRetry);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset();
                }
            });
            Button backButton = (Button) findViewById(R.id.btnBackTo);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mIsErrorPage = true;
        }
    }

    private void reset() {
        // Clears what is drawn, reloads the current page and brings the WebView back in place of
        // the error layout.
        mWebContent.clearView();
        mWebContent.reload();
        hideErrorPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebContent != null) {
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            mWebContent.destroy();
            // Nulling the field lets the null checks in showErrorPage and hideErrorPage skip the
            // destroyed view.
            mWebContent = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnRight && mPopupMenu != null) {
            mPopupMenu.showAsDropDown(mBtnRight);
        }
    }

    /**
     * WebView中的图片长按操作
     */
    @Override
    public boolean onLongClick(View v) {
        if (mWebContent == v) {
            // The return value tells the framework whether the long press was consumed.
            return displayWebImageMenu(mWebContent);
        }
        return false;
    }

    private void share(int imageId) {
        String title = mTitle;
        String message = mMessage;
        String url = mUrl;

        String imageUrl = mImage;
        if (TextUtils.isEmpty(imageUrl)) {
            // Falls back to a fixed icon URL when no image extra was given.
            imageUrl = "http://images.example/horoscope_icon_20190826.png";
        }

        // imageId comes from the menu handler, which passes mImageId.
        ShareData data = new ShareData(title, message, imageId, null, imageUrl, url, 2);

        share(data);
    }

    private class MyDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The WebView does not download itself: the URL goes to openBrowser and this activity
            // closes.
            openBrowser(url);
            finish();
        }

    }

    public static void open(Context context, String title, String message, int imageId, String image, String url, boolean displayTitle, boolean displayWebTitle,
            boolean displayAds, boolean translate, boolean contentSize) {
        Intent intent = createIntent(context, title, message, imageId, image, url, displayTitle, displayWebTitle, displayAds, translate, contentSize);
        // Any exception from startActivity is printed and swallowed, so callers never see a launch
        // failure.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void open(Context context, String title, String message, int imageId, String image, String url, boolean displayTitle, boolean displayAds,
            boolean translate, boolean contentSize) {
        // This shorter overload always turns on web title display.
        open(context, title, message, imageId, image, url, displayTitle, true, displayAds, translate, contentSize);
    }

    private static Intent createIntent(Context context, String title, String message, int imageId, String image, String url, boolean displayTitle, boolean displayWebTitle,
            boolean displayAds, boolean translate, boolean contentSize) {
        Intent intent = new Intent(context, BrowserActivity.class);

        // These keys must match the ones read in onCreate. A mismatch silently yields the default
        // values there.
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_message", message);
        intent.putExtra("extra_image_id", imageId);
        intent.putExtra("extra_image", image);
        intent.putExtra("extra_display_title", displayTitle);
        intent.putExtra("extra_display_web_title", displayWebTitle);
        intent.putExtra("extra_display_ads", displayAds);
        intent.putExtra("extra_translate", translate);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_content_size", contentSize);

        return intent;
    }

    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only the key-down of back is handled. When history exists, the WebView steps back
            // and the key is consumed. Otherwise false lets the activity's normal back handling
            // close it.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebContent.canGoBack()) {
                        mWebContent.goBack();// 返回前一个页面
                        return true;
                    }
                    break;
                }
            }
            return false;
        }

    };

}
