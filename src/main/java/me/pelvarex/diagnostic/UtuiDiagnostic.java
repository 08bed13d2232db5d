/*
 * Declares a static startup hook that takes an Android Context and a channel string.
 */
package me.pelvarex.diagnostic;

import android.content.Context;

public class UtuiDiagnostic {

    public static void startup(final Context context, final String channel) {
    }
}
