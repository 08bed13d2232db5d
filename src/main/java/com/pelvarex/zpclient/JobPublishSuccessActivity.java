/*
 * Confirms a published job by loading its title in the background. It can open the job in
 * JobDetailActivity as a one-id list at position 0, or go back.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvarex.zpclient.data.DataService;

import java.util.ArrayList;

import me.pelvarex.client.api.model.Job;

/**
 * Shown after a job is published (job id under EXTRA_UID): names the job and opens it in the
 * detail screen, or goes back to the form.
 */
public class JobPublishSuccessActivity extends UtuiActivity {
    private TextView mJobTitleTextView;
    private String mJobId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_publish_success);

        mJobId = getIntent().getStringExtra(Intent.EXTRA_UID);
        mJobTitleTextView = (TextView) findViewById(R.id.job_title);

        Button viewButton = (Button) findViewById(R.id.viewJobButton);
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One id and no page extra, so the detail screen shows only this job and loads no
                // more.
                ArrayList<String> jobIdList = new ArrayList<String>();
                jobIdList.add(mJobId);
                Intent intent = new Intent(JobPublishSuccessActivity.this, JobDetailActivity.class);
                intent.putStringArrayListExtra(Intent.EXTRA_INTENT, jobIdList);
                intent.putExtra(Intent.EXTRA_UID, 0);
                startActivity(intent);
                // Finished so that back from the detail screen skips this one.
                finish();
            }
        });

        Button backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (mJobId != null) {
            LoadJobTask task = new LoadJobTask();
            registerAsyncTask(task);
            task.execute(mJobId);
        } else {
            // Without an id there is nothing to load or open, so the title stays as laid out.
            viewButton.setEnabled(false);
        }
    }

    private class LoadJobTask extends UtuiActivityTask<String, Void, Job> {

        @Override
        protected Job doInBackground(String... params) {
            // Checked before the request, so a cancelled task fetches nothing.
            if (isCancelled()) {
                return null;
            }
            return DataService.getJobDetail(params[0]);
        }

        @Override
        protected void onPostExecute(Job job) {
            super.onPostExecute(job);
            // A null job leaves the title untouched.
            if (job != null) {
                mJobTitleTextView.setText(job.getTitle());
            }
        }
    }
}
