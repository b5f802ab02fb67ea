// Stand-in for the Weibo share SDK: an image to share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public String title;
    public String description;
    public String actionUrl;
    public String imagePath;

    /** Nothing is sent here, so the bitmap is not kept. */
    public void setImageObject(Bitmap bitmap) {
    }
}
