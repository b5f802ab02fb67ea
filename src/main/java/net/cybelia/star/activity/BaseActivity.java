/*
 * Provides the common base for the app's screens. On creation it loads the stored configuration,
 * reads remote parameters, computes the ad and VIP flags, applies the saved language and
 * subscribes to string events, so a language refresh recreates the screen. Subclasses then call
 * its helpers to load ads, show dialogs and picker or share fragments, and turn a
 * ConstellationData into rating, luck and text rows. It also opens outside apps and pages, saves
 * and media-scans downloaded images, and maps remote user errors to messages, logging the user out
 * on one code. The ad flags are static, so each activity's onCreate rewrites values that every
 * screen reads.
 */
package net.cybelia.star.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

import net.cybelia.star.R;
import net.cybelia.star.ad.MyNativeAdManager;
import net.cybelia.star.ad.NativeAdManager;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.Joke;
import net.cybelia.star.bmob.User;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.data.ConstellationStyle;
import net.cybelia.star.data.ShareData;
import net.cybelia.star.download.DownloadManager;
import net.cybelia.star.fragment.ConstellationPickerFragment;
import net.cybelia.star.fragment.ShareFragment;
import net.cybelia.star.fragment.ZodiacPickerFragment;
import net.cybelia.star.util.ClipboardUtils;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.ErrorUtils;
import net.cybelia.star.util.LanguageUtils;
import net.cybelia.star.util.LogUtils;
import net.cybelia.star.util.MobileClickAgent;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.PointsManager;
import net.cybelia.star.util.StyleUtils;
import net.cybelia.star.util.UserUtils;
import net.tsz.afinal.http.AjaxCallBack;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Holds the persistent settings the helpers read: constellation and zodiac ids, the text size
     * index, the language index and the shortcut flag. It is set in onCreate, so no helper that
     * uses it may run before that.
     */
    protected Configuration mConfig;
    protected LayoutInflater mLayoutInflater;
    protected FragmentManager mFragmentManager;
    private UnifiedBannerView mUnifiedBannerView;
    private UnifiedInterstitialAD mUnifiedInterstitialAD;
    protected MyNativeAdManager mMyNativeAdManager;
    protected NativeAdManager mNativeAdsManager;
    /**
     * Comma-separated channel lists read in initOnlineParams; initAdsParams checks the install
     * channel against them.
     */
    protected String mBlockAdsChannel;
    protected String mBlockVipChannel;
    /**
     * Static, so one value is shared by every activity. It is false when the current user is VIP.
     * Banner and native ads load only when both this and mOnlineDisplayAds are true, and every
     * onCreate recomputes it.
     */
    public static boolean mDisplayAds = true;
    /**
     * Set to false in initAdsParams when the install channel appears in mBlockAdsChannel.
     */
    public static boolean mOnlineDisplayAds = true;
    /**
     * Set to true in initAdsParams unless the install channel appears in mBlockVipChannel.
     */
    public static boolean mDisplayVip = false;
    /**
     * Page shared by shareApp; it comes from remote config and has a built-in default.
     */
    protected String mDownloadUrl;
    protected PointsManager mPointsManager;
    /**
     * These defaults are overwritten in onCreate by the remote values, which are read with the
     * same numbers as defaults.
     */
    protected int mPayPluginVersion = 8;
    protected int mPayState = 1;
    /**
     * Replaced in onCreate by the concrete subclass's simple name. Log lines and fragment tags
     * therefore differ per screen: a subclass named HomeActivity shares under the tag
     * "HomeActivity_share".
     */
    public String mTag = "TAG";

    /**
     * Order matters here. initOnlineParams must fill the block lists before initAdsParams reads
     * them, and mConfig must exist before switchLanguage reads the language index. The EventBus
     * registration is paired with the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = getClass().getSimpleName();
        mConfig = Configuration.getInstance(this);
        mLayoutInflater = LayoutInflater.from(this);
        mFragmentManager = getSupportFragmentManager();
        mPointsManager = PointsManager.getInstance();
        mNativeAdsManager = new NativeAdManager(this);
        mMyNativeAdManager = new MyNativeAdManager(this);
        EventBus.getDefault().register(this);
        initOnlineParams();
        initAdsParams();
        switchLanguage();
    }

    /**
     * EventBus delivers every posted String to this main-thread handler. Only the language refresh
     * flag acts here; others, such as the user data event, are ignored. recreate() rebuilds the
     * activity, so onCreate runs again and switchLanguage applies the new locale, after the old
     * instance has unregistered in onDestroy.
     */
    public void onEventMainThread(String flag) {
        if ("event_refresh_language".equals(flag)) {
            recreate();
        }
    }

    /**
     * Reads five remote parameters, each paired with the literal default shown. The two channel
     * lists must be loaded before initAdsParams runs.
     */
    private void initOnlineParams() {
        mDownloadUrl = NormalUtils.getConfigParams("download_url",
                "http://www.horoscope-site.example/net.cybelia.star.html");
        mBlockAdsChannel = NormalUtils.getConfigParams("block_ads17",
                "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other");
        mBlockVipChannel = NormalUtils.getConfigParams("block_vip",
                "baidu,tencent,360,alibaba,xiaomi,samsung,meizu,huawei,oppo,vivo,lenovo,anzhi,gionee,coolpad,nubia,letv,other");
        mPayPluginVersion = NormalUtils.getConfigParams("pay_plugin_version", 8);
        mPayState = NormalUtils.getConfigParams("pay_state", 1);
    }

    private void initAdsParams() {
        // The VIP check runs on the currently logged-in user, so after a login or logout the flag
        // only changes when some activity is created again.
        mDisplayAds = !UserUtils.isVIP(User.getCurrentUser(User.class));
        String channel = NormalUtils.getChannel(getBaseContext());
        // This is a plain substring test. With the default list, the channel "xiaomi" turns online
        // ads off, while "acme" keeps them on. An empty list or an empty channel always leaves ads
        // on. Channel text found anywhere in the list matches, including part of a longer name.
        if (TextUtils.isEmpty(mBlockAdsChannel) || TextUtils.isEmpty(channel)
                || !mBlockAdsChannel.contains(channel)) {
            mOnlineDisplayAds = true;
        } else {
            mOnlineDisplayAds = false;
        }

        // Same rule for VIP: with the default list, the channel "huawei" gives false, and an empty
        // list or channel gives true.
        if (TextUtils.isEmpty(mBlockVipChannel) || TextUtils.isEmpty(channel)
                || !mBlockVipChannel.contains(channel)) {
            mDisplayVip = true;
        } else {
            mDisplayVip = false;
        }
    }

    /**
     * Loads only when both ad flags allow it. The current layout must already contain a
     * FrameLayout with id bannerContainer, so call this after setContentView. Without that
     * container the banner view is built but never attached or loaded. Each call adds another
     * banner view to the container.
     */
    protected void loadBannerAD2() {
        if (mDisplayAds && mOnlineDisplayAds) {
            // Every banner callback only logs under mTag; no retry or layout change happens on
            // failure or close.
            UnifiedBannerADListener bannerListener = new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    LogUtils.i(mTag, "onNoAD，eCode=" + adError.getErrorCode());
                }

                @Override
                public void onADReceive() {
                    LogUtils.i(mTag, "onADReceive");
                }

                @Override
                public void onADExposure() {
                    LogUtils.i(mTag, "onADExposure");
                }

                @Override
                public void onADClosed() {
                    LogUtils.i(mTag, "onADClosed");
                }

                @Override
                public void onADClicked() {
                    LogUtils.i(mTag, "onADClicked");
                }

                @Override
                public void onADLeftApplication() {
                    LogUtils.i(mTag, "onADLeftApplication");
                }

                @Override
                public void onADOpenOverlay() {
                    LogUtils.i(mTag, "onADOpenOverlay");
                }

                @Override
                public void onADCloseOverlay() {
                    LogUtils.i(mTag, "onADCloseOverlay");
                }
            };

            mUnifiedBannerView = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", bannerListener);
            FrameLayout container = findViewById(R.id.bannerContainer);
            if (container != null) {
                container.addView(mUnifiedBannerView);
                mUnifiedBannerView.loadAD();
            }
        }
    }

    /**
     * Unlike the banner and native loaders, this ignores both ad flags and always requests an ad.
     * The field is assigned before loadAD, so the listener can reach the instance when the ad
     * arrives. A second call replaces the earlier instance.
     */
    protected void loadInterstitialAD2() {
        UnifiedInterstitialADListener interstitialListener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // When the ad arrives, a reward message is toasted and the ad is shown at once.
                // The other callbacks only log.
                LogUtils.i(mTag, "onADReceive");
                toast(R.string.reward_for_click_ads);
                if (mUnifiedInterstitialAD != null) {
                    mUnifiedInterstitialAD.show();
                }
            }

            @Override
            public void onVideoCached() {
                LogUtils.i(mTag, "onVideoCached");
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtils.i(mTag, "onNoAD，eCode=" + adError.getErrorCode());
            }

            @Override
            public void onADOpened() {
                LogUtils.i(mTag, "onADOpened");
            }

            @Override
            public void onADExposure() {
                LogUtils.i(mTag, "onADExposure");
            }

            @Override
            public void onADClicked() {
                LogUtils.i(mTag, "onADClicked");
            }

            @Override
            public void onADLeftApplication() {
                LogUtils.i(mTag, "onADLeftApplication");
            }

            @Override
            public void onADClosed() {
                LogUtils.i(mTag, "onADClosed");
            }
        };

        mUnifiedInterstitialAD = new UnifiedInterstitialAD(this, "YOUR_INTERSTITIAL_POS_ID", interstitialListener);
        mUnifiedInterstitialAD.loadAD();
    }

    /**
     * Delegates to the manager built in onCreate and is gated by the same two flags as the banner.
     */
    protected void loadNativeAD() {
        if (mDisplayAds && mOnlineDisplayAds) {
            if (mNativeAdsManager != null) {
                mNativeAdsManager.loadAD();
            }
        }
    }

    /**
     * Same gating as loadNativeAD, for the second native manager.
     */
    protected void loadMyNativeAD() {
        if (mDisplayAds && mOnlineDisplayAds) {
            if (mMyNativeAdManager != null) {
                mMyNativeAdManager.loadAD();
            }
        }
    }

    /**
     * Not gated by the ad flags, so the manager is released whatever the flags are now. It touches
     * only mNativeAdsManager, not mMyNativeAdManager.
     */
    protected void destroyNativeAD() {
        if (mNativeAdsManager != null) {
            mNativeAdsManager.destroy();
        }
    }

    /**
     * Reports a "reward" event keyed by install channel, using "unknown" when the channel is
     * empty. Nothing is sent while Constants.RECORD_UMENG_EVENT is false.
     */
    protected void rewardCount() {
        String channel = NormalUtils.getChannel(getBaseContext());
        if (TextUtils.isEmpty(channel)) {
            channel = "unknown";
        }
        if (Constants.RECORD_UMENG_EVENT) {
            MobileClickAgent.onEvent(getBaseContext(), "reward", channel);
        }
    }

    /**
     * Undoes the registration from onCreate, so the destroyed instance stops receiving bus events.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shortest form: uses the default message and the default encourage and complain labels.
     */
    public void evaluateApp(final Callback encourage, final Callback complain) {
        evaluateApp(R.string.like_app_message, encourage, complain);
    }

    public void evaluateApp(int message, final Callback encourage, final Callback complain) {
        evaluateApp(message, R.string.encourage_label, R.string.complain_label, encourage, complain);
    }

    /**
     * The complain label and callback go on button1, and the encourage ones on button2. Either
     * callback may be null; that button then runs nothing beyond what the dialog itself does.
     */
    public void evaluateApp(int message, int encourageLabel, int complainLabel, final Callback encourage,
                            final Callback complain) {
        showDialog(R.string.friend_hint, message, complainLabel, encourageLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (complain != null) {
                            complain.callback();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (encourage != null) {
                            encourage.callback();
                        }
                    }
                });
    }

    /**
     * With confirm, the user is asked first. Both buttons set the flag in mConfig, so it reads
     * true whichever is picked, but only button2 creates the shortcut. Without confirm, the
     * shortcut is created and the flag set straight away.
     */
    protected void createShortCut(boolean confirm) {
        if (confirm) {
            showDialog(R.string.create_shortcut_title, R.string.create_shortcut_message, R.string.cancel,
                    R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mConfig.setCreateShortCut(true);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            createShortCut();
                            mConfig.setCreateShortCut(true);
                        }
                    });
        } else {
            createShortCut();
            mConfig.setCreateShortCut(true);
        }
    }

    /**
     * The shortcut launches LoadingActivity and uses the launcher icon and the app name.
     */
    private void createShortCut() {
        final int iconResId = R.mipmap.ic_launcher;
        final String name = getString(R.string.app_name);
        final Intent intent = new Intent(this, LoadingActivity.class);
        createShortCut(iconResId, name, intent);
    }

    /**
     * Uses the legacy launcher install-shortcut broadcast; whether a shortcut appears depends on
     * the launcher handling that action.
     */
    private void createShortCut(int iconResId, String name, Intent intent) {
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Whether to allow repeat creation.
        addShortcutIntent.putExtra("duplicate", false);
        // Set the name of the shortcut.
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // Set the icon of the shortcut.
        Intent.ShortcutIconResource shortcutResourceIcon =
                Intent.ShortcutIconResource
                .fromContext(getApplicationContext(), iconResId);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutResourceIcon);
        // Set the action of the shortcut.
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // Send a broadcast.
        sendBroadcast(addShortcutIntent);
    }

    /**
     * Forwards the pause to MobileClickAgent, paired with the call in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobileClickAgent.onPause(this);
    }

    /**
     * Forwards the resume to MobileClickAgent, paired with the call in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobileClickAgent.onResume(this);
    }

    /**
     * Both overloads show a long toast through the base context.
     */
    protected void toast(String text) {
        Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
    }

    protected void toast(int stringId) {
        Toast.makeText(getBaseContext(), stringId, Toast.LENGTH_LONG).show();
    }

    /**
     * Shares the remote download page with the default icon image. The trailing type is 2, while
     * shareTextOfLuck and shareText pass 0 and shareImageOfLuck passes 1.
     */
    protected void shareApp() {
        String shareUrl = mDownloadUrl;
        String title = getString(R.string.app_name);
        String text = getString(R.string.share_app_message);
        String defaultImageUrl = "http://cdn.horoscope-images.example/horoscope_icon_20190826.png";
        ShareData shareData = new ShareData(title, text, 0, null, defaultImageUrl,
                shareUrl, 2);
        share(shareData);
    }

    /**
     * The joke's HTML is flattened to plain text and used as both title and text. The type is 0
     * when the joke has no image URL and 2 otherwise; for example, a joke with any non-empty image
     * gives 2.
     */
    public void shareJoke(Joke joke) {
        String shareUrl = Html.fromHtml(joke.getContent()).toString();
        String defaultImageUrl = joke.getImage();
        String imageUrl = joke.getImage();
        int type = TextUtils.isEmpty(imageUrl) ? 0 : 2;
        ShareData shareData = new ShareData(shareUrl, shareUrl, 0, null, imageUrl,
                defaultImageUrl, type);
        share(shareData);
    }

    /**
     * Removes any share dialog already shown under this activity's tag in the same transaction,
     * then shows a new ShareFragment with that tag, so only one is showing per tag. show(ft, tag)
     * commits the transaction.
     */
    public void share(ShareData shareData) {
        final String tag = mTag + "_share";
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            ft.remove(fragment);
        }

        ShareFragment shareFragment = new ShareFragment();
        shareFragment.setArguments(shareData);
        shareFragment.show(ft, tag);
    }

    /**
     * Forces the soft keyboard up against the window's decor view.
     */
    public void displayInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getWindow().getDecorView(), InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hides the keyboard for this window, whichever view holds focus, using the decor view's
     * window token.
     */
    public void hiddenInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Focuses the field and sets its error popup text in white. The span covers the whole message;
     * for example, a 10-character message is colored from 0 to 10.
     */
    public void displayInputError(EditText v, int message) {
        v.requestFocus();
        String errorText = getString(message);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(errorText);
        int start = 0;
        int end = errorText.length();
        int flags = 0;
        spannableString.setSpan(foregroundColorSpan, start, end, flags);
        v.setError(spannableString);
    }

    /**
     * Builds the app's own AlertDialog with button1 and button2 in that order. A null listener is
     * passed through as is.
     */
    protected void showDialog(String title, String message, String labelOfButton1, String labelOfButton2,
                              DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        new AlertDialog.Builder(this)
                .setDialogTitle(title)
                .setDialogMessage(message)
                .setButton1(labelOfButton1, listener1)
                .setButton2(labelOfButton2, listener2)
                .show();
    }

    /**
     * Resource-id twin of the String overload above, with the same button order.
     */
    protected void showDialog(int title, int message, int labelOfButton1, int labelOfButton2,
                              DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        new AlertDialog.Builder(this)
                .setDialogTitle(title)
                .setDialogMessage(message)
                .setButton1(labelOfButton1, listener1)
                .setButton2(labelOfButton2, listener2)
                .show();
    }

    protected String readAsset(String path) {
        String data = null;
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("file:///android_asset/")) {
                path = path.substring("file:///android_asset/".length());
            }

            try {
                InputStream is = getAssets().open(path);
                // The buffer is sized from available() and filled in a single read call.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                String charset = "UTF-8";
                data = new String(buffer, charset);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Builds the title row with the constellation icon, name and date. It is inflated without
     * attaching, so the caller adds it. The icon is enabled and opens the constellation switcher
     * only when displayStyle is true. The share button is hidden unless sharable, and its click
     * opens the share options for cid and data.
     */
    public View createHoroscopeTitleCenterItem(ViewGroup parent, final ConstellationData data, final int cid,
                                               int icon, String text1, String text2, boolean displayStyle,
                                               boolean sharable) {
        View item = mLayoutInflater.inflate(R.layout.horoscope_title_center_item, parent, false);
        ImageView iconIV = item.findViewById(R.id.imageIcon);
        TextView text1TV = item.findViewById(R.id.textName);
        TextView text2TV = item.findViewById(R.id.textTime);
        ImageButton shareIB = item.findViewById(R.id.btnShare);
        shareIB.setVisibility(sharable ? View.VISIBLE : View.GONE);

        iconIV.setImageResource(icon);
        text1TV.setText(text1);
        text2TV.setText(text2);

        iconIV.setEnabled(displayStyle);
        if (displayStyle) {
            iconIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchConstellation();
                }
            });
        }

        shareIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayShareOptionsDialog(cid, data);
            }
        });
        return item;
    }

    /**
     * Key/value row for luck items. displayStyle is ANDed with the global constant, so styling is
     * off everywhere while that constant is false. Style kind 2 is looked up by the key text. When
     * a style comes back, both texts take its value size, the key takes the key color and the
     * value takes the value color. An empty text hides its view rather than showing a blank.
     */
    public View createLuckHorizontalItem(ViewGroup parent, String text1, String text2, boolean displayStyle) {
        View item = mLayoutInflater.inflate(R.layout.horoscope_luck_horizontal_item, parent, false);
        TextView text1TV = item.findViewById(R.id.text1);
        TextView text2TV = item.findViewById(R.id.text2);

        displayStyle = displayStyle && Constants.DISPLAY_HOROSCOPE_STYLE;
        ConstellationStyle style = StyleUtils.getConstellationStyle(getBaseContext(), 2, text1,
                displayStyle);
        if (style != null) {
            text1TV.setTextColor(style.getKeyColor());
            text2TV.setTextColor(style.getValueColor());

            text1TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getValueSize());
            text2TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getValueSize());
        }

        if (TextUtils.isEmpty(text1)) {
            text1TV.setVisibility(View.GONE);
        } else {
            text1TV.setVisibility(View.VISIBLE);
            text1TV.setText(text1);
        }

        if (TextUtils.isEmpty(text2)) {
            text2TV.setVisibility(View.GONE);
        } else {
            text2TV.setVisibility(View.VISIBLE);
            text2TV.setText(text2);
        }
        return item;
    }

    /**
     * Same steps as createLuckHorizontalItem; only the inflated layout differs.
     */
    public View createHorizontalItem(ViewGroup parent, String text1, String text2, boolean displayStyle) {
        View item = mLayoutInflater.inflate(R.layout.horoscope_horizontal_item, parent, false);
        TextView text1TV = item.findViewById(R.id.text1);
        TextView text2TV = item.findViewById(R.id.text2);

        displayStyle = displayStyle && Constants.DISPLAY_HOROSCOPE_STYLE;
        ConstellationStyle style = StyleUtils.getConstellationStyle(getBaseContext(), 2, text1,
                displayStyle);
        if (style != null) {
            text1TV.setTextColor(style.getKeyColor());
            text2TV.setTextColor(style.getValueColor());

            text1TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getValueSize());
            text2TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getValueSize());
        }

        if (TextUtils.isEmpty(text1)) {
            text1TV.setVisibility(View.GONE);
        } else {
            text1TV.setVisibility(View.VISIBLE);
            text1TV.setText(text1);
        }

        if (TextUtils.isEmpty(text2)) {
            text2TV.setVisibility(View.GONE);
        } else {
            text2TV.setVisibility(View.VISIBLE);
            text2TV.setText(text2);
        }
        return item;
    }

    /**
     * Single centered title styled with kind 2 by its own text; it is hidden when the text is
     * empty.
     */
    public View createHorizontalCenterTitleIteme(ViewGroup parent, String text, boolean displayStyle) {
        View item = mLayoutInflater.inflate(R.layout.horoscope_horizontal_center_title_item, parent, false);
        TextView text1 = item.findViewById(R.id.text1);

        displayStyle = displayStyle && Constants.DISPLAY_HOROSCOPE_STYLE;
        ConstellationStyle style = StyleUtils.getConstellationStyle(getBaseContext(),
                2, text, displayStyle);
        if (style != null) {
            text1.setTextColor(style.getKeyColor());

            text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getValueSize());
        }

        if (TextUtils.isEmpty(text)) {
            text1.setVisibility(View.GONE);
        } else {
            text1.setVisibility(View.VISIBLE);
            text1.setText(text);
        }
        return item;
    }

    /**
     * Plain form with no clickable range, no listener and maxLines -1, which leaves the line limit
     * untouched.
     */
    public View createVerticalItem(ViewGroup parent, String text1, String text2, boolean displayStyle) {
        return createVerticalItem(parent, text1, text2, 0, 0, null, -1, displayStyle);
    }

    /**
     * Key above value. Unlike the horizontal rows, only a null key hides text1; an empty string
     * still shows an empty view. The value is flattened from HTML first, so start and end index
     * the plain text. For example, "<b>Tap</b> here" becomes "Tap here", where "here" runs from 4
     * to 8.
     */
    public View createVerticalItem(ViewGroup parent, String text1, String text2, int start, int end,
                                   View.OnClickListener listener, int maxLines, boolean displayStyle) {
        View item = mLayoutInflater.inflate(R.layout.horoscope_vertical_item, parent, false);
        TextView text1TV = item.findViewById(R.id.text1);
        TextView text2TV = item.findViewById(R.id.text2);

        if (text1 == null) {
            text1TV.setVisibility(View.GONE);
        } else {
            text1TV.setText(text1);
            text1TV.setVisibility(View.VISIBLE);
        }

        String effective = text2;
        if (!TextUtils.isEmpty(text2)) {
            effective = Html.fromHtml(text2).toString();
        }

        // Only a positive count applies a limit; zero or negative keeps the layout's own setting.
        if (maxLines > 0) {
            text2TV.setMaxLines(maxLines);
        }

        // With a listener, the range becomes bold italic and clickable. LinkMovementMethod is what
        // lets the ClickableSpan receive taps.
        if (listener != null) {
            SpannableString ss = new SpannableString(effective);
            ClickableSpan url = new Clickable(listener);
            int what = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            ss.setSpan(url, start, end, what);
            ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, what);
            text2TV.setText(ss);
            text2TV.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            text2TV.setText(effective);
        }

        displayStyle = displayStyle && Constants.DISPLAY_HOROSCOPE_STYLE;
        // Style kind 1 is looked up by the original key text and also places the style's key icon
        // left of the key.
        ConstellationStyle style = StyleUtils.getConstellationStyle(getBaseContext(), 1,
                text1, displayStyle);
        if (style != null) {
            text1TV.setTextColor(style.getKeyColor());
            text1TV.setCompoundDrawablesWithIntrinsicBounds(style.getKeyIcon(), 0, 0, 0);
            text1TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getValueSize());
            text2TV.setTextColor(style.getValueColor());
            text2TV.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getValueSize());
        }
        return item;
    }

    /**
     * Title plus a RatingBar set to score stars. Style kind 0 colors and sizes only the title.
     */
    public View createRatingItem(ViewGroup parent, String text1, int score, boolean displayStyle) {
        View item = mLayoutInflater.inflate(R.layout.horoscope_rating_item, parent, false);
        TextView text = item.findViewById(R.id.text1);
        RatingBar rating = item.findViewById(R.id.rating1);
        text.setText(text1);
        rating.setRating(score);

        displayStyle = displayStyle && Constants.DISPLAY_HOROSCOPE_STYLE;
        ConstellationStyle style = StyleUtils.getConstellationStyle(getBaseContext(), 0,
                text1, displayStyle);
        if (style != null) {
            text.setTextColor(style.getKeyColor());
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getValueSize());
        }
        return item;
    }

    public View createHorizontalLine(ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.horoscope_horizontal_line, parent, false);
    }

    /**
     * A null listener leaves the button without a click handler.
     */
    public View createRightButton(ViewGroup parent, String text, View.OnClickListener listener) {
        View item = mLayoutInflater.inflate(R.layout.horoscope_right_button, parent, false);
        Button extraButton = item.findViewById(R.id.button1);
        extraButton.setText(text);
        if (listener != null) {
            extraButton.setOnClickListener(listener);
        }
        return item;
    }

    /**
     * Any failure to start, such as no app handling the URI, is caught and shown as an
     * open_failure toast.
     */
    protected void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(R.string.open_failure);
        }
    }

    /**
     * Opens the constellation picker preselected with the saved id and the switch action. The
     * remove-then-show steps keep one picker per tag.
     */
    public void switchConstellation() {
        final String tag = mTag + "_switch_constellation";
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            ft.remove(fragment);
        }

        int cid = mConfig.getConstellationId();

        ConstellationPickerFragment picker = new ConstellationPickerFragment();
        String action = "net.cybelia.star.action.ACTION_SWITCH_CONSTELLATION";
        picker.setArguments(action, cid);
        picker.show(ft, tag);
    }

    /**
     * Like switchConstellation, but uses the caller's id and the pick action under its own tag, so
     * it never replaces a switch picker.
     */
    public void pickConstellation(int cid) {
        final String tag = mTag + "_pick_constellation";
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            ft.remove(fragment);
        }

        ConstellationPickerFragment picker = new ConstellationPickerFragment();
        String action = "net.cybelia.star.action.ACTION_PICK_CONSTELLATION";
        picker.setArguments(action, cid);
        picker.show(ft, tag);
    }

    /**
     * Zodiac counterpart of switchConstellation, preselected with the saved zodiac id.
     */
    public void switchZodiac() {
        final String tag = mTag + "_switch_zodiac";
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            ft.remove(fragment);
        }

        int zid = mConfig.getZodiacId();

        ZodiacPickerFragment picker = new ZodiacPickerFragment();
        String action = "net.cybelia.star.action.ACTION_SWITCH_ZODIAC";
        picker.setArguments(action, zid);
        picker.show(ft, tag);
    }

    /**
     * Zodiac counterpart of pickConstellation, using the caller's id and the pick action.
     */
    public void pickZodiac(int zid) {
        final String tag = mTag + "_pick_zodiac";
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            ft.remove(fragment);
        }

        ZodiacPickerFragment picker = new ZodiacPickerFragment();
        String action = "net.cybelia.star.action.ACTION_PICK_ZODIAC";
        picker.setArguments(action, zid);
        picker.show(ft, tag);
    }

    protected String getRandomUser() {
        return UserUtils.getRandomUser(getBaseContext());
    }

    /**
     * Turns the data into views appended to parent. A cid within the bounds of
     * constellation_options replaces the data's own name with the localized entry; for example,
     * cid 3 picks the fourth entry, and an out-of-range cid keeps mCnName. Nothing is added when
     * items or parent is null. The title row appears only when both the name and the date are
     * non-empty.
     */
    public void displayConstellationData(ViewGroup parent, ConstellationData data, int cid, boolean displayStyle,
                                         boolean sharable) {
        String[] cids = getResources().getStringArray(R.array.constellation_options);
        String oldText = getString(R.string.title_separator);
        String newText = getString(R.string.blank_separator);

        ConstellationData.ConstellationItem items[] = data.mItems;
        String date = data.mDate;
        String constellation = data.mCnName;

        if (cids != null && cid >= 0 && cid < cids.length) {
            constellation = cids[cid];
        }

        if (items != null && parent != null) {
            if (!TextUtils.isEmpty(constellation) && !TextUtils.isEmpty(date)) {
                String readTime = getString(R.string.constellation_date) + date;
                int icon = ConstellationUtils.getConstellationIconById(cid);
                parent.addView(createHoroscopeTitleCenterItem(parent, data, cid, icon, constellation, readTime,
                        displayStyle, sharable));
            }

            // table is the current TableRow, and index counts only the rating and luck items
            // actually placed, so those pair up two per row.
            TableRow table = null;
            int index = 0;
            // Null entries are skipped, and types other than 0, 1 and 2 leave child null, so they
            // add nothing.
            for (ConstellationData.ConstellationItem item : items) {
                if (item == null) {
                    continue;
                }

                boolean valid = true;
                View child = null;

                int type = item.mType;
                // 0: rating, 2: horizontal luck, 1: vertical text
                if (type == 0) {
                    String title = item.mTitle;
                    int rating = item.mRank;
                    // The view is built first and dropped afterwards if the title is empty or the
                    // rank is 0.
                    child = createRatingItem(table, title, rating, true);
                    if (TextUtils.isEmpty(title) || rating == 0) {
                        valid = false;
                    }
                } else if (type == 2) {
                    String title = item.mTitle;
                    String value = item.mValue;

                    // Runs of newlines collapse to one, then one trailing newline is cut. For
                    // example, "a\n\n\nb\n\n" becomes "a\nb\n" and then "a\nb".
                    if (value != null) {
                        value = value.replaceAll("\n+", "\n");
                        if (value.endsWith("\n")) {
                            int lastIndexOfN = value.lastIndexOf("\n");
                            value = value.substring(0, lastIndexOfN);
                        }
                    }

                    child = createLuckHorizontalItem(table, title, value, true);
                    // Validity checks the original title but the cleaned value, so a value made
                    // only of newlines becomes empty and drops the item.
                    if (TextUtils.isEmpty(item.mTitle) || TextUtils.isEmpty(value)) {
                        valid = false;
                    }
                } else if (type == 1) {
                    String title = item.mTitle;
                    String value = item.mValue;

                    if (title != null) {
                        // The title separator from resources is replaced by the blank separator;
                        // replaceAll treats oldText as a regular expression.
                        title = title.replaceAll(oldText, newText);
                    }

                    if (value != null) {
                        value = value.replaceAll("\n+", "\n");
                        if (value.endsWith("\n")) {
                            int lastIndexOfN = value.lastIndexOf("\n");
                            value = value.substring(0, lastIndexOfN);
                        }
                    }

                    child = createVerticalItem(parent, title, value, true);
                    if (TextUtils.isEmpty(item.mTitle) || TextUtils.isEmpty(value)) {
                        valid = false;
                    }
                }

                // A new row starts at each even index or when none exists yet. Vertical items go
                // straight to parent and leave index alone. So with rating, text, rating, the
                // second rating joins the first row, which already sits above the text item.
                if (valid && child != null) {
                    if (type == 0 || type == 2) {
                        if (index % 2 == 0 || table == null) {
                            table = new TableRow(this);
                            parent.addView(table);
                        }
                        table.addView(child);
                        index++;
                    } else {
                        parent.addView(child);
                    }
                }
            }
        }
    }

    /**
     * Loads the HTML with a fixed base URL, used to resolve relative links and also passed as the
     * history URL. Empty content or a null view does nothing.
     */
    protected void loadWeb(WebView webView, String content) {
        if (!TextUtils.isEmpty(content) && (webView != null)) {
            webView.loadDataWithBaseURL("http://www.star-base.example", content, "text/html", "UTF-8",
                    "http://www.star-base.example");
        }
    }

    /**
     * Choice indexes follow the order of share_luck_options: 0 shares text, 1 opens the image
     * preview, and 2 copies the body (the second toText entry) to the clipboard. With null data,
     * only a failure toast is shown.
     */
    public void displayShareOptionsDialog(final int cid, final ConstellationData data) {
        if (data != null) {
            new AlertDialog.Builder(this)
                    .setDialogTitle(R.string.share_label)
                    .setDialogItems(R.array.share_luck_options,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        shareTextOfLuck(data);
                                    } else if (which == 1) {
                                        previewImageOfLuck(cid, data);
                                    } else if (which == 2) {
                                        String[] texts = data.toText(getBaseContext());
                                        String text = texts[1];
                                        ClipboardUtils.copy(getBaseContext(), text);
                                        toast(R.string.copy_success);
                                    }
                                }
                            })
                    .show();
        } else {
            toast(R.string.share_failure);
        }
    }

    /**
     * Shows a single-choice list preselected at the saved text size index. Picking a different
     * index saves it and runs callback; picking the current one does nothing.
     */
    public void displayContentTextSizeOptionsDialog(final Callback callback) {
        final int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
        new AlertDialog.Builder(this)
                .selectMode(true)
                .setSelectIndex(contentTextSizeIndex)
                .setDialogTitle(R.string.content_text_size)
                .setDialogItems(R.array.content_text_size_options,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (contentTextSizeIndex != which) {
                                    mConfig.setContentTextSizeIndex(which);
                                    callback.callback();
                                }
                            }
                        })
                .show();
    }

    /**
     * toText yields the title at 0 and the body at 1. They are shared as text (type 0) with the
     * default icon and site page.
     */
    private void shareTextOfLuck(ConstellationData data) {
        String[] texts = data.toText(getBaseContext());

        String title = texts[0];
        String text = texts[1];
        String image = "http://cdn.horoscope-images.example/horoscope_icon_20190826.png";
        String url = "http://www.horoscope-site.example/net.cybelia.star.html";

        int share = 0;

        ShareData shareData = new ShareData(title, text, 0, null, image, url, share);
        share(shareData);
    }

    /**
     * Hands the constellation id and data to PreviewLuckActivity.
     */
    private void previewImageOfLuck(int cid, ConstellationData data) {
        PreviewLuckActivity.open(this, cid, data);
    }

    /**
     * Like shareTextOfLuck, but passes image in the fourth slot and uses type 1.
     */
    protected void shareImageOfLuck(ConstellationData data, String image) {
        String[] texts = data.toText(getBaseContext());

        String title = texts[0];
        String text = texts[1];
        String defaultImage = "http://cdn.horoscope-images.example/horoscope_icon_20190826.png";
        String url = "http://www.horoscope-site.example/net.cybelia.star.html";

        int share = 1;

        ShareData shareData = new ShareData(title, text, 0, image, defaultImage, url, share);
        share(shareData);
    }

    /**
     * Generic text share using the same default image, page and type 0 as shareTextOfLuck.
     */
    protected void shareText(String title, String text) {
        String image = "http://cdn.horoscope-images.example/horoscope_icon_20190826.png";
        String url = "http://www.horoscope-site.example/net.cybelia.star.html";

        int share = 0;

        ShareData shareData = new ShareData(title, text, 0, null, image, url, share);
        share(shareData);
    }

    /**
     * Maps the saved language index to a language through LanguageUtils and applies it to the base
     * context. onCreate calls it, and the language refresh event recreates the activity so it runs
     * again.
     */
    public void switchLanguage() {
        String language = LanguageUtils.getLanguage(mConfig.getLanguageIndex());
        LanguageUtils.switchLanguage(getBaseContext(), language);
    }

    /**
     * A random UUID without its hyphens: 36 characters minus 4 gives a 32-character hex id.
     */
    protected String getOrderId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Maps the error code to a message resource; 0 means no mapping and falls back to
     * update_failure. Code 206 also runs doneCode206 before the toast is shown.
     */
    protected void doneBmobException(BmobException e) {
        int code = e.getErrorCode();
        int resId = ErrorUtils.getError(getBaseContext(), code);
        if (resId == 0) {
            resId = R.string.update_failure;
        }

        if (code == 206) {
            doneCode206();
        }
        toast(resId);
    }

    /**
     * Logs out, posts the user data event for other registered screens, opens LoginActivity and
     * then closes this one.
     */
    protected void doneCode206() {
        BmobUser.logOut();
        EventBus.getDefault().post("event_update_user_data");
        LoginActivity.open(this);
        finish();
    }

    /**
     * Opens a chat with the given number through the mqqwpa scheme; a failure to start becomes an
     * open_failure toast.
     */
    protected void openQQ(String qq) {
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
        Uri uri = Uri.parse(url);
        String action = Intent.ACTION_VIEW;
        Intent intent = new Intent(action, uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            toast(R.string.open_failure);
            e.printStackTrace();
        }
    }

    /**
     * Group-chat form of openQQ, with the same failure handling.
     */
    protected void openQQGroup(String group) {
        String url = "mqqwpa://im/chat?chat_type=group&uin=" + group;
        Uri uri = Uri.parse(url);
        String action = Intent.ACTION_VIEW;
        Intent intent = new Intent(action, uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            toast(R.string.open_failure);
            e.printStackTrace();
        }
    }

    /**
     * Starts a fixed external app's launcher activity by explicit component in a new task. If that
     * component is absent, startActivity throws and a toast appears instead.
     */
    protected void openWeixin() {
        Intent intent = new Intent();

        String pkg = "com.tencent.mm";
        String cls = "com.tencent.mm.ui.LauncherUI";
        ComponentName cmp = new ComponentName(pkg, cls);

        String action = Intent.ACTION_MAIN;
        intent.setAction(action);

        String category = Intent.CATEGORY_LAUNCHER;
        intent.addCategory(category);

        int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        intent.addFlags(flags);

        intent.setComponent(cmp);
        try {
            startActivity(intent);
        } catch (Exception e) {
            toast(R.string.open_failure);
            e.printStackTrace();
        }
    }

    /**
     * Normalizes the URL, derives a file name from it, forces an image extension, then downloads
     * the file, with mAjaxCallBack reporting the result.
     */
    protected void saveImageToSdcard(String url) {
        String imageUrl = NormalUtils.processSSL(url);
        String name = DownloadManager.getNameByUrl(getBaseContext(), imageUrl);
        name = processName(name);
        DownloadManager.download(getBaseContext(), name, imageUrl, mAjaxCallBack);
    }

    /**
     * One callback shared by every saveImageToSdcard call. Failure shows a toast; success shows a
     * toast and then media-scans the file if it exists, so it shows up in media apps.
     */
    private AjaxCallBack<File> mAjaxCallBack = new AjaxCallBack<File>() { //为下载文件注册一个回调，可在这里处理回调信息

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            toast(R.string.save_image_failure);
        }

        @Override
        public void onSuccess(File t) {
            super.onSuccess(t);
            toast(R.string.save_image_success);
            if (t != null && t.exists()) {
                scanMedia(t);
            }
        }
    };

    /**
     * Lowercases the name and adds ".jpg" unless it already ends in a known image extension. For
     * example, "Photo.PNG" becomes "photo.png" and "abc" becomes "abc.jpg". A null or empty name
     * is returned unchanged.
     */
    private String processName(String name) {
        if (!TextUtils.isEmpty(name)) {
            name = name.toLowerCase(Locale.CHINESE);
            if (!name.endsWith(".jpg") && !name.endsWith(".gif") && !name.endsWith(".png")
                    && !name.endsWith(".bmp") && !name.endsWith(".jpeg")) {
                name = name + ".jpg";
            }
        }
        return name;
    }

    /**
     * Opens the bundled help page from assets in BrowserActivity, with no title, content, menu or
     * image and the flags shown.
     */
    protected void help() {
        String title = null;
        String content = null;
        int menu = 0;
        String image = null;
        String url = "file:///android_asset/help/help.html";
        boolean share = true;
        boolean needFit = false;
        boolean bold = true;
        boolean needClear = true;
        BrowserActivity.open(this, title, content, menu, image, url, share, needFit, bold, needClear);
    }

    /**
     * True only for a non-empty URL that starts with the same asset prefix readAsset strips.
     */
    protected boolean isAsset(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("file:///android_asset/");
    }

    /**
     * Starts a fixed component of the payment plugin package. Any failure, including the package
     * being absent, is only printed, with no toast.
     */
    protected void startBmobPay() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            String packageName = "com.bmob.app.sport";
            String realName = "com.bmob.app.sport.wxapi.BmobActivity";
            ComponentName componentName = new ComponentName(packageName, realName);
            intent.setComponent(componentName);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * button1 cancels with no listener, and button2 installs the plugin.
     */
    protected void displayInstallPayPluginDialog(int message) {
        showDialog(R.string.friend_hint, message, R.string.cancel, R.string.ok, null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        installBmobPayPlugin();
                    }
                });
    }

    /**
     * Installs the plugin package stored in assets under that name through NormalUtils.
     */
    private void installBmobPayPlugin() {
        String apkName = "bp.db";
        NormalUtils.installApkFromAsset(this, apkName);
    }

    /**
     * Path overload; wraps the string in a File.
     */
    protected void scanMedia(String image) {
        scanMedia(new File(image));
    }

    /**
     * Asks the media scanner to index this one file so it becomes visible to media apps.
     */
    protected void scanMedia(File image) {
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.setData(Uri.fromFile(image));
        sendBroadcast(scan);
    }

    /**
     * message is a format resource whose two placeholders are filled by the two labels. For
     * example, "Read %1$s and %2$s" with "Terms" and "Privacy" gives "Read Terms and Privacy".
     * Each label is then found with indexOf, here Terms at 5 to 10 and Privacy at 15 to 22, and
     * gets pink color plus a non-underlined Clickable that opens its page. Both labels must appear
     * verbatim in the formatted text.
     */
    protected void displayPrivacyServices(TextView text, int message) {
        String services = getString(R.string.services_agreement);
        String privacy = getString(R.string.privacy_policy);
        String text1 = getString(message, services, privacy);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text1);

        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = services;
                int share = 0;
                String image = null;
                NormalUtils.openWeb(BaseActivity.this, services, title, share, image,
                        "http://www.horoscope-site.example/services_agreement.html", true);
            }
        };

        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = privacy;
                int share = 0;
                String image = null;
                NormalUtils.openWeb(BaseActivity.this, privacy, title, share, image,
                        "http://www.horoscope-site.example/privacy_policy.html", true);
            }
        };

        int start1 = text1.indexOf(services);
        int end1 = services.length() + start1;
        // The color spans use EXCLUSIVE_INCLUSIVE, so text inserted right after a label would take
        // the color; the clickable spans stay EXCLUSIVE_EXCLUSIVE.
        int span = SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE;
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), start1, end1, span);
        ssb.setSpan(new Clickable(listener1, false), start1, end1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start2 = text1.indexOf(privacy);
        int end2 = privacy.length() + start2;
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), start2, end2, span);
        ssb.setSpan(new Clickable(listener2, false), start2, end2, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.setText(ssb);
        // Without LinkMovementMethod, the clickable spans would receive no taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Parameterless hook run by evaluateApp's buttons and by the text size dialog.
     */
    public interface Callback {
        public void callback();
    }

    /**
     * A ClickableSpan that forwards clicks to a View.OnClickListener and controls the underline.
     * The one-argument constructor keeps the underline on.
     */
    protected static class Clickable extends ClickableSpan implements View.OnClickListener {
        private View.OnClickListener mListener;

        private boolean mUnderlineText = true;

        public Clickable(View.OnClickListener listener, boolean underlineText) {
            mListener = listener;
            mUnderlineText = underlineText;
        }

        public Clickable(View.OnClickListener listener) {
            this(listener, true);
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        /**
         * The base span first applies the link color and underline; only the underline is then
         * overridden.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(mUnderlineText);
        }
    }
}
