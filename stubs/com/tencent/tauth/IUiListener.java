// Stand-in for the Tencent QQ share SDK: the listener a share reports to.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
