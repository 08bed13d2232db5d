/*
 * Builds two jobs by one publisher through RecommendFixture, plus two recommendations from a
 * second user on the first job, then logs the publisher back in and walks the UI. The me tab's job
 * list is read through the adapter wrapped by the ListView's header adapter. JobDetailActivity is
 * built from the intent the list click started, and its recommend list is searched row by row with
 * row, actions and answer. Results are checked both on screen and directly through DataService.
 * The 1600dp tall screen gives the lists room to lay out all their rows as children, which row
 * depends on.
 */
package com.pelvarex.zpclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvarex.zpclient.data.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.Recommend;

import static com.pelvarex.zpclient.AppTestSupport.texts;
import static com.pelvarex.zpclient.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: the publisher's own jobs in the me tab with their recommendation counts; a job's
 * received recommendations: CV download and CV by e-mail, reject with a comment, accept; another
 * job is cancelled and shows as cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyPublishedJobsTest {

    @Test
    public void handleReceivedRecommendations() throws Exception {
        AppTestSupport.server();
        AppTestSupport.login("13900190017");
        // Published first, this job ends up at adapter position 1 below and the later one at 0, so
        // the list shows the newest job first.
        String filled = RecommendFixture.publishJob("安卓开发工程师", 300);
        RecommendFixture.publishJob("测试工程师", 100);
        // Recommendations come from a different user than the publisher, so the session switches
        // before the friends are made and switches back afterwards.
        AppTestSupport.login("13900190117");
        People zhang = RecommendFixture.friendWithCv("张三");
        People li = RecommendFixture.friendWithCv("李四");
        RecommendFixture.recommend(filled, zhang, "五年安卓经验");
        RecommendFixture.recommend(filled, li, "熟悉 Kotlin");
        AppTestSupport.login("13900190017");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.meSection).performClick();
        waitFor(() -> main.findViewById(R.id.jobTab) != null);
        main.findViewById(R.id.jobTab).performClick();
        ListView jobs = main.findViewById(R.id.me_list);
        // The wrapped adapter counts only job rows, without the header, so positions 0 and 1 are
        // the two jobs.
        ListAdapter jobRows = ((HeaderViewListAdapter) jobs.getAdapter()).getWrappedAdapter();
        waitFor(() -> jobRows.getCount() == 2);
        String filledRow = texts(jobRows.getView(1, null, jobs));
        assertTrue(filledRow, filledRow.contains("安卓开发工程师") && filledRow.contains("已收到 2 个推荐"));
        assertTrue(texts(jobRows.getView(0, null, jobs)).contains("已收到 0 个推荐"));

        // performItemClick counts header views, so getHeaderViewsCount() + 1 is job row 1, the job
        // with recommendations.
        jobs.performItemClick(null, jobs.getHeaderViewsCount() + 1, 1);
        // Opened for a result; that result is handed back to MainActivity at the end.
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, opened.intent).setup().get();
        // The same detail activity later yields the other job's page too, so each page is looked
        // up by its title.
        View filledPage = AppTestSupport.waitForPage(detail, "安卓开发工程师");
        ListView received = filledPage.findViewById(R.id.recommend_list);
        // Rows become children only once laid out and filled from the server, so both candidate
        // rows are awaited.
        waitFor(() -> row(received, "李四") != null && row(received, "张三") != null);
        View zhangRow = row(received, "张三");
        assertTrue(texts(zhangRow), texts(zhangRow).contains("五年安卓经验"));

        // the CV: downloaded from its address on the server, then asked for by e-mail, which
        // needs the publisher's e-mail address in the profile
        zhangRow.findViewById(R.id.downloadCV).performClick();
        // Item 0 of the CV dialog downloads directly; item 1, used below, asks for the CV by
        // e-mail.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        DownloadManager downloads = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(zhang.getResume().getResourceURL(), shadowOf(request).getUri().toString());
        String file = shadowOf(request).getDestination().getPath();
        // The path is made of the received-recommendations folder, the job title, the
        // recommender's name and the candidate's name.
        assertTrue(file, file.endsWith("/Download/收到的推荐/安卓开发工程师/用户0117/张三的简历.pdf"));
        zhangRow.findViewById(R.id.downloadCV).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Without an e-mail in the publisher's profile, the e-mail option only shows an error
        // toast.
        waitFor(() -> detail.getString(R.string.error_bad_email).equals(ShadowToast.getTextOfLatestToast()));
        People me = DataService.currentUser();
        me.setEmail("hr@example.com");
        // Saved on the server, so the next try of the same dialog item succeeds.
        DataService.updateProfile(me);
        zhangRow.findViewById(R.id.downloadCV).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> detail.getString(R.string.cv_downloading_email_is_sent).equals(ShadowToast.getTextOfLatestToast()));

        // each answer changes only its own row
        answer(row(received, "李四"), R.id.reject, "经验 不符 & 再看看");
        // answer posts the rejection; its toast confirms that the server accepted it.
        waitFor(() -> detail.getString(R.string.recommend_is_rejected).equals(ShadowToast.getTextOfLatestToast()));
        // A row's action button group is hidden once its recommendation has an answer.
        waitFor(() -> actions(received, "李四") == View.GONE && actions(received, "张三") == View.VISIBLE);
        answer(row(received, "张三"), R.id.bid, "欢迎 加入");
        waitFor(() -> detail.getString(R.string.recommend_is_success_bid).equals(ShadowToast.getTextOfLatestToast()));
        // the job is filled now: it can no longer be cancelled
        waitFor(() -> actions(received, "张三") == View.GONE
                && filledPage.findViewById(R.id.cancel_job_button).getVisibility() == View.GONE);
        // Read straight from the server. Index 0 is the later recommendation (李四), so its comment
        // must come back with its spaces and ampersand unchanged; index 1 (张三) is the accepted
        // one.
        Page<Recommend> handled = DataService.getUserJobRecommend(filled);
        assertEquals("经验 不符 & 再看看", handled.getContent().get(0).getStatusComment());
        assertEquals(Recommend.Status.SUCCESS, handled.getContent().get(1).getStatus());

        // the other job is cancelled, and the list shows it so
        View other = AppTestSupport.waitForPage(detail, "测试工程师");
        other.findViewById(R.id.cancel_job_button).performClick();
        // Cancelling asks for confirmation, and the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> detail.getString(R.string.text_job_cancelled).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, other.findViewById(R.id.cancel_job_button).getVisibility());
        // Delivers the detail screen's return to MainActivity for the request that opened it; the
        // job list is then expected to show the new states.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        // Tags are compared by the drawable resource they were created from: row 0 must become
        // cancelled and row 1 success after the accept.
        waitFor(() -> statusTag(jobRows.getView(0, null, jobs)) == R.drawable.tag_cancel);
        assertEquals(R.drawable.tag_success, statusTag(jobRows.getView(1, null, jobs)));
    }

    /** Opens the row's reject or accept pop-up, types the comment and confirms. */
    private static void answer(View row, int action, String comment) {
        // The click opens a PopupWindow; the application shadow's latest pop-up is the one just
        // shown.
        row.findViewById(action).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.recmd_comment)).setText(comment);
        // ok sends the answer together with the typed comment.
        popup.getContentView().findViewById(R.id.ok).performClick();
    }

    /** The shown row of the candidate's recommendation. */
    private static View row(ListView list, String candidate) {
        // Only rows that are laid out are children, so a candidate not yet shown gives null, which
        // waitFor callers treat as not ready.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.candidate_name);
            // Children without a candidate name view are skipped.
            if (name != null && candidate.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int actions(ListView list, String candidate) {
        // Assumes the candidate's row is shown; if row returns null, this throws
        // NullPointerException.
        return row(list, candidate).findViewById(R.id.actionBtnGroup).getVisibility();
    }

    private static int statusTag(View jobRow) {
        // Yields the resource id the status image's drawable was created from, compared against
        // the R.drawable tag ids.
        return shadowOf(((ImageView) jobRow.findViewById(R.id.job_status)).getDrawable()).getCreatedFromResId();
    }

}
