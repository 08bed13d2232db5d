/*
 * Drives MainActivity's bottom tabs. While logged out, the new job and me tabs each start
 * LoginActivity and leave the same HomeFragment in the content frame. After login, the new job tab
 * swaps in CreateJobFragment, and the home tab brings back that first HomeFragment instance. The
 * back key is then pressed twice: the first press only warns, and the second ends in an exit
 * attempt that a temporary SecurityManager turns into an exception the test can catch.
 */
package com.pelvarex.zpclient;

import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: new job and me need login, the home tab stays; back once warns, twice closes. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void tabsNeedLoginAndBackTwiceExits() throws Exception {
        AppTestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Kept so later checks compare by identity: the tabs must restore this very fragment, not
        // a new HomeFragment.
        Fragment home = main.getFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(home instanceof HomeFragment);

        // Both guarded tabs must behave alike while logged out, so one loop checks each.
        for (int tab : new int[]{R.id.jobSection, R.id.meSection}) {
            main.findViewById(tab).performClick();
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // Exactly one start per click; a second queued intent would mean the tab started two
            // screens.
            assertNull(shadowOf(main).getNextStartedActivity());
            // Runs any fragment transaction the click queued, so a wrongly committed swap shows up
            // in the next check instead of staying pending.
            main.getFragmentManager().executePendingTransactions();
            assertEquals(home, main.getFragmentManager().findFragmentById(R.id.main_content));
        }

        // From here the session counts as logged in, so the same tab click switches fragments
        // instead of starting LoginActivity.
        AppTestSupport.login("13800138020");
        main.findViewById(R.id.jobSection).performClick();
        main.getFragmentManager().executePendingTransactions();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof CreateJobFragment);
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.homeSection).performClick();
        main.getFragmentManager().executePendingTransactions();
        assertEquals(home, main.getFragmentManager().findFragmentById(R.id.main_content));

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press finishes and calls System.exit(0): the exit is refused here so the JVM lives.
        SecurityManager previous = System.getSecurityManager();
        // checkPermission is overridden to do nothing, so installing this manager and everything
        // else the test does stays allowed; only checkExit refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if the second press never tried to exit.
            throw new AssertionError("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally so that a failing assertion does not leave exits blocked for
            // later tests.
            System.setSecurityManager(previous);
        }
        // The exception left dispatchKeyEvent at the exit call, so finishing being true means
        // finish ran before the exit attempt.
        assertTrue(main.isFinishing());
    }
}
