/*
 * Sends error messages and throwables to Umeng's MobclickAgent, using the Context bound to the
 * calling thread through ContextHolder; every variant returns early outside Android.
 */
package me.pelvarex.diagnostic.monitor;

import com.umeng.analytics.MobclickAgent;

import me.pelvarex.diagnostic.context.AndroidEnvironment;
import me.pelvarex.diagnostic.context.ContextHolder;

public class DiagErrorReport {

    public static void reportError(String error, Throwable throwable) {
        if (AndroidEnvironment.notInAndroid())
            return;

        // The message and the throwable go out as two separate reports.
        MobclickAgent.reportError(ContextHolder.currentContext(), error);
        MobclickAgent.reportError(ContextHolder.currentContext(), throwable);
    }

    public static void reportError(String error) {
        if (AndroidEnvironment.notInAndroid())
            return;

        // Without a prior bindContext on this thread, the context passed here is null.
        MobclickAgent.reportError(ContextHolder.currentContext(), error);
    }

    public static void reportError(Throwable throwable) {
        if (AndroidEnvironment.notInAndroid())
            return;

        MobclickAgent.reportError(ContextHolder.currentContext(), throwable);
    }
}
