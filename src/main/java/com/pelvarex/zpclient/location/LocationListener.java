/*
 * Receives the city name of a location fix.
 */
package com.pelvarex.zpclient.location;

public interface LocationListener {
    void onReceiveLocation(String cityName);
}
