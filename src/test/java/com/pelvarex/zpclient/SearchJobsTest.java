/*
 * Drives SearchActivity end to end against the server that AppTestSupport.server() starts: twelve
 * jobs are published for location 310000, then blank, matching and non-matching keywords are typed
 * and submitted with the search button. Results are read from the job_list adapter, whose count is
 * always taken less one, so each expected number counts jobs alone. A second SearchActivity built
 * from the same intent reads the keywords back as hot-search tags, which ties the two activities
 * together through what the first one's searches left behind.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvarex.zpclient.data.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;
import me.pelvarex.client.api.model.Job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: search from the location home names. A keyword with Chinese, a space and "&" finds 12
 * jobs in two pages; a blank one searches nothing; "C++ #1=首选" finds none; both come back intact
 * as hot searches, and a hot search searches again.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Test
    public void searchesPagesAndOpensJob() throws Exception {
        AppTestSupport.server();
        AppTestSupport.login("13900000601");
        // All twelve titles contain "高级 R&D", so the later keyword matches every one; the index at
        // the end makes each title distinct.
        for (int i = 0; i < 12; i++) {
            AppTestSupport.publishJob("高级 R&D 工程师 " + i, "c1002", "310000", 0);
        }
        Intent intent = new Intent().putExtra(HomeFragment.LOCATION_CODE, "310000");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView list = search.findViewById(R.id.job_list);
        EditText keyword = search.findViewById(R.id.keywordInput);

        keyword.setText("  ");
        search.findViewById(R.id.searchButton).performClick();
        AppTestSupport.waitFor(() -> true);
        // With no jobs listed the adapter still reports one row, so 1 - 1 gives 0.
        assertEquals(0, list.getAdapter().getCount() - 1);

        keyword.setText("高级 R&D");
        search.findViewById(R.id.searchButton).performClick();
        // A first page of ten jobs is in when the adapter reports eleven rows.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() - 1 == 10);
        // Selecting index 9, the tenth and last loaded job, scrolls to the end of the first page;
        // after the idle the list asks for the next page and twelve jobs are listed.
        list.setSelection(9);
        shadowOf(search.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() - 1 == 12);
        // Job 0 was published first and sits at index 11, last in the list.
        assertEquals("高级 R&D 工程师 0", ((Job) list.getAdapter().getItem(11)).getTitle());
        shadowOf(list).performItemClick(11);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets all twelve loaded jobs as a string list, plus the clicked
        // position, 11.
        assertEquals(12, detail.getStringArrayListExtra(Intent.EXTRA_INTENT).size());
        assertEquals(11, detail.getIntExtra(Intent.EXTRA_UID, -1));

        // None of the published titles contains this keyword, whose "+", "#" and "=" would change
        // a query string if passed unencoded.
        keyword.setText("C++ #1=首选");
        search.findViewById(R.id.searchButton).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() - 1 == 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty).getVisibility());

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        TagGroup hot = again.findViewById(R.id.hotSearchTagGroup);
        AppTestSupport.waitFor(() -> hot.getTags().length > 0);
        List<String> tags = Arrays.asList(hot.getTags());
        // The failure message is the full tag list; both keywords must appear exactly as typed,
        // spaces and symbols included.
        assertTrue(tags.toString(), tags.contains("高级 R&D") && tags.contains("C++ #1=首选"));
        ListView againList = again.findViewById(R.id.job_list);
        // Clicking a hot tag writes it into keywordInput and searches again, giving the same first
        // page of ten.
        hot.getChildAt(tags.indexOf("高级 R&D")).performClick();
        AppTestSupport.waitFor(() -> againList.getAdapter().getCount() - 1 == 10);
        assertEquals("高级 R&D", ((EditText) again.findViewById(R.id.keywordInput)).getText().toString());
    }
}
