/*
 * Seeds two jobs from one publisher and three recommendations from a second user: a friend with a
 * CV, one without, and one deleted afterwards. The publisher then rejects the first recommendation
 * with a comment. Logged in as the recommender, the me tab's recommend list must show one group
 * per job, newest job first; candidate finds a candidate's line inside a group. The test then
 * checks the rejection pop-up, the CV download path, the friend editor for a missing CV, the
 * refusal for the deleted friend, and the job row opening JobDetailActivity.
 */
package com.pelvarex.zpclient;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.Recommend;

import static com.pelvarex.zpclient.AppTestSupport.texts;
import static com.pelvarex.zpclient.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: the recommendations the user made, in the me tab, grouped by job with each one's
 * status and the publisher's comment; from there the job, the friend (to add a CV; refused for a
 * deleted friend) and the CV download.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRecommendsTest {

    @Test
    public void recommendationsGroupedByJob() throws Exception {
        AppTestSupport.server();
        AppTestSupport.login("13900190018");
        String product = RecommendFixture.publishJob("产品经理", 200);
        String ops = RecommendFixture.publishJob("运维工程师", 100);
        AppTestSupport.login("13900190118");
        People zhang = RecommendFixture.friendWithCv("张三");
        People wang = new People();
        wang.setName("王五");
        // createFriend returns the new id, which the recommendation and the later delete both
        // need.
        wang.setId(DataService.createFriend(wang));
        People zhao = new People();
        zhao.setName("赵六");
        zhao.setId(DataService.createFriend(zhao));
        Recommend rejected = new Recommend();
        // Only the id is set on rejected; rejectRecommend gets that object to identify the
        // recommendation.
        rejected.setId(RecommendFixture.recommend(product, zhang, "做过三年产品"));
        RecommendFixture.recommend(product, wang, "沟通能力强");
        RecommendFixture.recommend(ops, zhao, "熟悉 Linux");
        // Deleted after recommending, so the recommendation remains while the friend is gone.
        DataService.deleteFriend(zhao.getId());
        // The rejection is made as the publisher; the session then goes back to the recommender
        // whose list is shown.
        AppTestSupport.login("13900190018");
        DataService.rejectRecommend(rejected, "暂不 考虑");
        AppTestSupport.login("13900190118");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.meSection).performClick();
        waitFor(() -> main.findViewById(R.id.recommendTab) != null);
        main.findViewById(R.id.recommendTab).performClick();
        ListView list = main.findViewById(R.id.me_list);
        // Unwrapping the header adapter makes getCount and positions cover only the job groups.
        ListAdapter groups = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> groups.getCount() == 2);
        // Position 0 holds the job published last, position 1 the first.
        View opsGroup = groups.getView(0, null, list);
        View productGroup = groups.getView(1, null, list);
        assertTrue(texts(opsGroup), texts(opsGroup).contains("运维工程师") && texts(opsGroup).contains("赵六"));
        String shown = texts(productGroup);
        // Each line carries the recommender's own comment alongside the candidate's name.
        assertTrue(shown, shown.contains("产品经理") && shown.contains("王五") && shown.contains("沟通能力强"));

        // the publisher's reason for the rejection
        View zhangRow = candidate(productGroup, "张三");
        TextView reason = zhangRow.findViewById(R.id.showComment);
        // A rejected recommendation's line shows a fixed label that opens the publisher's comment.
        assertEquals(main.getString(R.string.show_reject_comment_on_recommend), reason.getText().toString());
        reason.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The pop-up shows the comment exactly as rejectRecommend stored it, inner space included.
        assertEquals("暂不 考虑", ((TextView) popup.getContentView().findViewById(R.id.comment)).getText().toString());
        popup.getContentView().findViewById(R.id.ok).performClick();

        zhangRow.findViewById(R.id.downloadCV).performClick();
        // Item 0 of the CV dialog downloads directly.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        DownloadManager.Request request = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(zhang.getResume().getResourceURL(), shadowOf(request).getUri().toString());
        String file = shadowOf(request).getDestination().getPath();
        // On this side the path is the my-recommendations folder, the job title, then a folder and
        // a file name both built from the candidate's name.
        assertTrue(file, file.endsWith("/Download/我的推荐/产品经理/张三/张三的简历.pdf"));

        // no CV yet: the friend opens for editing; a deleted friend can't get one
        candidate(productGroup, "王五").findViewById(R.id.uploadCV).performClick();
        // 王五 has no CV, so upload CV starts EditFriendActivity, and the intent must carry enough
        // to refill the friend's name.
        Intent edit = shadowOf(main).getNextStartedActivity();
        EditFriendActivity friend = Robolectric.buildActivity(EditFriendActivity.class, edit).setup().get();
        assertEquals("王五", ((EditText) friend.findViewById(R.id.nameInput)).getText().toString());
        // For the deleted friend, the same button only shows a toast; the empty start queue below
        // proves it started nothing.
        candidate(opsGroup, "赵六").findViewById(R.id.uploadCV).performClick();
        assertEquals(main.getString(R.string.reject_deleted_friend_cv_uploading), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A group's job row opens that job's detail screen.
        productGroup.findViewById(R.id.job_row).performClick();
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The title loads asynchronously, so the check waits for it.
        waitFor(() -> "产品经理".equals(((TextView) detail.findViewById(R.id.job_title)).getText().toString()));
    }

    /** The group's line for the candidate. */
    private static View candidate(View group, String name) {
        // Each child of candidate_list is one candidate line, and the first one with a matching
        // name is returned.
        ViewGroup candidates = group.findViewById(R.id.candidate_list);
        for (int i = 0; i < candidates.getChildCount(); i++) {
            View row = candidates.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.candidate_name)).getText().toString())) {
                return row;
            }
        }
        // Fails with the missing name instead of returning null, so callers can chain findViewById
        // directly.
        throw new AssertionError("no candidate " + name);
    }
}
