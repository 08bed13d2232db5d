/*
 * Shows one company, whose id arrives in the EXTRA_INTENT extra. Two background loads use that id:
 * LoadContentTask fills a header with the company's details, and LoadMoreTask fetches its jobs
 * page by page. The header is added to the LoadMoreListView. Reaching the end triggers another
 * LoadMoreTask that continues from previousPage, and each page is appended to mJobList and
 * mJobIdList in step. Tapping a job opens JobDetailActivity with the whole id list, the last page
 * and the tapped index.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvarex.zpclient.adpater.CompanyJobAdapter;
import com.pelvarex.zpclient.adpater.ImageViewPagerAdapter;
import com.pelvarex.zpclient.component.ExpandTextView;
import com.pelvarex.zpclient.component.LoadMoreListView;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.model.Company;
import me.pelvarex.client.api.model.Job;

public class CompanyDetailActivity extends UtuiActivity {

    private ImageView mLogo;
    private TextView mName;
    private TextView mInfo;
    private TextView mAddress;
    private ExpandTextView mIntroduction;
    private TagGroup mWelfare;
    private TextView mTotalJobs;

    private LoadMoreListView mJobListView;

    private CompanyJobAdapter mJobItemAdapter;

    private DisplayImageOptions options;
    private ViewPager viewPager;

    /**
     * One view per company image, built in LoadContentTask; they back the ViewPager adapter.
     */
    private List<ImageView> imageViews;
    private List<Job> mJobList;
    private Company company;
    /**
     * The last page received. It stays null until the first job load completes, and that null
     * picks the first-page call in LoadMoreTask.
     */
    private Page<Job> previousPage;
    /**
     * Job ids in list order, so index i matches mJobList.get(i) and the i-th row after the header.
     */
    private ArrayList<String> mJobIdList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail);
        final Intent intent = getIntent();

        final String companyId = intent.getStringExtra(Intent.EXTRA_INTENT);

        options = ImageUtil.getDefaultDisplayOptions();

        // Inflated without a parent so it can be added as the list header. Its child views are
        // looked up on detailView, not on the activity.
        View detailView = getLayoutInflater().inflate(R.layout.company_detail_header, null);
        viewPager = (ViewPager) detailView.findViewById(R.id.viewPager);
        imageViews = new ArrayList<>();

        mLogo = (ImageView) detailView.findViewById(R.id.logo);
        mName = (TextView) detailView.findViewById(R.id.name);
        mInfo = (TextView) detailView.findViewById(R.id.info);
        mAddress = (TextView) detailView.findViewById(R.id.address);
        mIntroduction = (ExpandTextView) detailView.findViewById(R.id.introduction);
        mWelfare = (TagGroup) detailView.findViewById(R.id.welfare);
        mTotalJobs = (TextView) detailView.findViewById(R.id.job_number);

        mJobListView = (LoadMoreListView) findViewById(R.id.job_list);
        // The header joins the list as a header view that can't be selected, so a tap on it opens
        // no job, and list positions are shifted by getHeaderViewsCount.
        mJobListView.addHeaderView(detailView, null, false);

        mJobIdList = new ArrayList<>();
        //设置适配器
        mJobList = new ArrayList<>();
        mJobItemAdapter = new CompanyJobAdapter(this, mJobList);
        mJobListView.setAdapter(mJobItemAdapter);

        mJobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CompanyDetailActivity.this, JobDetailActivity.class);
                intent.putStringArrayListExtra(Intent.EXTRA_INTENT, mJobIdList);
                intent.putExtra("PREVIOUS_PAGE", previousPage);
                // Subtracting the header count gives the index into mJobIdList: with one header, a
                // tap on the first job row gives position 1 and index 0.
                intent.putExtra(Intent.EXTRA_UID, position - mJobListView.getHeaderViewsCount());
                startActivity(intent);
            }
        });

        LoadMoreTask initTak = new LoadMoreTask();
        registerAsyncTask(initTak);
        // The first page is requested at once; later pages are requested only on load-more.
        initTak.execute(companyId);
        mJobListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                LoadMoreTask task = new LoadMoreTask();
                registerAsyncTask(task);
                // Each load-more needs a new task, since an AsyncTask instance can execute only
                // once.
                task.execute(companyId);
            }
        });

        LoadContentTask task = new LoadContentTask();
        task.execute(companyId);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_company_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches the company by id and fills the header fields and image pager from it.
     */
    private class LoadContentTask extends UtuiActivityTask<String, Integer, Company> {

        @Override
        protected Company doInBackground(String... params) {
            String id = params[0];
            return DataService.getCompanyDetail(id);
        }

        @Override
        protected void onPostExecute(Company company) {
            CompanyDetailActivity.this.company = company;
            // The logo is loaded only when its id is non-empty, and the id is passed straight to
            // ImageLoader as the image URI.
            if (!TextUtils.isEmpty(CompanyDetailActivity.this.company.getLogoId())) {
                ImageLoader.getInstance().displayImage(CompanyDetailActivity.this.company.getLogoId(), mLogo, CompanyDetailActivity.this.options);
            }
            mName.setText(CompanyDetailActivity.this.company.getCompanyName());
            mInfo.setText(CompanyDetailActivity.this.company.getCompanyCategories());
            mIntroduction.getContentTextView().setText(CompanyDetailActivity.this.company.getCompanyIntro());
            mAddress.setText(CompanyDetailActivity.this.company.getCompanyAddress());
            // Tags are set only when there is at least one welfare entry.
            if (CompanyDetailActivity.this.company.getWelfare() != null && CompanyDetailActivity.this.company.getWelfare().length > 0) {
                mWelfare.setTags(CompanyDetailActivity.this.company.getWelfare());
            }

            // With an images array, one ImageView is created per source and loaded asynchronously
            // by ImageLoader, and the pager is shown. An empty array still shows the pager, just
            // with no pages. Without an array, the pager is hidden.
            if (CompanyDetailActivity.this.company.getImages() != null) {
                for (String src : CompanyDetailActivity.this.company.getImages()) {
                    ImageView view = new ImageView(CompanyDetailActivity.this);
                    ImageLoader.getInstance().displayImage(src, view, CompanyDetailActivity.this.options);
                    imageViews.add(view);
                }
                viewPager.setVisibility(View.VISIBLE);
                viewPager.setAdapter(new ImageViewPagerAdapter(CompanyDetailActivity.this, imageViews));
                viewPager.addOnPageChangeListener(new ImageOnPageChangeListener());
            } else {
                viewPager.setVisibility(View.GONE);
            }
            super.onPostExecute(company);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    private class LoadMoreTask extends UtuiActivityTask<String, Void, Page<Job>> {

        @Override
        protected Page<Job> doInBackground(String... params) {
            if (isCancelled())
                return null;

            // The first call fetches page one; later calls pass the previous page so the next one
            // follows it. previousPage is shared with the click handler, so it is set in
            // onPostExecute, together with the id list.
            if(previousPage==null){
                return DataService.getCompanyPublishedJobs(params[0]);
            }else{
                return DataService.getCompanyPublishedJobsMore(params[0],previousPage);}
        }

        @Override
        protected void onPostExecute(Page<Job> jobPage) {
            super.onPostExecute(jobPage);
            if (jobPage != null) {
                // Stored before the next load-more can fire, so that request continues from this
                // page.
                previousPage = jobPage;
                mJobList.addAll(jobPage.getContent());
                // Keep the id list parallel to the job list: only append the new page
                for(Job job:jobPage.getContent()) {
                    mJobIdList.add(job.getJobId());
                }
                mJobItemAdapter.setJobList(mJobList);
                mJobItemAdapter.notifyDataSetChanged();
                // Loading more stays on while the loaded count is below the total. With 25 jobs in
                // pages of 10, the count is 20 after two pages, so 20 < 25 allows one more load.
                // After the third page the count is 25 and loading stops.
                mJobListView.setCanLoadMore(mJobItemAdapter.getCount() < jobPage.getTotal());
                // Tells the list this load has ended so a later scroll can trigger another.
                mJobListView.onLoadMoreComplete();
                mTotalJobs.setText(String.valueOf(jobPage.getTotal()));
            }
        }
    }

    /**
     * All three callbacks are empty, so nothing reacts to page changes.
     */
    private class ImageOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
