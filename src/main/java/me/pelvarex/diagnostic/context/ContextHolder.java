/*
 * Keeps one Android Context per thread; bind it before code that reads currentContext, and unbind
 * it to release it.
 */
package me.pelvarex.diagnostic.context;

import android.content.Context;

public class ContextHolder {

    private static ThreadLocal<Context> localContext = new ThreadLocal<Context>();

    public static Context currentContext() {
        // Returns null when nothing is bound on this thread.
        return localContext.get();
    }

    public static void bindContext(Context context) {
        localContext.set(context);
    }

    public static void unbindContext() {
        localContext.remove();
    }
}
