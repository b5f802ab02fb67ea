/*
 * Shows the about screen with the version label, help, an introduction page, a community group
 * shortcut and a developer-options entry that stays hidden until the logo is tapped quickly many
 * times. Every clickable view sends its clicks to the single onClick, which picks the action by
 * comparing view identity. The logo also has a touch listener that consumes its events and turns
 * ACTION_UP into performClick, so logo taps still reach onClick and then displayDeveloperOptions.
 * Tapping the version starts a forced update through the PermissionAgent created in onCreate, and
 * the system's permission results are handed back to that agent.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.permission.PermissionAgent;
import net.cybelia.star.update.AppUpdateAgent;
import net.cybelia.star.util.ClipboardUtils;
import net.cybelia.star.util.NormalUtils;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * 连续点击图标显示开发者选项的时间限制
     */
    private static final long MAX_TIME = 5000L;

    /**
     * Threshold for mTimes. Because the counter is checked before it is incremented, the first
     * attempt needs 19 logo taps, and the 19th is the one that compares elapsed time against
     * MAX_TIME.
     */
    private static final int MAX_TOUCH_TIMES = 18;

    /**
     * 应用版本号
     */
    private TextView mTextVersion;

    /**
     * 帮助
     */
    private TextView mTextHelp;

    /**
     * 开发者选项
     */
    private TextView mTextDeveloperOptions;

    private ImageView mAppLogo;

    private ImageButton mBtnBack;

    private TextView mTextTitle;

    /**
     * 应用介绍
     */
    private TextView mTextIntroduction;

    private TextView mTextCommunication;

    private TextView mTextPrivacyServices;

    /**
     * Once true, displayDeveloperOptions does nothing, so the entry is revealed at most once per
     * activity instance.
     */
    private boolean mAlreadyDisplay = false;

    /**
     * Time of the first tap in the current counting window; 0 means no window has started yet.
     */
    private long mTouchTime = 0;

    /**
     * Logo taps counted in the current window; it is reset once the threshold is reached, whether
     * or not the entry was revealed.
     */
    private int mTimes = 0;

    private PermissionAgent mPermissionAgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mTextVersion = (TextView) findViewById(R.id.textVersion);
        mTextHelp = (TextView) findViewById(R.id.textHelp);
        mTextDeveloperOptions = (TextView) findViewById(R.id.textDeveloperOptions);
        mAppLogo = (ImageView) findViewById(R.id.appLogo);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mTextIntroduction = (TextView) findViewById(R.id.textIntroduction);
        mTextCommunication = (TextView) findViewById(R.id.textCommunication);
        mTextPrivacyServices = (TextView) findViewById(R.id.textPrivacyServices);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);

        // The entry starts hidden on every launch and only displayDeveloperOptions makes it
        // visible.
        mTextDeveloperOptions.setVisibility(View.GONE);
        mTextHelp.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mTextIntroduction.setOnClickListener(this);
        mTextVersion.setOnClickListener(this);
        mTextDeveloperOptions.setOnClickListener(this);
        mTextCommunication.setOnClickListener(this);
        mAppLogo.setOnClickListener(this);
        // onTouch returns true for every event, so the logo's own click handling is bypassed and
        // clicks arrive only through the performClick call on ACTION_UP.
        mAppLogo.setOnTouchListener(this);

        mTextTitle.setText(R.string.about);

        // Created before any click can reach forceUpdate, which needs the agent, and before
        // onRequestPermissionsResult can forward to it.
        mPermissionAgent = PermissionAgent.create(this);
        displayPrivacyServices(mTextPrivacyServices, R.string.about_privacy_services_format);
        initView();
    }

    private void initView() {
        Context context = getBaseContext();

        String version = NormalUtils.getAppVersionName(context);
        // The version row is hidden when no version name can be read, so an empty label is never
        // shown.
        if (!TextUtils.isEmpty(version)) {
            mTextVersion.setText(getString(R.string.app_version, version));
            mTextVersion.setVisibility(View.VISIBLE);
        } else {
            mTextVersion.setVisibility(View.GONE);
        }

        // Inherited flag; the introduction row is shown only while it is set.
        if (mOnlineDisplayAds) {
            mTextIntroduction.setVisibility(View.VISIBLE);
        } else {
            mTextIntroduction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (mTextHelp == v) {
            help();
        } else if (mBtnBack == v) {
            finish();
        } else if (mTextIntroduction == v) {
            BrowserActivity.open(this,
                    null,
                    null,
                    0,
                    "http://cdn.example/horoscope_icon_20190826.png",
                    "http://www.site.example/introduction.html",
                    true,
                    false,
                    false,
                    false);
        } else if (mTextVersion == v) {
            // The agent is passed so the update flow can ask for permissions, and the result comes
            // back through onRequestPermissionsResult.
            AppUpdateAgent.forceUpdate(this, mPermissionAgent);
        } else if (mTextCommunication == v) {
            openQQ();
        } else if (mTextDeveloperOptions == v) {
            DeveloperOptionsActivity.open(this);
        } else if (mAppLogo == v) {
            displayDeveloperOptions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the request code is forwarded; the agent is given neither the permissions nor the
        // grant results.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    /**
     * 打开QQ群
     */
    private void openQQ() {
        // The same group number is both opened and copied, so the user can still paste it if
        // opening the group does nothing.
        openQQGroup("123456789");
        //复制群号到剪切板
        ClipboardUtils.copy(getBaseContext(), "123456789");
        toast(R.string.copy_success);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return true;
    }

    /**
     * Example trace from a fresh state: tap 1 records the start time, taps 2 to 18 only count, and
     * tap 19 reveals the entry if it falls within 5000 ms of tap 1. Either way the counter and
     * start time are reset, then incremented, so the next attempt begins with mTimes at 1 and
     * records its start time on the following tap.
     */
    private void displayDeveloperOptions() {
        if (!mAlreadyDisplay) {
            if (mTimes < MAX_TOUCH_TIMES) {
                if (mTouchTime == 0) {
                    mTouchTime = System.currentTimeMillis();
                }
            } else {
                final long time = System.currentTimeMillis();
                if (time - mTouchTime <= MAX_TIME) {
                    mTextDeveloperOptions.setVisibility(View.VISIBLE);
                    mAlreadyDisplay = true;
                }
                mTimes = 0;
                mTouchTime = 0;
            }
            ++mTimes;
        }
    }

    /**
     * Starts the screen from any Context through a plain explicit intent with no extras.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }
}
