/*
 * Exposes only start on a GDLocationService built for the given listener. Stopping happens inside
 * that service once it delivers a fix.
 */
package com.pelvarex.zpclient.location;

import android.content.Context;

public class LocationProvider {

    private LocationService locationService;

    public LocationProvider(Context context, LocationListener locationListener) {
        locationService = new GDLocationService(context, locationListener);
    }

    public void start() {
        locationService.start();
    }

}
