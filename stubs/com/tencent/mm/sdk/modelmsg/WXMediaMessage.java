// Stand-in for the WeChat share SDK: the shared message.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public String title;
    public String description;
    /** A WXTextObject, WXImageObject or WXWebpageObject. */
    public Object mediaObject;

    /** Nothing is sent here, so the thumbnail is not kept. */
    public void setThumbImage(Bitmap bitmap) {
    }
}
