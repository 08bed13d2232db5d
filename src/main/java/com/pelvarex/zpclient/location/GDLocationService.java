/*
 * Gets a single location fix from the AMap client and reports only the city name to a
 * LocationListener. The constructor configures the client, and start requests the fix. The
 * callback substitutes a resource string when the city is null or empty. After any callback the
 * client is stopped, so each start yields at most one report.
 */
package com.pelvarex.zpclient.location;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelvarex.zpclient.R;

public class GDLocationService implements LocationService, AMapLocationListener {

    public AMapLocationClient mLocationClient = null;
    private Context mContext;
    private LocationListener locationListener;

    public GDLocationService(Context context, LocationListener locationListener) {
        mContext = context;
        this.locationListener = locationListener;
        mLocationClient = new AMapLocationClient(context);
        mLocationClient.setLocationListener(this);
        mLocationClient.setLocationOption(getOption());
    }

    private AMapLocationClientOption getOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // Battery-saving mode locates without GPS.
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // An address is required because the city name is read from the result.
        mOption.setNeedAddress(true);
        // Only one fix is requested per start.
        mOption.setOnceLocation(true);
        mOption.setWifiActiveScan(true);
        mOption.setInterval(5000);
        return mOption;
    }

    public void start() {
        mLocationClient.startLocation();
    }

    public void stop() {
        mLocationClient.stopLocation();
    }

    public void onLocationChanged(AMapLocation location) {
        if (locationListener != null) {
            String name = location.getCity();

            Log.d("GD Location", String.valueOf(name));
            Log.d("GD Location", "" + location.getErrorCode());
            Log.d("GD Location", location.getErrorInfo());
            // A failed or address-less fix has no city, so the configured default location name is
            // reported instead.
            if (name == null || "".equals(name)) {
                name = mContext.getResources().getString(R.string.default_location_name);
            }
            locationListener.onReceiveLocation(name);
        }
        // Runs even with no listener, so the client is always stopped after the first callback.
        stop();
    }
}
