package com.pelvarex.zpclient.exception;

import android.content.Context;
import android.widget.Toast;

import com.pelvarex.zpclient.R;

/**
 * Process-wide handler for uncaught exceptions; it shows a short network-error toast and hands the
 * crash on to the handler that was the default at init, so call init before any crash can reach it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler crashHandler;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Lazily created singleton; synchronized so concurrent first calls still share one instance.
     */
    public static synchronized CrashHandler getInstance() {
        if (crashHandler != null) {
            return crashHandler;
        } else {
            crashHandler = new CrashHandler();
            return crashHandler;
        }
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init, once this is the default, keeps the handler found the first time.
        if (current != this) {
            defaultHandler = current;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The toast needs a looper, which a worker thread lacks; the crash is handed on either way.
        try {
            Toast.makeText(context, R.string.network_error_try_again, Toast.LENGTH_SHORT).show();
        } finally {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }
}
