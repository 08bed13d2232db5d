/*
 * Drives the company detail screen under Robolectric against the stub server that AppTestSupport
 * starts. Eleven jobs are published for one company, and open builds the screen. The test then
 * waits in turn on the header, the welfare tags, the intro toggle and the paged job list, and
 * finally taps a job and checks the intent it starts. rows strips header and footer views, so its
 * counts are job rows only. Opening an unknown id comes last, and its toasts are counted from a
 * snapshot taken just before.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarex.zpclient.data.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import me.gujun.android.taggroup.TagGroup;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.model.Job;

import static com.pelvarex.zpclient.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: a company's header (images, intro that expands, welfare tags) above its jobs in
 * progress, paged; a tapped job opens the detail with the list and its last page. An unknown
 * company shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyDetailTest {

    @Test
    public void showsCompanyPagesJobsAndOpensOne() throws Exception {
        AppTestSupport.server();
        AppTestSupport.login("13900000801");
        for (int i = 0; i < 11; i++) {
            AppTestSupport.publishJob("产品经理 " + i, "c1001", "330000", 0);
        }
        // The expected total is read from the server rather than taken from the loop count, so the
        // job number label and the size of the second page are checked against what the company
        // actually holds.
        int total = DataService.getCompanyPublishedJobs("c1001").getTotal();
        CompanyDetailActivity company = open("c1001");
        TextView name = company.findViewById(R.id.name);
        waitFor(() -> "北京云帆科技有限公司".equals(name.getText().toString()));
        assertEquals(2, ((ViewPager) company.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(Arrays.asList("五险一金", "年终奖", "弹性工作", "免费午餐"),
                Arrays.asList(((TagGroup) company.findViewById(R.id.welfare)).getTags()));
        // The toggle is the introduction group's second child; it is not visible at first, so the
        // wait advances the main looper in 20 ms steps until it is.
        TextView toggle = (TextView) ((ViewGroup) company.findViewById(R.id.introduction)).getChildAt(1);
        waitFor(() -> {
            shadowOf(company.getMainLooper()).idleFor(Duration.ofMillis(20));
            return toggle.getVisibility() == View.VISIBLE;
        });
        // One click must switch the toggle to its collapse wording, which shows that the intro is
        // now expanded.
        toggle.performClick();
        assertEquals("收起", toggle.getText().toString());

        ListView list = company.findViewById(R.id.job_list);
        int header = list.getHeaderViewsCount();
        // Page one holds 10 jobs; rows leaves out the header and any load-more footer.
        waitFor(() -> rows(list) == 10);
        assertEquals(String.valueOf(total), ((TextView) company.findViewById(R.id.job_number)).getText().toString());
        // Selecting the tenth job row (header + 9) reaches the end of page one so that page two
        // loads; with 11 jobs min(total, 20) expects 11 rows, and with 25 it would expect 20.
        list.setSelection(header + 9);
        waitFor(() -> {
            shadowOf(company.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rows(list) == Math.min(total, 20);
        });
        // Row 10 is the first job of page two, and it is expected to be the first one published.
        assertEquals("产品经理 0", ((Job) list.getItemAtPosition(header + 10)).getTitle());
        // Clicking position header + 10 must start the detail with index 10 (the header not
        // counted), every loaded job id, and page number 1, the zero-based second page, so the
        // detail can keep paging.
        list.performItemClick(null, header + 10, 10);
        Intent detail = shadowOf(company).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(10, detail.getIntExtra(Intent.EXTRA_UID, -1));
        assertEquals(rows(list), detail.getStringArrayListExtra(Intent.EXTRA_INTENT).size());
        assertEquals(1, ((Page<?>) detail.getSerializableExtra(HomeFragment.PREVIOUS_PAGE)).getNumber());

        // both the company and its job list are refused; waiting for both keeps a late error out of the next test
        int toasts = ShadowToast.shownToastCount();
        open("c9999");
        // The snapshot plus two means one toast for each refused request.
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals(company.getString(R.string.error_company_not_found), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The company id travels as the EXTRA_INTENT string extra; setup() runs create, start and
     * resume, so loading begins at once.
     */
    private static CompanyDetailActivity open(String companyId) {
        Intent intent = new Intent().putExtra(Intent.EXTRA_INTENT, companyId);
        return Robolectric.buildActivity(CompanyDetailActivity.class, intent).setup().get();
    }

    /**
     * With one header, 10 jobs and one footer, the adapter count of 12 gives 10.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
