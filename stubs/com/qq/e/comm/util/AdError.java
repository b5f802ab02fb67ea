// Stand-in for the Tencent GDT ad SDK: the error that onNoAD reports.
package com.qq.e.comm.util;

public class AdError {

    private final int mErrorCode;

    public AdError(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
