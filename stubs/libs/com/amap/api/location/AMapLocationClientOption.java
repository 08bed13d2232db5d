package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClientOption (the setters
 * the app calls): the stand-in client always reports one result and does no real positioning, so
 * the settings are not kept.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        return this;
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
    }

    public AMapLocationClientOption setInterval(long interval) {
        return this;
    }
}
