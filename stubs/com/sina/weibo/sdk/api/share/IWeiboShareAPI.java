// Stand-in for the Weibo share SDK: the API the app talks to.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean isWeiboAppInstalled();

    int getWeiboAppSupportAPI();

    /** Sends a SendMessageToWeiboRequest or a SendMultiMessageToWeiboRequest. */
    boolean sendRequest(Activity activity, Object request);
}
