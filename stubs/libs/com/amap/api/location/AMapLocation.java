package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation (getCity, getErrorCode,
 * getErrorInfo): the result AMapLocationClient hands to its listener. Codes as in the SDK: 0 is a
 * fix, 13 a failed network fix (no Wi-Fi list and no cell info).
 */
public class AMapLocation {

    private final String city;
    private final int errorCode;
    private final String errorInfo;

    AMapLocation(String city, int errorCode, String errorInfo) {
        this.city = city;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public String getCity() {
        return city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
