package com.pelvarex.zpclient;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on Robolectric, its host here: the launcher activity is created as Android
 * would, the user waits for the intro and taps start, and each screen's texts are printed and
 * saved as a PNG under target/screens. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTestSupport.server();
        // The intent matches the one a launcher sends, so WelcomeActivity sees the same start as
        // on a device.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.pelvarex.zpclient", WelcomeActivity.class.getName());
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // The start button stays disabled until the intro is over.
        AppTestSupport.waitFor(() -> welcome.findViewById(R.id.start_btn).isEnabled());
        show(welcome, "welcome");

        welcome.findViewById(R.id.start_btn).performClick();
        // Robolectric only records the started intent, so MainActivity is built here from that
        // intent.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The main screen counts as ready only when the job list exists and the loading overlay is
        // no longer visible.
        AppTestSupport.waitFor(() -> main.get().findViewById(R.id.job_list) != null
                && main.get().findViewById(R.id.overlayLoading).getVisibility() != View.VISIBLE);
        show(main.get(), "main");
    }

    /**
     * Prints the screen's texts and saves its picture under the given name.
     */
    private static void show(android.app.Activity activity, String name) throws Exception {
        System.out.println("== " + name + " ==");
        System.out.println(AppTestSupport.texts(activity.getWindow().getDecorView()));
        System.out.println("saved " + AppTestSupport.savePng(activity, name));
    }
}
