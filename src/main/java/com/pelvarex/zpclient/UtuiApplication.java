package com.pelvarex.zpclient;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvarex.zpclient.exception.CrashHandler;

/**
 * Process-wide setup: the application context for the client, the image loader and the crash
 * handler.
 */
public class UtuiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, before the image loader, the crash handler or any activity can need the
        // application context.
        ApplicationContextFactory.setApplicationContext(getApplicationContext());
        // The image loader must be initialised before any image is displayed.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // init only keeps the context, so the handler is registered here.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }
}
