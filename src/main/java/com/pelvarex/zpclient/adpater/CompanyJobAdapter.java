/*
 * Renders a company's job list: each row shows the title, a hot marker, reward, salary range,
 * experience, city, the getTuijian count and the created date. Reward, salary and date text are
 * formatted by StringUtil and DateUtil. setJobList swaps the list without notifying observers.
 */
package com.pelvarex.zpclient.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvarex.zpclient.R;
import com.pelvarex.zpclient.util.DateUtil;
import com.pelvarex.zpclient.util.StringUtil;

import java.util.List;

import me.pelvarex.client.api.model.Job;

public class CompanyJobAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private List<Job> mJobList;

	public CompanyJobAdapter(Context context, List<Job> jobs) {
		mContext = context;
		mJobList = jobs;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setJobList(List<Job> jobList) {
		mJobList = jobList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// No null check, so mJobList must be non-null while the adapter is in use.
		return mJobList.size();
	}

	@Override
	public Object getItem(int position) {
		return mJobList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View jobView = convertView;

		if (jobView == null) {
			// Inflated with no parent, so the layout root's own layout params are not applied.
			jobView = mInflater.inflate(R.layout.item_company_job, null);
		}

		TextView jobTitleTextView = (TextView) jobView.findViewById(R.id.job_title);
		ImageView jobHotView = (ImageView) jobView.findViewById(R.id.job_hot);
		
		TextView rewardTextView = (TextView) jobView.findViewById(R.id.job_reward);
		TextView jobSalaryTextView = (TextView) jobView.findViewById(R.id.job_salary);
		TextView workExperience = (TextView) jobView.findViewById(R.id.job_work_experience);
		TextView jobCityTextView = (TextView) jobView.findViewById(R.id.job_city);

		TextView recmdTextView = (TextView) jobView.findViewById(R.id.count);
		TextView jobCreateDate = (TextView) jobView.findViewById(R.id.job_created_date);

		

		Job job = mJobList.get(position);


		jobTitleTextView.setText(job.getTitle());
		
		// INVISIBLE rather than GONE keeps the marker's space, so the rows stay aligned whether or
		// not a job is hot.
		if(job.isHot()){
			jobHotView.setVisibility(View.VISIBLE);
		}else{
			jobHotView.setVisibility(View.INVISIBLE);
		}
		
		rewardTextView.setText(StringUtil.getRewardString(mContext, job.getReward()));
		jobSalaryTextView.setText(StringUtil.getSalaryString(mContext, job.getSalaryMin(), job.getSalaryMax()));
		workExperience.setText(job.getWorkingExperienceName());
		jobCityTextView.setText(job.getLocationName());

		// String.valueOf turns the count into text; passing an int to setText directly would be
		// read as a string resource id.
		recmdTextView.setText(String.valueOf(job.getTuijian()));
		jobCreateDate.setText(DateUtil.formatCreatedDate(job.getCreatedDate()));

		return jobView;
	}

}
