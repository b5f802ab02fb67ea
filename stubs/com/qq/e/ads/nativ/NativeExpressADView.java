// Stand-in for the Tencent GDT ad SDK: a native express ad view, a plain empty view (no ad ever
// loads, so none is handed out).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
    }
}
