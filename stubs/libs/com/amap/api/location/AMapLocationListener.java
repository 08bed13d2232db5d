package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationListener: the SDK is a
 * device service and is not served (see AMapLocationClient).
 */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
