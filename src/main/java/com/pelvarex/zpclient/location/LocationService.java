/*
 * Starts and stops location lookups.
 */
package com.pelvarex.zpclient.location;

public interface LocationService {

    public void start();

    public void stop();
}
