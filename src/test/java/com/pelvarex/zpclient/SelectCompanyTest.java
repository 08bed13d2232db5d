/*
 * Walks the company picker through its two modes: started with no extras it searches only the
 * signed-in user's companies, and with EXTRA_REFERRER set to true it searches all companies. Each
 * search types into keywordInput and waits for company_list to hold the expected count. The
 * profile and the job created through DataService first decide which companies count as the user's
 * own. The profile-mode picker then starts AddCompanyActivity and AuthCompanyActivity, whose
 * toasts show the requests reached the server; the e-mail set midway is what lets the join request
 * pass.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarex.zpclient.data.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.pelvarex.client.api.model.Company;
import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.People;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: companies are searched (the user's for a job, all for the profile) and picked; add and join requests reach the server. */
@RunWith(RobolectricTestRunner.class)
public class SelectCompanyTest {

    @Test
    public void searchPickAddAndJoin() throws Exception {
        AppTestSupport.server();
        AppTestSupport.login("13800138015");

        // joining needs an e-mail in the profile: without one the server's refusal is shown
        AuthCompanyActivity auth = Robolectric.buildActivity(AuthCompanyActivity.class).setup().get();
        // Run before the profile has an e-mail, so the server's refusal is expected as the latest
        // toast.
        auth.findViewById(R.id.authCompany).performClick();
        AppTestSupport.waitFor(() -> "邮箱地址无效".equals(ShadowToast.getTextOfLatestToast()));

        People me = DataService.currentUser();
        me.setEmail("me@example.com");
        // The profile company set here and the job created below give the user companies of their
        // own; the job-mode searches expect two of them.
        me.setCompany("北京云帆科技有限公司");
        DataService.updateProfile(me);
        Job job = new Job();
        job.setTitle("机械工程师");
        job.setCompanyId("c1003");
        job.setLocationCode("440300");
        DataService.createJob(job);

        // for a job: only the user's own companies match
        SelectCompanyActivity forJob = Robolectric.buildActivity(SelectCompanyActivity.class).setup().get();
        search(forJob, "有限公司", 2);
        // An empty keyword lists nothing rather than every company.
        search(forJob, "", 0);
        ListView mine = search(forJob, "科技", 1);
        shadowOf(mine).performItemClick(0);
        // The picked company comes back as the result intent's EXTRA_UID parcelable; its id and
        // name are joined with a space for one comparison.
        Company picked = shadowOf(forJob).getResultIntent().getParcelableExtra(Intent.EXTRA_UID);
        assertEquals("c1001 北京云帆科技有限公司", picked.getCompanyId() + " " + picked.getCompanyName());

        // for the profile: all companies; "my companies" from the me tab lists the user's own
        SelectCompanyActivity forProfile = Robolectric.buildActivity(SelectCompanyActivity.class,
                new Intent().putExtra(Intent.EXTRA_REFERRER, true)).setup().get();
        search(forProfile, "科技", 2);
        AutoCompleteTextView keyword = forProfile.findViewById(R.id.keywordInput);
        // The keyword field's autocomplete adapter is expected to offer the same two companies as
        // the list.
        AppTestSupport.waitFor(() -> keyword.getAdapter().getCount() == 2);
        // Both words with "&" between them match no company.
        search(forProfile, "科技 & 教育", 0);
        CompanyInfoListActivity myCompanies = Robolectric.buildActivity(CompanyInfoListActivity.class).setup().get();
        // search() takes a SelectCompanyActivity, so CompanyInfoListActivity is one; here it lists
        // the user's own companies and one of them matches.
        assertEquals("深圳智造机械有限公司", ((Company) search(myCompanies, "智造", 1).getItemAtPosition(0)).getCompanyName());

        // asking to add a company
        forProfile.findViewById(R.id.addCompanyButton).performClick();
        // The add screen is started for a result, and the same intent is handed to receiveResult
        // below so the picker can match the reply to its request.
        Intent add = shadowOf(forProfile).getNextStartedActivityForResult().intent;
        AddCompanyActivity addCompany = Robolectric.buildActivity(AddCompanyActivity.class, add).setup().get();
        ((EditText) addCompany.findViewById(R.id.nameInput)).setText("成都新锐软件有限公司");
        shadowOf(addCompany).clickMenuItem(R.id.action_save);
        // Passes the add screen's result code and data to the picker by hand, as the system would
        // when the add screen finishes.
        shadowOf(forProfile).receiveResult(add, shadowOf(addCompany).getResultCode(), shadowOf(addCompany).getResultIntent());
        AppTestSupport.waitFor(() -> "添加公司的申请已提交，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));

        // asking to join one
        forProfile.findViewById(R.id.authCompanyButton).performClick();
        AuthCompanyActivity join = Robolectric.buildActivity(AuthCompanyActivity.class,
                shadowOf(forProfile).getNextStartedActivity()).setup().get();
        TextView note = join.findViewById(R.id.authCompanyNote0);
        AppTestSupport.waitFor(() -> note.getText().toString().contains("me@example.com"));
        join.findViewById(R.id.authCompany).performClick();
        // The button must already be disabled right after the click, before the reply's toast is
        // awaited.
        assertFalse(join.findViewById(R.id.authCompany).isEnabled());
        AppTestSupport.waitFor(() -> "认证申请已提交，请查收 me@example.com 的邮件".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the keyword and waits until the list shows that many companies. */
    private static ListView search(SelectCompanyActivity activity, String keyword, int found) throws Exception {
        ListView list = activity.findViewById(R.id.company_list);
        ((EditText) activity.findViewById(R.id.keywordInput)).setText(keyword);
        // Here list.getCount() is compared as it stands; found is 0 when nothing matches.
        AppTestSupport.waitFor(() -> list.getCount() == found);
        return list;
    }
}
