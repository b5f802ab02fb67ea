/*
 * Shows one psychological test: its title, update time, category, thumbnail, and the question and
 * result HTML in two WebViews, with a popup menu for sharing, favoriting, text size and error
 * reports. Data arrives either as a serialized object in the launching intent or, for ACTION_VIEW
 * links, is fetched from Bmob by objectId; both paths end in displayData. displayData fills the
 * views and starts a background task that writes a local LitePal read record and syncs the
 * favorites menu item. Toggling a favorite runs a second background task that inserts or deletes
 * the local favorites row and then flips the menu item. Posted comments are saved to Bmob and
 * announced through a permission-restricted broadcast.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;

import net.cybelia.star.R;
import net.cybelia.star.app.PopupMenu;
import net.cybelia.star.bmob.PsychologicalComment;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.bmob.User;
import net.cybelia.star.bmob.wrap.PsychologicalCommentWrap;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.data.ShareData;
import net.cybelia.star.fragment.PsychologicalTestCommentFragment;
import net.cybelia.star.litepal.PsychologicalTestFavorites;
import net.cybelia.star.litepal.PsychologicalTestReadRecord;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.MobileClickAgent;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

import org.litepal.crud.DataSupport;

public class ReadPsychologicalTestActivity extends BaseWebActivity implements View.OnClickListener,
        View.OnLongClickListener {
    /** 正文页面是否返回到首页 */
    private boolean mToMain = false;
    /** 是否显示评论模块 */
    private boolean mDisplayCommentModule = false;
    /** 是否显示打赏模块 */
    private boolean mDisplayRewardModule = false;
    /** 激励打赏广告 */
    private boolean mRewardOfAD = true;
    /** 当前所在省份 */
    private String mProvince;
    /** 当前所在城市 */
    private String mCity;
    /** 是否显示评论 */
    private boolean mDisplayComments = true;
    /** 内容文本尺寸 */
    private int[] mContentTextSizeValues;

    private View mProgress;
    private View mGroupContent;
    private View mGroupAddComment;
    private View mGroupComment;
    private ProgressBar mProgressbar;
    private TextView mTextEmpty;
    private TextView mTextTitle;
    private TextView mTextNewsTime;
    private TextView mTextNewsCategory;
    private ImageButton mBtnBack;
    private TextView mTextNewsTitle;
    private LinearLayout mGroupNews;
    private WebView mWebContent;
    private WebView mWebResult;
    private ImageView mImageThumbnail;
    private EditText mEditComment;
    private Button mBtnSend;
    private TextView mBtnMoreComments;
    private ImageButton mBtnRight;
    private ImageButton mBtnRight2;
    private PopupMenu mPopupMenu;
    /**
     * Kept as a field so both background tasks can swap its icon and title between the favorite
     * and unfavorite states.
     */
    private PopupMenu.PopupMenuItem mFavoritesItem;
    private TextView mBtnReward;
    /**
     * The test being shown; null until the intent extra or the Bmob query supplies it. share,
     * reward and the background tasks read it without a null check.
     */
    private PsychologicalTest mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_psychological_test);

        mProvince = mConfig.getProvince();
        mCity = mConfig.getCity();

        // Remote switch that defaults to true; when false, the comment toolbar button is hidden
        // and displayData skips the comment fragment.
        mDisplayComments = NormalUtils.getConfigParams("display_comments", true);

        mProgress = findViewById(R.id.progress);
        mGroupContent = findViewById(R.id.groupContent);
        mGroupAddComment = findViewById(R.id.groupAddComment);
        mGroupComment = findViewById(R.id.groupComment);
        mProgressbar = findViewById(R.id.progressbar);
        mProgressbar.setVisibility(ProgressBar.VISIBLE);
        mTextEmpty = findViewById(R.id.textEmpty);
        mTextTitle = findViewById(R.id.textTitle);
        mTextNewsTime = findViewById(R.id.textNewsTime);
        mTextNewsCategory = findViewById(R.id.textNewsCategory);

        mBtnBack = findViewById(R.id.btnBack);
        mTextNewsTitle = findViewById(R.id.textNewsTitle);
        mGroupNews = findViewById(R.id.groupNews);
        mWebContent = findViewById(R.id.webContent);
        mWebResult = findViewById(R.id.webResult);
        mImageThumbnail = findViewById(R.id.imageThumbnail);
        mEditComment = findViewById(R.id.editComment);
        mBtnSend = findViewById(R.id.btnSend);
        mBtnMoreComments = findViewById(R.id.btnMoreComments);

        mBtnRight = findViewById(R.id.btnRight);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_menu);
        mBtnRight.setVisibility(ImageButton.VISIBLE);
        mBtnRight2 = findViewById(R.id.btnRight2);
        mBtnRight2.setImageResource(R.drawable.ic_actionbar_comment);
        mBtnRight2.setVisibility(mDisplayComments ? ImageButton.VISIBLE : ImageButton.GONE);

        mBtnReward = findViewById(R.id.btnReward);

        mWebContent.setBackgroundColor(getResources().getColor(R.color.window_background));
        // Both WebViews share one WebViewClient and one WebChromeClient, so page-finish and
        // progress handling run for either of them.
        mWebContent.setWebViewClient(mWebViewClient);
        mWebContent.setWebChromeClient(mWebChromeClient);
        mWebContent.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWebResult.setBackgroundColor(getResources().getColor(R.color.window_background));
        mWebResult.setWebViewClient(mWebViewClient);
        mWebResult.setWebChromeClient(mWebChromeClient);
        mWebResult.getSettings().setPluginState(WebSettings.PluginState.ON);

        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);

        // The index picks one entry for both views. For example, index 2 applies the third array
        // value. The stored index must lie within the array.
        int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[contentTextSizeIndex]);
        mWebResult.getSettings().setTextZoom(mContentTextSizeValues[contentTextSizeIndex]);

        mBtnBack.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mBtnRight2.setOnClickListener(this);
        mBtnMoreComments.setOnClickListener(this);
        mImageThumbnail.setOnClickListener(this);
        mBtnReward.setOnClickListener(this);

        mImageThumbnail.setOnLongClickListener(this);
        mWebContent.setOnLongClickListener(this);
        mWebResult.setOnLongClickListener(this);

        mTextTitle.setText(R.string.details_label);

        // Both comment groups need the local module flag and the remote switch; the reward button
        // needs its module flag and the inherited mOnlineDisplayAds.
        mGroupComment.setVisibility(mDisplayCommentModule && mDisplayComments ? View.VISIBLE : View.GONE);
        mGroupAddComment.setVisibility(mDisplayCommentModule && mDisplayComments ? View.VISIBLE : View.GONE);
        mBtnReward.setVisibility(mDisplayRewardModule && mOnlineDisplayAds ? View.VISIBLE : View.GONE);

        previewWebImage(this, mWebContent);
        previewWebImage(this, mWebResult);

        // The menu is built before any data loads, so the favorites item starts in the "not
        // favorited" state until SaveStatusTask checks the local table.
        initMenu();

        Intent intent = getIntent();
        if (intent != null) {
            // Link path: the test is fetched by the objectId query parameter. A link without data
            // is reported and the screen closes.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri data = intent.getData();
                mToMain = intent.getBooleanExtra("extra_to_main", true);
                if (data != null) {
                    loadDataFromBmob(data.getQueryParameter("objectId"));
                } else {
                    toast(R.string.open_failure);
                    finish();
                }
            } else {
                // Plain path: a missing extra leaves mData null, and displayData then shows the
                // empty view instead of the content.
                mData = (PsychologicalTest) intent.getSerializableExtra("extra_data");
                displayData();
            }
        } else {
            toast(R.string.open_failure);
            finish();
        }
    }

    /**
     * Hides the content and comment input and shows the progress view while the asynchronous
     * getObject runs. On success the content returns, the input returns only when comments are
     * enabled, and the data is displayed. A BmobException or a null object shows a toast and
     * closes the activity.
     */
    private void loadDataFromBmob(String objectId) {
        mProgress.setVisibility(View.VISIBLE);
        mGroupContent.setVisibility(View.GONE);
        mGroupAddComment.setVisibility(View.GONE);
        BmobQuery<PsychologicalTest> query = new BmobQuery<>();
        query.getObject(objectId, new QueryListener<PsychologicalTest>() {
            @Override
            public void done(PsychologicalTest bean, BmobException e) {
                if (e == null && bean != null) {
                    mData = bean;
                    mProgress.setVisibility(View.GONE);
                    mGroupContent.setVisibility(View.VISIBLE);
                    if (mDisplayCommentModule && mDisplayComments) {
                        mGroupAddComment.setVisibility(View.VISIBLE);
                    }
                    displayData();
                } else {
                    toast(R.string.open_failure);
                    finish();
                }
            }
        });
    }

    /**
     * Item ids 0 to 3 are matched in mPopupMenuClickListener as share, favorites, text size and
     * report error.
     */
    private void initMenu() {
        mPopupMenu = new PopupMenu(this);
        mFavoritesItem = new PopupMenu.PopupMenuItem(1L, R.drawable.ic_menu_favor_no, getString(R.string.favorites_label));
        mPopupMenu.addItem(0L, R.drawable.ic_menu_share, R.string.share_label);
        mPopupMenu.addItem(mFavoritesItem);
        mPopupMenu.addItem(2L, R.drawable.ic_menu_text_size, R.string.content_text_size);
        mPopupMenu.addItem(3L, R.drawable.ic_menu_report_error, R.string.report_error_label);
        mPopupMenu.setOnItemClickListener(mPopupMenuClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A null URL is passed through when mData is null. When NormalUtils.displayImage says images
     * are off, only the default drawable is shown.
     */
    private void loadThumbnail() {
        String thumbnailUrl = mData != null ? mData.getThumbnail() : null;
        if (NormalUtils.displayImage(getBaseContext())) {
            GlideDisplayUtils.display(getBaseContext(), mImageThumbnail, thumbnailUrl, R.drawable.ic_big_default,
                    R.drawable.ic_big_loading);
        } else {
            mImageThumbnail.setImageResource(R.drawable.ic_big_default);
        }
    }

    @Override
    public void onClick(View v) {
        // Back navigation mirrors onBackPressed: MainActivity opens first when mToMain is set,
        // then this screen finishes.
        if (mBtnBack == v) {
            if (mToMain) {
                MainActivity.open(ReadPsychologicalTestActivity.this);
            }
            finish();
        } else if (mBtnSend == v) {
            // Sending needs a logged-in user; otherwise the login screen opens and the typed text
            // stays in the field.
            if (UserUtils.isLogin(User.getCurrentUser(User.class))) {
                sendComment();
            } else {
                LoginActivity.open(ReadPsychologicalTestActivity.this);
            }
        } else if (mBtnMoreComments == v) {
            PsychologicalTestCommentActivity.open(ReadPsychologicalTestActivity.this, mData);
        } else if (mBtnRight == v) {
            if (mPopupMenu != null) {
                mPopupMenu.showAsDropDown(mBtnRight);
            }
        } else if (mBtnRight2 == v) {
            PsychologicalTestCommentActivity.open(ReadPsychologicalTestActivity.this, mData);
        } else if (mBtnReward == v) {
            if (mRewardOfAD) {
                loadInterstitialAD2();
            } else {
                reward();
                rewardCount();
            }
        } else if (mImageThumbnail == v) {
            // The preview gets a null URL when there is no data or image display is turned off.
            if (mData != null && NormalUtils.displayImage(getBaseContext())) {
                PreviewImageActivity.open(ReadPsychologicalTestActivity.this, mData.getThumbnail());
            } else {
                PreviewImageActivity.open(ReadPsychologicalTestActivity.this, null);
            }
        }
    }

    /**
     * Needs mData to be non-null, because its title becomes the payment description.
     */
    private void reward() {
        String price = getString(R.string.reward_psychological_test);
        String desc = mData.getTitle();
        PayActivity.open(ReadPsychologicalTestActivity.this, price, desc, true, 2.0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5000 with RESULT_OK shows the success toast; any other result is
        // ignored here.
        if (requestCode == 5000) {
            if (resultCode == RESULT_OK) {
                toast(R.string.reward_success);
            }
        }
    }

    private void share() {
        String title = mData.getTitle();
        String brief = mData.getBrief();
        String targetUrl = mData.getUrl();
        String image = mData.getImage();
        String thumbData = "http://cdn.example/horoscope_icon_20190826.png";
        // A test without an image falls back to the fixed icon URL as the share thumbnail.
        if (!TextUtils.isEmpty(image)) {
            thumbData = image;
        }

        ShareData shareData = new ShareData(title, brief, 0, null, thumbData, targetUrl, 2);

        share(shareData);
    }

    /**
     * NormalUtils.isEmpty(mData) chooses the branch. The filled branch sets the text fields, loads
     * both WebViews, the thumbnail and the native ad, optionally adds comments, and then records
     * the read. The empty branch hides the content, shows the empty text and stops the progress
     * bar.
     */
    private void displayData() {
        if (!NormalUtils.isEmpty(mData)) {
            mGroupNews.setVisibility(View.VISIBLE);
            mTextEmpty.setVisibility(View.GONE);
            String title = mData.getTitle();
            if (!TextUtils.isEmpty(title)) {
                // The title is parsed as HTML, so markup in it is rendered rather than shown
                // literally.
                mTextNewsTitle.setText(Html.fromHtml(title));
            } else {
                mTextNewsTitle.setText(R.string.not_available);
            }
            String publishDate = mData.getUpdatedAt();
            // A missing updatedAt is replaced by the current time, so the time field is never
            // blank.
            if (TextUtils.isEmpty(publishDate)) {
                publishDate = DateTimeUtils.getNowTime(getBaseContext());
            }
            mTextNewsTime.setText(publishDate);
            Integer category = mData.getCategory();
            // A null category leaves the category text as set by the layout.
            if (category != null) {
                int currentResId = ConstellationUtils.getConstellationStringById(category);
                mTextNewsCategory.setText(currentResId);
            }
            String content = mData.getContent();
            String result = mData.getResult();
            loadWeb(mWebContent, content);
            loadWeb(mWebResult, result);
            loadThumbnail();
            loadNativeAD();
            if (mDisplayCommentModule && mDisplayComments) {
                displayComments();
            }
            saveStatus();
        } else {
            mGroupNews.setVisibility(View.GONE);
            mTextEmpty.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(ProgressBar.GONE);
        }
    }

    private void saveStatus() {
        // A new task is created on every call, because an AsyncTask instance can be executed only
        // once.
        SaveStatusTask mSaveStatusTask = new SaveStatusTask();
        mSaveStatusTask.execute();
    }

    private void saveFavorStatus() {
        SaveFavorStatusTask mSaveFavorStatusTask = new SaveFavorStatusTask();
        mSaveFavorStatusTask.execute();
    }

    private void displayComments() {
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        PsychologicalTestCommentFragment commentFragment = new PsychologicalTestCommentFragment();
        commentFragment.setArguments(mData, true);
        // replace, not add, so a later call swaps in a fresh fragment instead of stacking a second
        // list.
        mTransaction.replace(R.id.commentContent, commentFragment);
        mTransaction.commit();
    }

    private void sendComment() {
        String content = mEditComment.getText().toString();
        // Empty input shows an inline error on the field and sends nothing.
        if (!TextUtils.isEmpty(content)) {
            final PsychologicalComment comment = new PsychologicalComment();
            User user = User.getCurrentUser(User.class);
            if (UserUtils.isLogin(user)) {
                comment.setUsername(user.getNickname());
                comment.setUser(user);
            } else {
                // Reached only if no user is logged in; onClick already routes such users to
                // login, so this is a fallback name.
                comment.setUsername(getRandomUser());
            }
            comment.setContent(content);
            comment.setProvince(mProvince);
            comment.setCity(mCity);
            comment.setTest(mData);
            comment.setPublishAt(DateTimeUtils.getNowTime(getBaseContext()));
            // The save is asynchronous. Success needs both a null exception and a non-null
            // objectId; anything else only shows the failure toast and keeps the text.
            comment.save(new SaveListener<String>() {
                @Override
                public void done(String objectId, BmobException e) {
                    if (e == null && objectId != null) {
                        mEditComment.getText().clear();
                        hiddenInputMethod();
                        Intent intent = new Intent("net.cybelia.star.action.ACTION_UPDATE_PSYCHOLOGICAL_TEST_COMMENTS");
                        User user = comment.getUser();
                        String avatar = null, username = comment.getUsername();
                        // The shown time is set one second in the past. For example, a send at
                        // 12:00:05 is listed as 12:00:04.
                        String publishTime = DateTimeUtils.date2String(getBaseContext(), System.currentTimeMillis() - 1000);
                        String city = NormalUtils.getDisplayCity(mProvince, mCity);
                        if (user != null) {
                            // The avatar stays null when the comment has no user or the user has
                            // no icon.
                            BmobFile icon = user.getIcon();
                            if (icon != null) {
                                avatar = icon.getUrl();
                            }
                        }
                        intent.putExtra("extra_comment", new PsychologicalCommentWrap(avatar, username, publishTime, city, comment));
                        // Only receivers holding the update-data permission get the new comment
                        // wrapper.
                        sendBroadcast(intent, "net.cybelia.star.permission.PERMISSION_UPDATE_DATA");
                        toast(R.string.send_comment_success);
                    } else {
                        toast(R.string.send_comment_failure);
                    }
                }
            });
        } else {
            displayInputError(mEditComment, R.string.empty_error_label);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each WebView is cleared, destroyed and nulled after super.onDestroy, and the native ad
        // is released last.
        if (mWebContent != null) {
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            mWebContent.destroy();
            mWebContent = null;
        }
        if (mWebResult != null) {
            mWebResult.clearCache(true);
            mWebResult.clearHistory();
            mWebResult.destroy();
            mWebResult = null;
        }
        destroyNativeAD();
    }

    @Override
    public void onBackPressed() {
        if (mToMain) {
            MainActivity.open(ReadPsychologicalTestActivity.this);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onLongClick(View v) {
        if (mWebContent == v) {
            // The WebViews delegate to displayWebImageMenu, and its return value decides whether
            // the long press is consumed.
            return displayWebImageMenu(mWebContent);
        } else if (mWebResult == v) {
            return displayWebImageMenu(mWebResult);
        } else if (mImageThumbnail == v) {
            // Consumes the long press only when there is data whose thumbnail URL can be offered
            // in the options dialog.
            if (mData != null) {
                displayImageOptionsDialog(mData.getThumbnail());
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Share and favorites require loaded data. Report error passes mData as it is, even if null.
     * The menu is dismissed after every click, including unknown ids.
     */
    private AdapterView.OnItemClickListener mPopupMenuClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (0x00L == id) {
                if (mData != null) {
                    share();
                }
            } else if (0x01L == id) {
                if (mData != null) {
                    saveFavorStatus();
                }
            } else if (0x02L == id) {
                displayContentTextSizeOptionsDialog(mCallback);
            } else if (0x03L == id) {
                ReportErrorActivity.open(ReadPsychologicalTestActivity.this, mData);
            }
            mPopupMenu.dismiss();
        }
    };

    /**
     * Runs after the text-size dialog; it re-reads the saved index and applies the matching zoom
     * to both WebViews.
     */
    private Callback mCallback = new Callback() {
        @Override
        public void callback() {
            int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[contentTextSizeIndex]);
            mWebResult.getSettings().setTextZoom(mContentTextSizeValues[contentTextSizeIndex]);
        }
    };

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Image-click hooks are installed only after a page finishes loading, so that the
            // images exist in the page.
            setWebImageClick(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView not to navigate. Nothing else handles the URL here,
            // so tapping a link leaves both pages unchanged.
            return true;
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onCloseWindow(WebView window) {
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            mWebResult.clearCache(true);
            mWebResult.clearHistory();
            super.onCloseWindow(window);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mProgressbar.setProgress(newProgress);
            // Activity window progress runs from 0 to 10000, so the 0 to 100 WebView value is
            // scaled. For example, 45 becomes 4500.
            setProgress(newProgress * 100);
            // Both views update the bar, but only the content view reaching 100 hides it; the
            // result view's progress alone never does.
            if (view == mWebContent && newProgress == 100) {
                mProgressbar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs on a worker thread and needs mData to be non-null; displayData guarantees this by
     * calling it only in the non-empty branch.
     */
    private class SaveStatusTask extends AbstractAsyncTask<Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The existence check keeps one read record per objectId, so reopening the same test
            // does not add duplicates.
            if (!DataSupport.isExist(PsychologicalTestReadRecord.class, "objectId = ?", mData.getObjectId())) {
                String readTime = DateTimeUtils.getNowTime(getBaseContext());
                PsychologicalTestReadRecord readData = new PsychologicalTestReadRecord(mData, readTime);
                readData.save();
            }

            // Brings the favorites menu item in line with the local table, since initMenu always
            // starts it as not favorited.
            if (DataSupport.isExist(PsychologicalTestFavorites.class, "objectId = ?", mData.getObjectId())) {
                mFavoritesItem.setIcon(R.drawable.ic_menu_favor_yes);
                mFavoritesItem.setTitle(getString(R.string.cancel_favorites_label));
            } else {
                mFavoritesItem.setIcon(R.drawable.ic_menu_favor_no);
                mFavoritesItem.setTitle(getString(R.string.favorites_label));
            }
            // An empty channel is reported as "unknown". The event is sent only when the constant
            // enables it.
            String channel = NormalUtils.getChannel(getBaseContext());
            if (TextUtils.isEmpty(channel)) {
                channel = "unknown";
            }
            if (Constants.RECORD_UMENG_EVENT) {
                MobileClickAgent.onEvent(getBaseContext(), "psychological_test_read", channel);
            }
            return null;
        }
    }

    /**
     * Toggles the favorite state: it inserts a row when none exists for this objectId, and
     * otherwise deletes every matching row.
     */
    private class SaveFavorStatusTask extends AbstractAsyncTask<Void, Boolean> {
        /**
         * -1 until doInBackground runs, then 1 after an insert and 2 after a delete; onPostExecute
         * picks the icon, title and toast from it.
         */
        private int mStatus = -1;

        @Override
        protected Boolean doInBackground(Void... args) {
            boolean isExist = DataSupport.isExist(PsychologicalTestFavorites.class, "objectId = ?", mData.getObjectId());
            if (!isExist) {
                mStatus = 1;
                String favorTime = DateTimeUtils.getNowTime(getBaseContext());
                return new PsychologicalTestFavorites(mData, favorTime).save();
            } else {
                mStatus = 2;
                int deleteRows = DataSupport.deleteAll(PsychologicalTestFavorites.class, "objectId = ?", mData.getObjectId());
                return deleteRows > 0;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A false result, from a failed save or zero deleted rows, leaves the menu item
            // unchanged and shows no toast. For example, if an insert succeeds, the status is 1
            // and the item switches to "cancel favorites".
            if (result) {
                if (mStatus == 1) {
                    mFavoritesItem.setIcon(R.drawable.ic_menu_favor_yes);
                    mFavoritesItem.setTitle(getString(R.string.cancel_favorites_label));
                    toast(R.string.favor_success);
                } else if (mStatus == 2) {
                    mFavoritesItem.setIcon(R.drawable.ic_menu_favor_no);
                    mFavoritesItem.setTitle(getString(R.string.favorites_label));
                    toast(R.string.cancel_favor);
                }
            }
        }
    }

    /**
     * Starts the plain path: onCreate reads the serialized test from extra_data and displays it
     * without a network fetch.
     */
    public static void open(Context context, PsychologicalTest data) {
        Intent intent = new Intent(context, ReadPsychologicalTestActivity.class);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }

    /**
     * Builds the link path: the objectId goes into the query string that loadDataFromBmob reads
     * back, and back navigation does not return to the main screen.
     */
    public static void open(Context context, String objectId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(String.format("horoscope://detail/test?objectId=%s", objectId)));
        intent.putExtra("extra_to_main", false);
        context.startActivity(intent);
    }
}
