// Stand-in for the Baidu location SDK: a location fix (the stand-in client never makes one).
package com.baidu.location;

public class BDLocation {

    public static final int TypeNetWorkLocation = 1;

    private int mLocType;
    private String mProvince;
    private String mCity;

    public int getLocType() {
        return mLocType;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }
}
