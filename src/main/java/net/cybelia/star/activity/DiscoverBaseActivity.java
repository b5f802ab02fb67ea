/*
 * Base screen for discover features. onCreate reads an int id and a title from the launching
 * intent into mId and mTitle for subclasses, and the two static openDiscover overloads build that
 * intent either from a class or from a class name. On a back press it may show a rating prompt
 * instead of leaving, with mEncourage and mComplain as the two outcomes. Either outcome turns off
 * the stored like-new-function flag, so the prompt's conditions fail on later back presses.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import net.cybelia.star.R;
import net.cybelia.star.util.DiscoverUtils;
import net.cybelia.star.util.NormalUtils;

public class DiscoverBaseActivity extends BaseActivity {

    /**
     * Set to -1 when the intent lacks extra_id, and left at 0 when there is no intent at all.
     */
    protected int mId;
    protected String mTitle;

    /**
     * Set once the prompt has been shown, so the next back press in this instance leaves normally.
     */
    private boolean mLikeApp = false;

    private Callback mEncourage = new Callback() {

        @Override
        public void callback() {
            // 到market评分
            NormalUtils.installAppOnMarket(DiscoverBaseActivity.this, "net.cybelia.star");
            // 下架好玩的功能
            DiscoverUtils.setLikeNewFunction(getBaseContext(), false);
        }
    };

    private Callback mComplain = new Callback() {

        @Override
        public void callback() {
            // 打开反馈界面
            NormalUtils.openFeedback(DiscoverBaseActivity.this);
            // 下架好玩的功能
            DiscoverUtils.setLikeNewFunction(getBaseContext(), false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            mId = intent.getIntExtra("extra_id", -1);
            mTitle = intent.getStringExtra("extra_title");
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The prompt replaces leaving only when all five hold: the id is new, the stored flag is
        // on, both display switches are on, and it has not yet shown here. For example, on a
        // second back press mLikeApp is true, so super.onBackPressed() runs.
        final boolean isNew = DiscoverUtils.getNew(mId);
        boolean likeNewFunction = DiscoverUtils.getLikeNewFunction(getBaseContext());
        // 符合条件，开启弹窗
        if (isNew && likeNewFunction && DiscoverUtils.DISPLAY_NEW_FEATURE_RATING && mOnlineDisplayAds && !mLikeApp) {

            // 弹出征求意见窗口
            evaluateApp(R.string.like_new_function_message, mEncourage, mComplain);
            // 标记为已显示过
            mLikeApp = true;

        } else {
            super.onBackPressed();
        }
    }

    public static void openDiscover(Context context,
            Class<? extends DiscoverBaseActivity> clz, int id, String title, Bundle extras) {

        Intent intent = new Intent(context, clz);
        intent.putExtra("extra_id", id);
        intent.putExtra("extra_title", title);
        // Extras are added after id and title, so a same-named key in extras replaces those
        // values.
        intent.putExtras(extras);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.open_failure, Toast.LENGTH_LONG).show();
        }
    }

    public static void openDiscover(Context context, String clz, int id, String title,
            Bundle extras) {

        Intent intent = new Intent();
        // Resolves the class by name within this app's own package. A start failure, such as no
        // matching activity, is caught and reported with a toast instead of propagating.
        intent.setClassName(context.getPackageName(), clz);

        intent.putExtra("extra_id", id);
        intent.putExtra("extra_title", title);
        intent.putExtras(extras);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.open_failure, Toast.LENGTH_LONG).show();
        }
    }

}
