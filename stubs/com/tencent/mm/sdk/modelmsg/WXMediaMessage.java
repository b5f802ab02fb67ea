// Stand-in for the WeChat share SDK: the shared message.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public String title;
    public String description;
    /** A WXTextObject, WXImageObject or WXWebpageObject. */
    public Object mediaObject;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
