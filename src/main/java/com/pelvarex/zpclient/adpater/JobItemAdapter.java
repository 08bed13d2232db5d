/*
 * Binds a list of Job objects to rows of the item_job_list layout, including a company logo loaded
 * by Universal Image Loader. getCount reports zero while the list is null, so the adapter can be
 * attached before data arrives. getItem and getView index the list directly. Each row shows the
 * logo, title, company, city, salary, hot marker, reward, work experience, recommend count and
 * created date.
 */
package com.pelvarex.zpclient.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvarex.zpclient.R;
import com.pelvarex.zpclient.util.DateUtil;
import com.pelvarex.zpclient.util.ImageUtil;
import com.pelvarex.zpclient.util.StringUtil;

import java.util.List;

import me.pelvarex.client.api.model.Job;

public class JobItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<Job> mJobList;
    private LayoutInflater mInflater = null;
    /**
     * The display options are built once in the constructor and shared by every logo load.
     */
    private DisplayImageOptions options;

    public JobItemAdapter(Context context, List<Job> jobList) {
        this.mContext = context;
        this.mJobList = jobList;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.options = ImageUtil.getDefaultDisplayOptions();
    }

    public void setJobList(List<Job> jobList) {
        this.mJobList = jobList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mJobList == null ? 0 : mJobList.size();
    }

    @Override
    public Object getItem(int position) {
        return mJobList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is offered; otherwise the old row's views
        // are overwritten with this job's values.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_job_list, null);
        }
        ImageView logoImageView = (ImageView) convertView.findViewById(R.id.job_company_logo);
        TextView jobTitleTextView = (TextView) convertView.findViewById(R.id.job_title);
        TextView jobCompanyName = (TextView) convertView.findViewById(R.id.job_company_name);
        TextView jobCityTextView = (TextView) convertView.findViewById(R.id.job_city);
        TextView jobSalaryTextView = (TextView) convertView.findViewById(R.id.job_salary);
        ImageView hotImageView = (ImageView) convertView.findViewById(R.id.job_hot);
        TextView rewardTextView = (TextView) convertView.findViewById(R.id.job_reward);
        TextView workExperience = (TextView) convertView.findViewById(R.id.job_work_experience);
        TextView recomdCount = (TextView) convertView.findViewById(R.id.count);
        TextView createDateTextView = (TextView) convertView.findViewById(R.id.job_created_date);

        Job job = mJobList.get(position);

        // An empty or null logo URL shows default_icon; setting it explicitly, after cancelling a
        // load still running for the row, stops a recycled row from keeping another job's logo.
        if (!TextUtils.isEmpty(job.getLogo())) {
            ImageLoader.getInstance().displayImage(job.getLogo(), logoImageView, options);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(logoImageView);
            logoImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_icon));
        }

        if (jobTitleTextView != null) {
            jobTitleTextView.setText(job.getTitle());
        }

        if (jobCityTextView != null) {
            jobCityTextView.setText(job.getCity());
        }

        if (jobSalaryTextView != null) {
            jobSalaryTextView.setText(StringUtil.getSalaryString(mContext, job.getSalaryMin(), job.getSalaryMax()));
        }
        // GONE, unlike INVISIBLE, also frees the marker's space when the job is not hot.
        if (job.isHot()) {
            hotImageView.setVisibility(View.VISIBLE);
        } else {
            hotImageView.setVisibility(View.GONE);
        }
        rewardTextView.setText(StringUtil.getRewardString(mContext, job.getReward()));
        workExperience.setText(job.getWorkingExperienceName());
        // The count is turned into a String first, because TextView.setText(int) would treat a
        // bare int as a string resource id.
        recomdCount.setText(job.getTuijian() + "");
        // The created date is formatted by DateUtil before display.
        createDateTextView.setText(DateUtil.formatCreatedDate(job.getCreatedDate()));
        jobCompanyName.setText(job.getCompanyName());
        return convertView;
    }
}
