// Stand-in for the Weibo share SDK: a message with one media object.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

    public ImageObject mediaObject;
}
