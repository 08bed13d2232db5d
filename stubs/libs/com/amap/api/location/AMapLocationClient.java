package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient (constructor,
 * setLocationListener, setLocationOption, startLocation, stopLocation): positioning is a device
 * service that can't be had here, so no real positioning is done. After start the client reports
 * one result to the listener on the main thread, as the app's once-location option asks: no fix
 * (error 13, empty city) unless the system property "amap.location.city" names a city, which is
 * then reported as a fix.
 */
public class AMapLocationClient {

    public static final String CITY_PROPERTY = "amap.location.city";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored here, while the SDK's client applies its mode, interval and
     * once-location settings.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    private static AMapLocation locate() {
        String city = System.getProperty(CITY_PROPERTY);
        if (city == null || city.length() == 0) {
            return new AMapLocation("", 13, "定位失败，未获得WIFI列表和基站信息，且GPS当前不可用");
        }
        return new AMapLocation(city, 0, "success");
    }
}
