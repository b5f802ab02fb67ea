// Stand-in for the Weibo share SDK: text to share.
package com.sina.weibo.sdk.api;

public class TextObject {

    public String title;
    public String description;
    public String text;
    public String actionUrl;
}
