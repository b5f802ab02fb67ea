// Stand-in for the WeChat share SDK: text to share.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject {

    public String text;
}
