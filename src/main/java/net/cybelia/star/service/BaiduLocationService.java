/*
 * Finds the device's province and city with the Baidu LocationClient and stores both in
 * Configuration. The constructor registers a listener and sets high accuracy, bd09ll coordinates,
 * a 5000 ms scan interval and address lookup. startRequestLocation starts the client once, and the
 * listener stops it at the first network-based fix. destroy stops the client if needed and
 * unregisters the listener.
 */
package net.cybelia.star.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import net.cybelia.star.config.Configuration;

public class BaiduLocationService {

    /**
     * Logging is off unless this public static flag is set; it and TAG are shared by every
     * instance.
     */
    public static boolean LOG = false;
    public static String TAG = BaiduLocationService.class.getSimpleName();

    private Context mContext;
    private LocationClient mLocationClient = null;

    private BDAbstractLocationListener mBDLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            log("onReceiveLocation");
            if (location != null) {
                int locType = location.getLocType();
                // Only network-based fixes are used; other fix types are ignored while the client
                // keeps scanning every 5000 ms. The client stops before the address is checked, so
                // a network fix with an empty province or city ends updates without saving
                // anything.
                if (locType == BDLocation.TypeNetWorkLocation) {
                    stop();
                    String province = location.getProvince();
                    String city = location.getCity();
                    if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                        Configuration.getInstance(mContext).setProvince(province);
                        Configuration.getInstance(mContext).setCity(city);
                        log("province:" + province + ",city:" + city);
                    }
                }
            }
        }
    };

    /**
     * The client is configured here but not started; that waits for startRequestLocation.
     */
    public BaiduLocationService(Context context) {
        mContext = context;
        mLocationClient = new LocationClient(mContext);
        mLocationClient.registerLocationListener(mBDLocationListener);
        LocationClientOption option = new LocationClientOption();
//设置定位模式，高精度，低功耗，仅设备
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
//可选，设置返回经纬度坐标类型，默认gcj02，gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setCoorType("bd09ll");
//可选，默认0，即仅定位一次，设置发起连续定位请求的间隔需要大于等于1000ms才是有效的
        option.setScanSpan(5000);
//可选，设置是否需要地址信息，默认不需要
        option.setIsNeedAddress(true);
//可选，默认false，设置是否需要设备方向结果
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * Despite its name this returns a new service, with its own client, on every call.
     */
    public static final BaiduLocationService getInstance(Context context) {
        return new BaiduLocationService(context);
    }

    public void startRequestLocation() {
        // When the client is already running, nothing is done, so repeated calls do not send extra
        // requests.
        if (!isStarted()) {
            start();
            requestLocation();
        }
    }

    public void destroy() {
        if (isStarted()) {
            stop();
        }
        // After this the instance receives no more fixes; the client object itself stays
        // referenced.
        mLocationClient.unRegisterLocationListener(mBDLocationListener);
    }

    private boolean isStarted() {
        return mLocationClient.isStarted();
    }

    private void start() {
        log("start");
        mLocationClient.start();
    }

    private void requestLocation() {
        log("requestLocation");
        mLocationClient.requestLocation();
    }

    private void stop() {
        log("stop");
        mLocationClient.stop();
    }

    private void log(String msg) {
        if (LOG) {
            Log.i(TAG, msg);
        }
    }
}
