/*
 * Holds one process-wide application Context in a static field, which package code sets and any
 * caller reads.
 */
package com.pelvarex.zpclient;

import android.content.Context;

public class ApplicationContextFactory {

    private static Context appContext;

    static void setApplicationContext(Context applicationContext) {
        appContext = applicationContext;
    }

    public static Context getApplicationContext() {
        return appContext;
    }
}
