// Stand-in for the WeChat share SDK: an image file to share.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject {

    public String imagePath;
}
