/*
 * Fills MainActivity's new job form field by field, as a user would. Pop-up lists are handled by
 * pick. Description and company come from their own activities, whose results are handed back
 * through receiveResult. The salary is set with synthetic touch events on the RangeBar. openForm
 * builds a fresh MainActivity and waits until the form has loaded, so it serves both for the first
 * form and for the refilled one. After publishing, the job is read back from the server and
 * compared field by field.
 */
package com.pelvarex.zpclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import me.pelvarex.client.api.model.Job;

import static com.pelvarex.zpclient.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: with 500 on the account the user fills the new job form (company and description from
 * their screens, city and industry from the cascading pop-ups, experience, salary pins, reward);
 * 600 keeps publish disabled, 300 with the company picked last enables it; the draft reaches the
 * server and the success screen opens; the form comes back filled, and the reward now above the
 * balance left disables it.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishJobTest {

    @Test
    public void publishesAndRefills() throws Exception {
        AppTestSupport.server();
        AppTestSupport.login("13900001401");
        AppTestSupport.fund(500);
        MainActivity main = openForm();
        // Kept across the steps, since the warning and the create button react to each field as it
        // changes.
        TextView warning = main.findViewById(R.id.rewardWarning);
        View create = main.findViewById(R.id.createButton);

        main.findViewById(R.id.cityRow).performClick();
        // Each row opens a two-level pop-up whose second list fills once the first choice is made.
        pick(R.id.provinceList, "广东", R.id.cityList, "广州");
        main.findViewById(R.id.industryRow).performClick();
        pick(R.id.industryList, "金融", R.id.functionList, "证券投资");

        main.findViewById(R.id.jobDescriptionRow).performClick();
        // The description screen is started for a result; building it from that intent and
        // delivering its result back imitates the round trip.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        InputJobDescriptionActivity describe = Robolectric.buildActivity(InputJobDescriptionActivity.class, started.intent).setup().get();
        ((EditText) describe.findViewById(R.id.inputJobDescriptionInput)).setText("负责量化策略研究与回测");
        // The confirm menu item sets the result intent that the next line reads.
        shadowOf(describe).clickMenuItem(R.id.action_confirm);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(describe).getResultIntent());

        main.findViewById(R.id.workExperienceInput).performClick();
        // Item 3 of the experience dialog; the experience name checked on the published job comes
        // from this choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ((EditText) main.findViewById(R.id.nameInput)).setText("量化分析师");
        ((EditText) main.findViewById(R.id.addressInput)).setText("广州市天河区珠江新城");
        RangeBar salary = main.findViewById(R.id.salaryRangeBar);
        // All three events share one down time: the press lands 40 pixels in from the right edge,
        // and the move and the release drop the pin at the middle.
        long t = SystemClock.uptimeMillis();
        salary.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, salary.getWidth() - 40, 20, 0));
        salary.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, salary.getWidth() / 2, 20, 0));
        salary.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, salary.getWidth() / 2, 20, 0));
        String salaryMax = ((TextView) main.findViewById(R.id.salaryMax)).getText().toString();
        // The drag must have lowered the maximum below 80; the shown value is reused to check the
        // stored salary.
        assertTrue(salaryMax, Integer.parseInt(salaryMax) < 80);

        EditText reward = main.findViewById(R.id.rewardInput);
        // 600 is above the 500 balance, so the warning shows and publish stays disabled.
        reward.setText("600");
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertFalse(create.isEnabled());
        reward.setText("300");
        // 300 fits the balance, yet publish stays disabled because no company has been chosen yet.
        assertFalse(create.isEnabled());

        // the company, picked last, enables publish
        main.findViewById(R.id.companyInput).performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        SelectCompanyActivity select = Robolectric.buildActivity(SelectCompanyActivity.class, started.intent).setup().get();
        ((EditText) select.findViewById(R.id.keywordInput)).setText("汇金");
        ListView companies = select.findViewById(R.id.company_list);
        // The keyword search runs asynchronously; exactly one match is expected, and it is tapped.
        waitFor(() -> companies.getAdapter().getCount() == 1);
        companies.performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertTrue(create.isEnabled());
        create.performClick();
        // the pickers' screens were started before it: the newest start is the success screen
        waitFor(() -> JobPublishSuccessActivity.class.getName().equals(
                shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
        // The intent is taken off the queue only after the peek shows the success screen.
        Intent success = shadowOf(main).getNextStartedActivity();
        assertEquals(JobPublishSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The success screen's intent carries the new job's id as EXTRA_UID, which is used to read
        // the job from the server.
        Job job = DataService.getJobDetail(success.getStringExtra(Intent.EXTRA_UID));
        // getSalaryMax() / 10000 must equal the number the pin showed, so the stored maximum is
        // the shown value scaled by 10000.
        assertEquals("量化分析师 上海汇金证券股份有限公司 广州 证券投资 3-5年 负责量化策略研究与回测 300 " + salaryMax,
                job.getTitle() + " " + job.getCompanyName() + " " + job.getLocationName() + " " + job.getIndustryName()
                        + " " + job.getWorkingExperienceName() + " " + job.getDescription() + " " + job.getReward()
                        + " " + job.getSalaryMax() / 10000);
        // The job stored locally as the last created one is still a draft.
        assertEquals(Job.Status.DRAFT, SharedPreferencesUtil.getLastCreatedJob(main).getJobStatus());

        MainActivity again = openForm();
        TextView refilled = again.findViewById(R.id.workExperienceInput);
        // The warning returns because publishing spent 300 of the 500, so the refilled reward of
        // 300 is above the 200 left.
        waitFor(() -> again.findViewById(R.id.rewardWarning).getVisibility() == View.VISIBLE);
        assertEquals("量化分析师 广州 300 " + job.getWorkingExperienceName(),
                ((TextView) again.findViewById(R.id.nameInput)).getText() + " "
                        + ((TextView) again.findViewById(R.id.cityInput)).getText() + " "
                        + ((TextView) again.findViewById(R.id.rewardInput)).getText() + " " + refilled.getText());
        // For the same reason, publish is disabled on the refilled form.
        assertFalse(again.findViewById(R.id.createButton).isEnabled());
    }

    /** The new job tab, once the balance and the work experiences have loaded. */
    private static MainActivity openForm() throws Exception {
        // Each call builds a new activity, so the second call shows the form as restored, not as
        // it was left.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.jobSection).performClick();
        // Ready when the reward field exists with its hint and the experience field shows a loaded
        // value.
        waitFor(() -> main.findViewById(R.id.rewardInput) != null
                && ((TextView) main.findViewById(R.id.rewardInput)).getHint() != null
                && ((TextView) main.findViewById(R.id.workExperienceInput)).getText().length() > 0);
        return main;
    }

    /** In the latest cascading pop-up, taps the shown row of each list, once the list shows it. */
    private static void pick(int firstList, String first, int secondList, String second) throws Exception {
        // The pop-up just opened by the row click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Each step pairs a list id with the text to tap; the second list fills only after the
        // first tap.
        for (Object[] step : new Object[][]{{firstList, first}, {secondList, second}}) {
            ListView list = popup.getContentView().findViewById((Integer) step[0]);
            // A one-element array lets the lambda hand the found row back out.
            View[] row = new View[1];
            waitFor(() -> {
                // Each poll lets the main looper run 20 ms of posted work, so list loading and
                // layout can progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                for (int i = 0; i < list.getChildCount(); i++) {
                    // Rows are TextViews themselves; among the shown children, the last match
                    // wins.
                    if (step[1].equals(((TextView) list.getChildAt(i)).getText().toString())) {
                        row[0] = list.getChildAt(i);
                    }
                }
                return row[0] != null;
            });
            row[0].performClick();
        }
        // Picking from the second level must close the pop-up.
        assertFalse(popup.isShowing());
    }
}
