/*
 * Checks the me tab against server data. One user is funded with 500 and publishes two jobs with a
 * reward of 100 each. The tab must show the user's name, the balance left, two published jobs and
 * zero recommendees. Each entry row must start its own screen, and logout must clear the stored
 * token and user and return to the home tab.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.widget.TextView;

import com.pelvarex.zpclient.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the me tab shows the user's summary from the server, opens its entries and logs out. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @Test
    public void summaryEntriesAndLogout() throws Exception {
        AppTestSupport.server();
        AppTestSupport.login("13800138010");
        AppTestSupport.fund(500);
        // Each publish takes its reward of 100 from the 500, which is why the balance below reads
        // 300.00.
        for (String title : new String[]{"Java工程师", "测试工程师"}) {
            AppTestSupport.publishJob(title, "c1001", "110000", 100);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.meSection).performClick();
        // The summary arrives asynchronously; waiting until the balance has text keeps the fields
        // from being read before the reply fills them.
        AppTestSupport.waitFor(() -> main.findViewById(R.id.balance) != null
                && ((TextView) main.findViewById(R.id.balance)).getText().length() > 0);
        TextView balance = main.findViewById(R.id.balance);
        // The default name ends with the last four digits of the login number.
        assertEquals("用户8010", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals("300.00", balance.getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.published_jobs)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.recmdees)).getText().toString());

        ShadowActivity shadow = shadowOf(main);
        // rows[i] must open screens[i], so the two arrays have to keep the same length and order.
        int[] rows = {R.id.editProfileRow, R.id.accountRow, R.id.companyRow, R.id.authCompanyRow, R.id.howToRow, R.id.addFriend};
        Class<?>[] screens = {EditProfileActivity.class, AccountBalanceActivity.class, CompanyInfoListActivity.class,
                AuthCompanyActivity.class, AccountHowToActivity.class, AddFriendActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // start caused by its own click.
            Intent started = shadow.getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        main.findViewById(R.id.logoutButton).performClick();
        // Logout completes asynchronously; authenticated level 0 marks it done before the stored
        // data is checked.
        AppTestSupport.waitFor(() -> main.getAuthenticatedLevel() == 0);
        assertNull(SharedPreferencesUtil.getUserToken(main));
        assertNull(SharedPreferencesUtil.getCurrentUser(main));
        // The home tab label turning blue shows the activity switched back to the home tab.
        assertEquals(main.getResources().getColor(R.color.blue), ((TextView) main.findViewById(R.id.text_home)).getCurrentTextColor());
    }
}
