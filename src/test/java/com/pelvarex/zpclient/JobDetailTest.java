/*
 * The first user publishes twelve jobs for one company and area. A second user creates two friends
 * with CVs and, through RecommendFixture, recommends one of them for the first home job. The
 * detail pager is opened with the home page's job ids, and the test follows that page to the
 * company screen and the recommend dialog. It then swipes to trigger paging, and finally opens a
 * second pager as from the company list, passing the whole Page rather than its number. ids turns
 * a page into the id list that both intents carry.
 */
package com.pelvarex.zpclient;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarex.zpclient.adpater.PeopleAdapter;
import com.pelvarex.zpclient.data.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.People;

import static com.pelvarex.zpclient.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: a second user opens the first of twelve jobs from the home list, opens its company and
 * recommends a friend (the one recommended before can't be chosen); swiping to the last job of
 * the home list or of the company's list loads their next page.
 */
@RunWith(RobolectricTestRunner.class)
public class JobDetailTest {

    @Test
    public void swipesOpensCompanyAndRecommends() throws Exception {
        AppTestSupport.server();
        AppTestSupport.login("13900000701");
        for (int i = 0; i < 12; i++) {
            AppTestSupport.publishJob("教研老师 " + i, "c1004", "110000", 0);
        }
        AppTestSupport.server();
        AppTestSupport.login("13900000702");
        // before is recommended for the first job right away, so the dialog must not let it be
        // chosen.
        People before = RecommendFixture.friendWithCv("老朋友");
        People chosen = RecommendFixture.friendWithCv("新朋友");
        Page<Job> home = DataService.getHomeJobPage("110000", 0);
        Job first = home.getContent().get(0);
        RecommendFixture.recommend(first.getJobId(), before, "之前推荐过");

        // Opened as from home, with the ids, the page number as PREVIOUS_PAGE and the location
        // code; without EXTRA_UID the pager starts at the first job.
        JobDetailActivity detail = open(new Intent().putStringArrayListExtra(Intent.EXTRA_INTENT, ids(home))
                .putExtra(HomeFragment.PREVIOUS_PAGE, home.getNumber()).putExtra(HomeFragment.LOCATION_CODE, "110000"));
        // The page's texts also serve as the assertion message, so a failure shows what was on
        // screen.
        View page = AppTestSupport.waitForPage(detail, first.getTitle());
        assertTrue(AppTestSupport.texts(page), AppTestSupport.texts(page).contains("杭州启明教育科技有限公司"));
        page.findViewById(R.id.company_row).performClick();
        Intent company = shadowOf(detail).getNextStartedActivity();
        assertEquals(CompanyDetailActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("c1004", company.getStringExtra(Intent.EXTRA_INTENT));

        page.findViewById(R.id.recommend_button).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView friends = dialog.findViewById(R.id.friend_list);
        PeopleAdapter adapter = (PeopleAdapter) friends.getAdapter();
        // The new friend is listed first; clicking 0 and then 1 must leave 0 selected, since 1 was
        // already recommended.
        assertEquals("新朋友 老朋友", adapter.getItem(0).getName() + " " + adapter.getItem(1).getName());
        friends.performItemClick(null, 0, 0);
        friends.performItemClick(null, 1, 1);
        assertEquals(0, adapter.getSelectedPosition());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> detail.getString(R.string.text_recommend_success).equals(ShadowToast.getTextOfLatestToast()));
        // A total of 2 is the earlier recommendation plus this one, and entry 0 must be the friend
        // chosen now.
        assertEquals(2, DataService.getUserJobRecommend(first.getJobId()).getTotal());
        assertEquals(chosen.getId(), DataService.getUserJobRecommend(first.getJobId()).getContent().get(0).getCandidate().getId());

        // both are recommended now: none can be chosen
        page.findViewById(R.id.recommend_button).performClick();
        // The old dialog stays the latest until the new one shows, so the test waits for a
        // different instance.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> detail.getString(R.string.error_select_friend).equals(ShadowToast.getTextOfLatestToast()));

        ViewPager pager = detail.findViewById(R.id.job_pager);
        // Item 9 is the last of the 10 loaded; with 12 jobs the pager should grow to 12, and
        // min(homeTotal, 20) caps it at two pages.
        pager.setCurrentItem(9);
        int homeTotal = DataService.getHomeJobPage("110000", 0).getTotal();
        waitFor(() -> pager.getAdapter().getCount() == Math.min(homeTotal, 20));

        Page<Job> companyJobs = DataService.getCompanyPublishedJobs("c1004");
        JobDetailActivity fromCompany = open(new Intent().putStringArrayListExtra(Intent.EXTRA_INTENT, ids(companyJobs))
                .putExtra(Intent.EXTRA_UID, 9).putExtra(HomeFragment.PREVIOUS_PAGE, companyJobs));
        ViewPager companyPager = fromCompany.findViewById(R.id.job_pager);
        waitFor(() -> companyPager.getAdapter().getCount() == Math.min(companyJobs.getTotal(), 20));
        assertEquals(9, companyPager.getCurrentItem());
    }

    private static JobDetailActivity open(Intent intent) {
        return Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
    }

    private static ArrayList<String> ids(Page<Job> page) {
        // ids keeps page order, so pager position i matches content entry i.
        ArrayList<String> ids = new ArrayList<>();
        for (Job job : page.getContent()) {
            ids.add(job.getJobId());
        }
        return ids;
    }

}
