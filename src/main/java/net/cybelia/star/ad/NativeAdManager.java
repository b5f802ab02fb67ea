/*
 * Shows one ad from the com.qq.e native express SDK in the activity's nativeContainer. loadAD
 * finds the container, creates the NativeExpressAD once (full width, automatic height, with this
 * object as listener) and requests one ad. The SDK answers through the callbacks. onADLoaded
 * releases the previous view, clears the container, then adds and renders the first returned view.
 * onADClosed empties and hides the container. Click and display events carry the app channel, with
 * "unknown" as fallback.
 */
package net.cybelia.star.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.LogUtils;
import net.cybelia.star.util.MobileClickAgent;
import net.cybelia.star.util.NormalUtils;

/**
 * 信息流广告管理器
 */
public class NativeAdManager implements NativeExpressAD.NativeExpressADListener {

    private static final String TAG = "NativeAdManager";

    private Activity mActivity;

    private LinearLayout mNativeContainer;
    /**
     * The view currently shown, kept so it can be destroyed when a new ad arrives or in destroy.
     */
    private NativeExpressADView mNativeExpressADView;
    /**
     * Created once and reused by later loadAD calls.
     */
    private NativeExpressAD mNativeExpressAD;

    public NativeAdManager(Activity activity) {
        mActivity = activity;
    }

    public void loadAD() {
        if (mNativeContainer == null) {
            if (mActivity != null) {
                mNativeContainer = (LinearLayout) mActivity.findViewById(R.id.nativeContainer);
            }
        }
        if (mNativeExpressAD == null && mActivity != null) {
            ADSize size = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
            mNativeExpressAD = new NativeExpressAD(mActivity, size, "YOUR_GDT_NATIVE_POS_ID", this);
        }
        if (mNativeExpressAD != null) {
            // Asks for one ad; onADLoaded uses only the first entry of the result.
            mNativeExpressAD.loadAD(1);
        }
    }

    public void destroy() {
        if (mNativeExpressADView != null) {
            // Releases only the last loaded view; the container and its children are left as they
            // are.
            mNativeExpressADView.destroy();
        }
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onADClicked");
        if (mActivity != null && Constants.RECORD_UMENG_EVENT) {
            String channel = getChannel();
            MobileClickAgent.onEvent(mActivity, "native_ad_click", channel);
        }
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onADClosed");
        // The container is hidden only when it held at least one child.
        if (mNativeContainer != null && mNativeContainer.getChildCount() > 0) {
            mNativeContainer.removeAllViews();
            mNativeContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onADExposure");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        LogUtils.i(TAG, "onADLoaded:" + list.size());
        if (mNativeExpressADView != null) {
            // The previous ad view is released before the container is cleared and refilled.
            mNativeExpressADView.destroy();
        }
        if (mNativeContainer != null) {
            if (mNativeContainer.getVisibility() != View.VISIBLE) {
                mNativeContainer.setVisibility(View.VISIBLE);
            }
            if (mNativeContainer.getChildCount() > 0) {
                mNativeContainer.removeAllViews();
            }
            if (list != null && list.size() > 0) {
                mNativeExpressADView = list.get(0);
                mNativeContainer.addView(mNativeExpressADView);
                // Rendering is started after the view is attached, and its outcome arrives in
                // onRenderSuccess or onRenderFail.
                mNativeExpressADView.render();
                if (mActivity != null && Constants.RECORD_UMENG_EVENT) {
                    String channel = getChannel();
                    MobileClickAgent.onEvent(mActivity, "native_ad_display", channel);
                }
            }
        }
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onADCloseOverlay");
    }

    @Override
    public void onNoAD(AdError adError) {
        // No view is added on this path, so the container keeps whatever it showed before.
        LogUtils.i(TAG, "onNoAD，eCode=" + adError.getErrorCode());
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onRenderSuccess");
    }

    /**
     * 获取渠道号
     */
    private String getChannel() {
        String channel = NormalUtils.getChannel(mActivity);
        if (TextUtils.isEmpty(channel)) {
            // A null or empty channel becomes "unknown", so the event label is never empty.
            channel = "unknown";
        }
        return channel;
    }
}
