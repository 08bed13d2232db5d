package com.pelvarex.zpclient.exception;

import android.content.Context;
import android.widget.Toast;

import com.pelvarex.zpclient.R;

/**
 * Process-wide handler for uncaught exceptions; it only shows a short network-error toast, so call
 * init before any crash can reach it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler crashHandler;
    private Context context;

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
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Toast.makeText(context, R.string.network_error_try_again, Toast.LENGTH_SHORT).show();
    }
}
