/*
 * Binds a list of Job objects to rows of the item_job_list2 layout for a list widget. The list
 * comes from the constructor or from setJobList, and getCount, getItem and getView all read it by
 * position. getView reuses a recycled row when one is offered and finds its child views. It then
 * fills them from the job at that position, using getStatusResId to choose the status tag image
 * and a red or grey background for the rec_shape block.
 */
package com.pelvarex.zpclient.adpater;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvarex.zpclient.R;
import com.pelvarex.zpclient.util.DateUtil;
import com.pelvarex.zpclient.util.StringUtil;

import java.util.List;

import me.pelvarex.client.api.model.Job;

public class JobItem2Adapter extends BaseAdapter {
    private Context mContext;
    private List<Job> mJobList;
    private LayoutInflater mInflater = null;

    public JobItem2Adapter(Context context, List<Job> jobList) {
        this.mContext = context;
        this.mJobList = jobList;
        // The inflater is fetched once from the system service and reused for every row that has
        // to be created.
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * map the job status id to its tag image
     */
    public static int getStatusResId(Job.Status status) {
        // Any status id not matched below keeps this default. For example, id 2 returns tag_handle
        // and id 3 returns tag_success.
        int resId = R.drawable.tag_handle;
        // status must be non-null, because getId is called on it directly; getView checks for null
        // before calling.
        switch (status.getId()) {
            case 0:
                resId = R.drawable.tag_handle;
                break;
            case 1:
                resId = R.drawable.ico_recruiting;
                break;
            case 3:
                resId = R.drawable.tag_success;
                break;
            case 4:
                resId = R.drawable.tag_cancel;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Only the reference is replaced, and nothing here calls notifyDataSetChanged, so the list
     * view shows the new data only after the caller triggers a refresh.
     */
    public void setJobList(List<Job> jobList) {
        this.mJobList = jobList;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not tied to a particular job once the list
        // changes.
        return position;
    }

    @Override
    public int getCount() {
        return mJobList.size();
    }

    @Override
    public Object getItem(int position) {
        return mJobList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so the code below overwrites the values shown for the
        // previous job.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_job_list2, null);
        }
        TextView jobCompanyNameView;
        TextView jobTitleView;
        TextView jobRewardView;
        TextView jobCreatedDateView;
        TextView jobTuijianView;
        ImageView jobStatusView;
        LinearLayout recommendLinearLayout;

        TextView jobSalaryTextView = (TextView) convertView.findViewById(R.id.job_salary);
        TextView workExperienceTextView = (TextView) convertView.findViewById(R.id.job_work_experience);
        TextView locationTextView = (TextView) convertView.findViewById(R.id.job_location);

        jobTitleView = (TextView) convertView.findViewById(R.id.job_title);
        jobCompanyNameView = (TextView) convertView
                .findViewById(R.id.job_company_name);
        jobRewardView = (TextView) convertView
                .findViewById(R.id.job_reward);
        jobCreatedDateView = (TextView) convertView
                .findViewById(R.id.job_created_date);
        jobTuijianView = (TextView) convertView.findViewById(R.id.job_tuijian);
        jobStatusView = (ImageView) convertView.findViewById(R.id.job_status);
        recommendLinearLayout = (LinearLayout) convertView.findViewById(R.id.rec_shape);

        Job job = mJobList.get(position);

        // The title, company, reward, date and status views are checked for null before use; the
        // salary, experience, location, tuijian and rec_shape views are used without checks and
        // must exist in the layout.
        if (jobTitleView != null)
            jobTitleView.setText(job.getTitle());
        if (jobCompanyNameView != null)
            jobCompanyNameView.setText(job.getCompanyName());
        if (jobRewardView != null)
            jobRewardView.setText(StringUtil.getRewardString(mContext, job.getReward()));
        if (jobCreatedDateView != null)
            jobCreatedDateView.setText(DateUtil.formatCreatedDate(job.getCreatedDate()));
        // The rec_shape background must be a GradientDrawable, or this cast fails; it is mutated so
        // that its color is the row's own, and the color is reset on every bind.
        GradientDrawable gradientDrawable = (GradientDrawable) recommendLinearLayout.getBackground().mutate();
        // The count from getTuijian is inserted into the fmt_total_received_recommends format
        // string.
        jobTuijianView.setText(mContext.getResources().getString(R.string.fmt_total_received_recommends, job.getTuijian()));
        // A count above zero gives a red background; zero or a negative value gives grey.
        if (job.getTuijian() > 0) {
            gradientDrawable.setColor(mContext.getResources().getColor(R.color.red));
        } else {
            gradientDrawable.setColor(mContext.getResources().getColor(R.color.grey));
        }

        // getStatusResId needs a non-null status, so the image is set only when both the view and
        // the status are present.
        if (jobStatusView != null && job.getJobStatus() != null) {
            jobStatusView.setImageResource(getStatusResId(job.getJobStatus()));
        }
        if (jobCompanyNameView != null) {
            jobCompanyNameView.setText(job.getCompanyName());
        }

        // The salary text is built by StringUtil from the job's minimum and maximum salary.
        jobSalaryTextView.setText(StringUtil.getSalaryString(mContext, job.getSalaryMin(), job.getSalaryMax()));
        workExperienceTextView.setText(job.getWorkingExperienceName());
        locationTextView.setText(job.getLocationName());

        return convertView;
    }
}
