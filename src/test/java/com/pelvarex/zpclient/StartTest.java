/*
 * Launches WelcomeActivity as the launcher would, waits until its start button is enabled, and
 * checks the bundled database was copied to utui_4.s3db with version 4 stored in the package's
 * shared preferences. Paging to the last intro page and pressing start finishes the intro and
 * opens MainActivity on HomeFragment. Deleting the copy and launching again shows that the stored
 * version stops a second copy.
 */
package com.pelvarex.zpclient;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the intro copies the bundled database once per version code, then start opens the home tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void introCopiesDatabaseOnceThenStartsHome() throws Exception {
        AppTestSupport.server();
        WelcomeActivity welcome = launch();
        File db = new File(welcome.getFilesDir(), "utui_4.s3db");
        assertTrue(db.length() > 0);
        // The stored version, 4, matches the number in the file name; 0 is the default when
        // nothing was stored.
        assertEquals(4, welcome.getSharedPreferences(welcome.getPackageName(), Context.MODE_PRIVATE)
                .getInt("version", 0));

        ViewPager pager = welcome.findViewById(R.id.welcome_viewpager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        // The last child is taken as the page for index 2, the one that holds start_btn.
        View lastPage = pager.getChildAt(pager.getChildCount() - 1);
        lastPage.findViewById(R.id.start_btn).performClick();
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof HomeFragment);

        // Same version code: the copy is not made again.
        assertTrue(db.delete());
        launch();
        // The stored version is still 4, so the deleted file stays missing.
        assertFalse(db.exists());
    }

    private static WelcomeActivity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.pelvarex.zpclient", WelcomeActivity.class.getName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // launch() returns only once start_btn is enabled, and the checks after each launch rely
        // on that point.
        AppTestSupport.waitFor(() -> welcome.findViewById(R.id.start_btn).isEnabled());
        return welcome;
    }
}
