/*
 * Checks the home feed in MainActivity against the stub server. The stored city decides which jobs
 * show, pull-to-refresh brings in a newer job and scrolling loads page two. The titles list
 * mirrors the expected feed order, newest first, and publishAs publishes in reverse so the server
 * order matches it. A second test checks where the city comes from when none is stored. open waits
 * for the loading overlay before any view is read.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.pelvarex.client.api.model.Job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the home feed of the stored city, empty, refreshed, paged to the end, opening a job. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Test
    public void feedOfStoredCityPagesInAndOpensJob() throws Exception {
        AppTestSupport.server();
        AppTestSupport.login("13800138041");
        SharedPreferencesUtil.saveLocation(RuntimeEnvironment.getApplication(), "广州");
        MainActivity empty = open();
        assertEquals("广州", ((TextView) empty.findViewById(R.id.city)).getText().toString());
        // Nothing is published yet, so the list is empty and the empty view shows.
        assertEquals(0, count(empty.findViewById(R.id.job_list)));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());

        // Another user publishes there; the logged-in user's own job stays out of his feed.
        publish("广州自己的职位");
        // add(0, ...) leaves titles running from the job numbered 10 down to 0; publishAs walks it
        // backwards, publishing 0 first and 10 last, so the newest comes first in both.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            titles.add(0, "广州职位" + i);
        }
        publishAs("13800138042", titles);
        // Ten of the eleven jobs fill page one.
        MainActivity main = open();
        ListView list = main.findViewById(R.id.job_list);
        assertEquals(10, count(list));
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());

        // A twelfth job is published after the screen has loaded and is put at the front of
        // titles, so only a refresh can bring it in.
        titles.add(0, "广州职位11");
        publishAs("13800138042", titles.subList(0, 1));
        View pull = main.findViewById(R.id.pull_to_refresh);
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y coordinate: press at 10, drag to 300 and then 600,
        // release at 600, all at x 100 with one timestamp, a long pull down the refresh view.
        int[][] drag = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600},
                {MotionEvent.ACTION_UP, 600}};
        for (int[] e : drag) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        // The refresh is done once row 0 shows the new job.
        AppTestSupport.waitFor(() -> titles.get(0).equals(((Job) list.getItemAtPosition(0)).getTitle()));

        // Row 9 is the last row of page one; selecting it loads page two, making 12 rows, the 10
        // loaded plus the 2 left.
        list.setSelection(9);
        AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return count(list) == 12;
        });
        for (int i = 0; i < 12; i++) {
            assertEquals(titles.get(i), ((Job) list.getItemAtPosition(i)).getTitle());
        }

        // Positions are used directly as job indexes, so position 11 is the last job; the intent
        // must carry 11, that job's id at index 11, and the area code the jobs were published
        // with.
        list.performItemClick(null, 11, 11);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(11, detail.getIntExtra(Intent.EXTRA_UID, -1));
        assertEquals(((Job) list.getItemAtPosition(11)).getJobId(),
                detail.getStringArrayListExtra(Intent.EXTRA_INTENT).get(11));
        assertEquals("440100", detail.getStringExtra(HomeFragment.LOCATION_CODE));
    }

    @Test
    public void cityComesFromLocationElseDefault() throws Exception {
        AppTestSupport.server();
        // With no stored location and no located city, the city defaults to 北京 and is stored.
        TextView city = open().findViewById(R.id.city);
        assertEquals("北京", city.getText().toString());
        assertEquals("北京", SharedPreferencesUtil.getLocation(RuntimeEnvironment.getApplication()));

        SharedPreferencesUtil.saveLocation(RuntimeEnvironment.getApplication(), null);
        // The system property is expected to make 深圳 the located city; it is cleared in finally so
        // it cannot leak into other tests.
        System.setProperty("amap.location.city", "深圳");
        try {
            assertEquals("深圳", ((TextView) open().findViewById(R.id.city)).getText().toString());
        } finally {
            System.clearProperty("amap.location.city");
        }
    }

    private static MainActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View loading = main.findViewById(R.id.overlayLoading);
        AppTestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
        return main;
    }

    private static int count(ListView list) {
        // Only the footer is subtracted, matching the use of raw positions as job indexes.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Publishes as another user, then logs the first user in again. */
    private static void publishAs(String phone, List<String> titles) throws Exception {
        AppTestSupport.server();
        AppTestSupport.login(phone);
        for (int i = titles.size() - 1; i >= 0; i--) {
            publish(titles.get(i));
        }
        AppTestSupport.server();
        AppTestSupport.login("13800138041");
    }

    private static void publish(String title) {
        // Every job goes to company c1003 in area 440100, the code that the detail intent must
        // carry.
        AppTestSupport.publishJob(title, "c1003", "440100", 0);
    }
}
