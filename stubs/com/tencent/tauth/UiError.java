// Stand-in for the Tencent QQ share SDK: the error a share reports (the app reads none of it).
package com.tencent.tauth;

public class UiError {
}
