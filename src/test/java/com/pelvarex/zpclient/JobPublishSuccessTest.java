/*
 * Publishes one job and opens the success screen with its id as EXTRA_UID, then waits for the
 * title to load. The view button must start the detail with that one id at index 0 and finish the
 * screen. A second screen built without the extra must have the button disabled, yet still close
 * with back.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.widget.TextView;

import com.pelvarex.zpclient.data.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;


import static com.pelvarex.zpclient.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 23: the success screen names the job just published and opens it in the detail; opened
 * without a job id it can't open one.
 */
@RunWith(RobolectricTestRunner.class)
public class JobPublishSuccessTest {

    @Test
    public void namesAndOpensTheNewJob() throws Exception {
        AppTestSupport.server();
        AppTestSupport.login("13900002301");
        String jobId = AppTestSupport.publishJob("数控车工", "c1003", "440000", 0);

        JobPublishSuccessActivity success = Robolectric.buildActivity(JobPublishSuccessActivity.class,
                new Intent().putExtra(Intent.EXTRA_UID, jobId)).setup().get();
        TextView title = success.findViewById(R.id.job_title);
        // The title loads after setup(), so it is polled for.
        waitFor(() -> "数控车工".equals(title.getText().toString()));
        success.findViewById(R.id.viewJobButton).performClick();
        Intent detail = shadowOf(success).getNextStartedActivity();
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets a list holding only the new job and starts at index 0.
        assertEquals(Collections.singletonList(jobId), detail.getStringArrayListExtra(Intent.EXTRA_INTENT));
        assertEquals(0, detail.getIntExtra(Intent.EXTRA_UID, -1));
        assertTrue(success.isFinishing());

        JobPublishSuccessActivity none = Robolectric.buildActivity(JobPublishSuccessActivity.class).setup().get();
        // With no job id, the view button is expected to be disabled from the start.
        assertFalse(none.findViewById(R.id.viewJobButton).isEnabled());
        none.findViewById(R.id.backButton).performClick();
        assertTrue(none.isFinishing());
    }
}
