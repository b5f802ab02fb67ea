// Stand-in for the Tencent GDT ad SDK: there is no ad, so a load ends in onNoAD and show() has
// nothing to show.
package com.qq.e.ads.interstitial2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    private final UnifiedInterstitialADListener mListener;

    public UnifiedInterstitialAD(Context context, String posId, UnifiedInterstitialADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> mListener.onNoAD(new AdError(404)));
    }

    public void show() {
    }
}
