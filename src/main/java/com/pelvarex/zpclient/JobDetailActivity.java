/*
 * Shows a swipeable pager of job details and keeps the list of job ids growing as the user reaches
 * its end. The activity's id list is shared with the pager adapter. loadMoreIfLast starts a
 * LoadMoreTask, whose result appends ids and notifies the adapter. The isLoading and canLoadMore
 * flags control whether another load may start. Each page is a JobDetailFragment: it loads its job
 * and, for a logged-in user, works out whether the user published it and loads the matching
 * recommendations; the refresh, recommend and cancel tasks then redraw the page through showJob
 * and/or showRecommends.
 */
package com.pelvarex.zpclient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvarex.zpclient.adpater.JobItem2Adapter;
import com.pelvarex.zpclient.adpater.PeopleAdapter;
import com.pelvarex.zpclient.adpater.RecommendItemAdapter;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.listener.RefreshListViewListener;
import com.pelvarex.zpclient.util.DateUtil;
import com.pelvarex.zpclient.util.ImageUtil;
import com.pelvarex.zpclient.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.error.UtuiApiException;
import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.Recommend;

/**
 * Swipes through the jobs of the list it was opened from, one page per job id. At the last id the
 * next page of that list is loaded: by page number and location from the home list, or after the
 * passed Page from a company's list.
 */
public class JobDetailActivity extends UtuiFragmentActivity {

    private ViewPager mViewPager;
    private JobPagerAdapter mPagerAdapter;
    /**
     * Ids shown by the pager, in order. The adapter reads positions straight from this list, so it
     * is only appended to, and the adapter is notified after each change.
     */
    private ArrayList<String> mJobIdList;
    private String mLocationCode;
    /**
     * Number of the last home page loaded. It is used only when previousPage is null.
     */
    private int mPageNumber;
    /**
     * Last page of a company's list. When set, it chooses the source of the next load and
     * mPageNumber is ignored.
     */
    private Page<Job> previousPage;
    /**
     * Stays false unless the extras show that more can follow. It becomes false again once a load
     * returns an empty page, reaches the total, or fails.
     */
    private boolean canLoadMore = false;
    /**
     * Set while a LoadMoreTask runs, so repeated page selections at the end start only one load.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);
        Intent intent = getIntent();

        // a copy, so the caller's list is not changed when more ids are loaded
        mJobIdList = new ArrayList<>();
        // The ids come under EXTRA_INTENT and the start position under EXTRA_UID. A missing list
        // leaves the pager empty and shows the empty view.
        ArrayList<String> jobIds = intent.getStringArrayListExtra(Intent.EXTRA_INTENT);
        if (jobIds != null) {
            mJobIdList.addAll(jobIds);
        }
        int position = intent.getIntExtra(Intent.EXTRA_UID, 0);

        // HomeFragment sends the number of its last page with the location code,
        // CompanyDetailActivity the last page itself.
        mLocationCode = intent.getStringExtra(HomeFragment.LOCATION_CODE);
        // Read as a plain Object because its runtime type picks the source of more jobs.
        Object previous = intent.getExtras() == null ? null : intent.getExtras().get(HomeFragment.PREVIOUS_PAGE);
        // An Integer counts only together with a location code. Without one, no further home pages
        // are requested.
        if (previous instanceof Integer && mLocationCode != null) {
            mPageNumber = (Integer) previous;
            canLoadMore = true;
        } else if (previous instanceof Page) {
            previousPage = (Page<Job>) previous;
            // More can follow only if the passed page had jobs and fewer ids are held than its
            // total. For example, 20 ids of a total of 20 stops here, while 20 of 35 allows a
            // load.
            canLoadMore = !previousPage.getContent().isEmpty() && mJobIdList.size() < previousPage.getTotal();
        }

        // The same check runs again after every load, so the empty view follows the list.
        findViewById(R.id.empty).setVisibility(mJobIdList.isEmpty() ? View.VISIBLE : View.GONE);

        mViewPager = (ViewPager) findViewById(R.id.job_pager);
        mPagerAdapter = new JobPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadMoreIfLast(position);
            }
        });
        // An out-of-range position, such as 5 with 3 ids, is ignored and the pager opens at the
        // first job.
        if (position > 0 && position < mJobIdList.size()) {
            mViewPager.setCurrentItem(position, false);
        }
        // Position 0 is never passed to setCurrentItem, so a start at the last id (for example one
        // id at position 0) is checked here. isLoading stops a second start from the listener from
        // loading twice.
        loadMoreIfLast(mViewPager.getCurrentItem());
    }

    /**
     * A position at or past the last id qualifies; with 10 ids, positions 9 and up do. With no
     * ids, size - 1 is -1, so position 0 qualifies too.
     */
    private void loadMoreIfLast(int position) {
        if (canLoadMore && !isLoading && position >= mJobIdList.size() - 1) {
            isLoading = true;
            LoadMoreTask task = new LoadMoreTask();
            registerAsyncTask(task);
            task.execute();
        }
    }

    private class LoadMoreTask extends UtuiFragmentActivityTask<Void, Void, Page<Job>> {

        @Override
        protected Page<Job> doInBackground(Void... params) {
            // The company id comes from the last job of the previous page, so that page must hold
            // a job. A load only starts while canLoadMore is true, which requires a non-empty
            // page.
            if (previousPage != null) {
                List<Job> jobs = previousPage.getContent();
                String companyId = jobs.get(jobs.size() - 1).getCompanyId();
                return DataService.getCompanyPublishedJobsMore(companyId, previousPage);
            } else {
                // Home pages are fetched by number, one after the last loaded, for the same
                // location.
                return DataService.getHomeJobPage(mLocationCode, mPageNumber + 1);
            }
        }

        @Override
        protected void onPostExecute(Page<Job> page) {
            super.onPostExecute(page);
            // Cleared first so that a later selection can start the next load.
            isLoading = false;
            if (previousPage != null) {
                previousPage = page;
            } else {
                // Keeps the number the server reports for the page, rather than counting locally.
                mPageNumber = page.getNumber();
            }
            for (Job job : page.getContent()) {
                mJobIdList.add(job.getJobId());
            }
            // Loading stops when a page brings no jobs or the held ids reach the total. For
            // example, a total of 35 with 20 held plus 15 new gives 35 and stops.
            canLoadMore = !page.getContent().isEmpty() && mJobIdList.size() < page.getTotal();
            // Needed after the list grows, so that the pager's count matches mJobIdList and the
            // new ids become swipeable.
            mPagerAdapter.notifyDataSetChanged();
            findViewById(R.id.empty).setVisibility(mJobIdList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        protected void onError(Exception exception) {
            isLoading = false;
            // A failed load is not retried for the rest of this screen's life.
            canLoadMore = false;
            super.onError(exception);
        }
    }

    /**
     * A state pager, so fragments of pages far from the current one are removed and only their
     * saved state is kept.
     */
    private class JobPagerAdapter extends FragmentStatePagerAdapter {

        public JobPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new fragment built from the id alone; the fragment loads its own
            // data.
            return JobDetailFragment.newInstance(mJobIdList.get(position));
        }

        @Override
        public int getCount() {
            return mJobIdList.size();
        }
    }

    /**
     * One job: its detail, the company, and recommending a friend for it. For a job the user
     * published, the recommendations received are listed below the detail instead, and the job
     * can be cancelled.
     */
    public static class JobDetailFragment extends UtuiSupportFragment implements RefreshListViewListener {
        private static final String JOB_ID = "JOB_ID";

        private String mJobId;
        private Job mJob;
        /**
         * Known only after LoadRecommendTask finishes. Until then the job is treated as another
         * user's.
         */
        private boolean mIsOwnJob = false;
        /**
         * Last recommendation page loaded. It is null until one arrives, and refresh does nothing
         * while it is null.
         */
        private Page<Recommend> mRecommendPage;
        /**
         * Recommendations received for the user's own job. The same list object is handed to the
         * adapter, so it is cleared and refilled in place, never replaced.
         */
        private List<Recommend> mReceivedList = new ArrayList<>();
        /**
         * Candidate ids the user has already recommended for this job. The friend dialog uses it
         * to block picking them again.
         */
        private ArrayList<String> mRecommendedIdList = new ArrayList<>();
        private RecommendItemAdapter mRecommendAdapter;
        private DisplayImageOptions options;

        private ListView mRecommendListView;
        private View mLoadingView;
        private ImageView mLogoImageView;
        private TextView mTitleTextView;
        private ImageView mStatusImageView;
        private TextView mCompanyNameTextView;
        private TextView mSalaryTextView;
        private TextView mRewardTextView;
        private TextView mCityTextView;
        private TextView mWorkExperienceTextView;
        private TextView mIndustryTextView;
        private TextView mAddressTextView;
        private TextView mCreatedDateTextView;
        private TextView mDescriptionTextView;
        private TextView mReceivedTitleTextView;
        private Button mRecommendButton;
        private Button mCancelJobButton;

        /**
         * The id travels in the arguments bundle, so it is still there when the fragment is
         * recreated from saved state.
         */
        public static JobDetailFragment newInstance(String jobId) {
            JobDetailFragment fragment = new JobDetailFragment();
            Bundle args = new Bundle();
            args.putString(JOB_ID, jobId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_job_detail, container, false);
            mJobId = getArguments().getString(JOB_ID);
            options = ImageUtil.getDefaultDisplayOptions();

            mLoadingView = view.findViewById(R.id.overlayLoading);
            mRecommendListView = (ListView) view.findViewById(R.id.recommend_list);

            // The job detail is inflated as a list header, so it scrolls together with the
            // recommendations below it.
            View header = inflater.inflate(R.layout.job_detail_header, mRecommendListView, false);
            mLogoImageView = (ImageView) header.findViewById(R.id.job_company_logo);
            mTitleTextView = (TextView) header.findViewById(R.id.job_title);
            mStatusImageView = (ImageView) header.findViewById(R.id.job_status);
            mCompanyNameTextView = (TextView) header.findViewById(R.id.job_company_name);
            mSalaryTextView = (TextView) header.findViewById(R.id.job_salary);
            mRewardTextView = (TextView) header.findViewById(R.id.job_reward);
            mCityTextView = (TextView) header.findViewById(R.id.job_city);
            mWorkExperienceTextView = (TextView) header.findViewById(R.id.job_work_experience);
            mIndustryTextView = (TextView) header.findViewById(R.id.job_industry);
            mAddressTextView = (TextView) header.findViewById(R.id.job_address);
            mCreatedDateTextView = (TextView) header.findViewById(R.id.job_created_date);
            mDescriptionTextView = (TextView) header.findViewById(R.id.job_description);
            mReceivedTitleTextView = (TextView) header.findViewById(R.id.received_recommends_title);
            // Added before any adapter is set. The false flag makes the header unselectable.
            mRecommendListView.addHeaderView(header, null, false);

            header.findViewById(R.id.company_row).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored until the job has loaded, because the company id comes from it.
                    if (mJob != null) {
                        Intent intent = new Intent(getActivity(), CompanyDetailActivity.class);
                        intent.putExtra(Intent.EXTRA_INTENT, mJob.getCompanyId());
                        startActivity(intent);
                    }
                }
            });

            mRecommendButton = (Button) view.findViewById(R.id.recommend_button);
            mRecommendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mJob == null) {
                        return;
                    }
                    UtuiFragmentActivity activity = (UtuiFragmentActivity) getActivity();
                    // A level below 1 means not logged in, so the login screen opens instead of
                    // the friend list.
                    if (activity.getAuthenticatedLevel() < 1) {
                        activity.forwardToLogin();
                        return;
                    }
                    LoadFriendsTask task = new LoadFriendsTask();
                    registerAsyncTask(task);
                    task.execute(mJobId);
                }
            });

            mCancelJobButton = (Button) view.findViewById(R.id.cancel_job_button);
            mCancelJobButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling asks for confirmation first; only the positive button starts the
                    // task.
                    new AlertDialog.Builder(getActivity(), R.style.CustomDialogStyle)
                            .setMessage(R.string.confirm_cancel_job)
                            .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CancelJobTask task = new CancelJobTask();
                                    registerAsyncTask(task);
                                    task.execute(mJobId);
                                }
                            })
                            .setNegativeButton(R.string.action_cancel, null)
                            .create().show();
                }
            });

            // The load starts whenever the view is built, so a page recreated by the pager fetches
            // its job again.
            LoadJobTask task = new LoadJobTask();
            registerAsyncTask(task);
            task.execute(mJobId);
            return view;
        }

        /**
         * Fills the header from the job and keeps it in mJob. The first call creates the adapter
         * with the received list and the job; later calls only pass the new job to that same
         * adapter.
         */
        private void showJob(Job job) {
            mJob = job;
            if (!TextUtils.isEmpty(job.getLogo())) {
                ImageLoader.getInstance().displayImage(job.getLogo(), mLogoImageView, options);
            } else {
                mLogoImageView.setImageDrawable(getResources().getDrawable(R.drawable.default_icon));
            }
            mTitleTextView.setText(job.getTitle());
            mCompanyNameTextView.setText(job.getCompanyName());
            mSalaryTextView.setText(StringUtil.getSalaryString(getActivity(), job.getSalaryMin(), job.getSalaryMax()));
            mRewardTextView.setText(StringUtil.getRewardString(getActivity(), job.getReward()));
            mCityTextView.setText(job.getLocationName());
            mWorkExperienceTextView.setText(job.getWorkingExperienceName());
            mIndustryTextView.setText(job.getIndustryName());
            mAddressTextView.setText(job.getAddress());
            mCreatedDateTextView.setText(DateUtil.formatCreatedDate(job.getCreatedDate()));
            mDescriptionTextView.setText(job.getDescription());

            // Without a status, the image keeps whatever it already showed.
            if (job.getJobStatus() != null) {
                mStatusImageView.setImageResource(JobItem2Adapter.getStatusResId(job.getJobStatus()));
            }

            if (mRecommendAdapter == null) {
                mRecommendAdapter = new RecommendItemAdapter(getActivity(), mReceivedList, job, this);
                mRecommendListView.setAdapter(mRecommendAdapter);
            } else {
                mRecommendAdapter.setJob(job);
                mRecommendAdapter.notifyDataSetChanged();
            }
            showActions();
        }

        /**
         * For the user's own job the recommendations are the ones received; for another's job
         * they are the user's own, whose candidates are marked as already recommended.
         */
        private void showRecommends(Page<Recommend> page) {
            mRecommendPage = page;
            mReceivedList.clear();
            mRecommendedIdList.clear();
            // A null page, as when the server refuses the user's own recommendations, just leaves
            // both lists cleared.
            if (page != null) {
                for (Recommend recommend : page.getContent()) {
                    // mIsOwnJob must already be set for this page, as LoadRecommendTask does
                    // before calling here.
                    if (mIsOwnJob) {
                        mReceivedList.add(recommend);
                    } else if (recommend.getCandidate() != null) {
                        mRecommendedIdList.add(recommend.getCandidate().getId());
                    }
                }
            }
            // The adapter is given the received list even for another user's job, where it is
            // empty, so no rows appear below the header.
            mRecommendAdapter.setRecommendList(mReceivedList);
            mRecommendAdapter.notifyDataSetChanged();
            showActions();
        }

        private void showActions() {
            // Before the job loads, nothing is shown or hidden; showJob calls this again once it
            // arrives.
            if (mJob == null) {
                return;
            }
            mReceivedTitleTextView.setVisibility(mIsOwnJob && !mReceivedList.isEmpty() ? View.VISIBLE : View.GONE);
            mRecommendButton.setVisibility(mIsOwnJob ? View.GONE : View.VISIBLE);
            // Cancelling is offered only to the publisher, and only for a job whose status is
            // known and is neither cancelled nor successful.
            boolean canCancel = mJob.getJobStatus() != null
                    && mJob.getJobStatus().getId() != Job.Status.CANCEL.getId()
                    && mJob.getJobStatus().getId() != Job.Status.SUCCESS.getId();
            mCancelJobButton.setVisibility(mIsOwnJob && canCancel ? View.VISIBLE : View.GONE);
        }

        /**
         * Whether the job is among the ones the user published.
         */
        private static boolean isOwnJob(String jobId) {
            // Walks the user's published jobs page by page until the id is found. It stops when a
            // page is empty or the number of jobs seen reaches the total; with pages of 10 and a
            // total of 25, it ends after the third page. It is called only from doInBackground.
            Page<Job> page = DataService.getMyPublishedJobs();
            int count = 0;
            while (true) {
                for (Job job : page.getContent()) {
                    if (jobId.equals(job.getJobId())) {
                        return true;
                    }
                }
                count += page.getContent().size();
                if (page.getContent().isEmpty() || count >= page.getTotal()) {
                    return false;
                }
                page = DataService.getMoreMyPublishedJobs(page);
            }
        }

        /**
         * The user's own recommendations for another's job, which the server gives a non-publisher;
         * if it refuses, none are marked.
         */
        private static Page<Recommend> getMyRecommends(String jobId) {
            try {
                // Only UtuiApiException is turned into null; other failures reach the calling
                // task.
                return DataService.getUserJobRecommend(jobId);
            } catch (UtuiApiException e) {
                return null;
            }
        }

        @Override
        public void refresh() {
            // Does nothing before the first recommendation page, because refreshJobRecommends is
            // given that page.
            if (mRecommendPage != null) {
                RefreshRecommendTask task = new RefreshRecommendTask();
                registerAsyncTask(task);
                task.execute(mJobId);
            }
        }

        /**
         * The list marks friends already recommended, and a click on one of them leaves the
         * selection as it was.
         */
        private void showRecommendDialog(final List<People> friends) {
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_recommend_friend, null);
            ListView friendListView = (ListView) dialogView.findViewById(R.id.friend_list);
            final EditText commentInput = (EditText) dialogView.findViewById(R.id.recommend_comment_input);

            final PeopleAdapter adapter = new PeopleAdapter(getActivity(), friends);
            adapter.setRecommendedList(mRecommendedIdList);
            friendListView.setAdapter(adapter);
            friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!mRecommendedIdList.contains(friends.get(position).getId())) {
                        adapter.setSelectedPosition(position);
                    }
                }
            });

            new AlertDialog.Builder(getActivity(), R.style.CustomDialogStyle)
                    .setTitle(R.string.title_recommend_friend)
                    .setView(dialogView)
                    .setPositiveButton(R.string.action_recommend, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int position = adapter.getSelectedPosition();
                            // With no selection (a negative position) an error is shown and
                            // nothing is sent. The same check also refuses an already recommended
                            // friend.
                            if (position < 0 || mRecommendedIdList.contains(friends.get(position).getId())) {
                                Toast.makeText(getActivity(), R.string.error_select_friend, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The comment is sent exactly as typed and may be empty.
                            CreateRecommendTask task = new CreateRecommendTask(friends.get(position),
                                    commentInput.getText().toString());
                            registerAsyncTask(task);
                            task.execute();
                        }
                    })
                    .setNegativeButton(R.string.action_cancel, null)
                    .create().show();
        }

        private class LoadJobTask extends UtuiSupportFragmentTask<String, Void, Job> {

            @Override
            protected Job doInBackground(String... params) {
                return DataService.getJobDetail(params[0]);
            }

            @Override
            protected void onPostExecute(Job job) {
                super.onPostExecute(job);
                mLoadingView.setVisibility(View.GONE);
                showJob(job);
                // an anonymous user has made no recommendations and owns no job
                if (((UtuiFragmentActivity) getActivity()).getAuthenticatedLevel() >= 1) {
                    LoadRecommendTask task = new LoadRecommendTask();
                    registerAsyncTask(task);
                    task.execute(mJobId);
                }
            }
        }

        private class LoadRecommendTask extends UtuiSupportFragmentTask<String, Void, Page<Recommend>> {
            private boolean ownJob;

            @Override
            protected Page<Recommend> doInBackground(String... params) {
                // Ownership is checked first because it decides which recommendations are fetched.
                // It is kept in the task and only applied to the fragment in onPostExecute.
                ownJob = isOwnJob(params[0]);
                if (ownJob) {
                    // For the publisher, a refusal here is not caught, unlike getMyRecommends.
                    return DataService.getUserJobRecommend(params[0]);
                }
                return getMyRecommends(params[0]);
            }

            @Override
            protected void onPostExecute(Page<Recommend> page) {
                super.onPostExecute(page);
                // Set before showRecommends, which sorts the page's recommendations by it.
                mIsOwnJob = ownJob;
                showRecommends(page);
            }
        }

        /**
         * The job again too: accepting a recommendation fills it.
         */
        private class RefreshRecommendTask extends UtuiSupportFragmentTask<String, Void, Page<Recommend>> {
            private Job job;

            @Override
            protected Page<Recommend> doInBackground(String... params) {
                // Both fetches run in one background call, so the header and the list update
                // together.
                job = DataService.getJobDetail(params[0]);
                return DataService.refreshJobRecommends(params[0], mRecommendPage);
            }

            @Override
            protected void onPostExecute(Page<Recommend> page) {
                super.onPostExecute(page);
                showJob(job);
                showRecommends(page);
            }
        }

        /**
         * All the friends, page after page, and the user's recommendations for the job again,
         * since the user may have logged in after the page was opened.
         */
        private class LoadFriendsTask extends UtuiSupportFragmentTask<String, Void, List<People>> {
            private Page<Recommend> recommendPage;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown for the whole load; both onPostExecute and onError dismiss it.
                dialog.show();
            }

            @Override
            protected List<People> doInBackground(String... params) {
                recommendPage = getMyRecommends(params[0]);
                Page<People> page = DataService.getFriendList();
                List<People> friends = new ArrayList<>(page.getContent());
                // Friends are fetched page by page until one comes back empty or the total is
                // reached. For example, a total of 45 in pages of 20 takes three calls.
                while (!page.getContent().isEmpty() && friends.size() < page.getTotal()) {
                    page = DataService.getMoreFriends(page);
                    friends.addAll(page.getContent());
                }
                return friends;
            }

            @Override
            protected void onPostExecute(List<People> friends) {
                super.onPostExecute(friends);
                dialog.dismiss();
                // Recommendations are redrawn before the dialog opens, so mRecommendedIdList is
                // current when the dialog marks friends.
                showRecommends(recommendPage);
                if (friends.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.error_no_friend_to_recommend, Toast.LENGTH_LONG).show();
                } else {
                    showRecommendDialog(friends);
                }
            }

            @Override
            protected void onError(Exception exception) {
                dialog.dismiss();
                super.onError(exception);
            }
        }

        private class CreateRecommendTask extends UtuiSupportFragmentTask<Void, Void, String> {
            private People candidate;
            private String comment;

            public CreateRecommendTask(People candidate, String comment) {
                this.candidate = candidate;
                this.comment = comment;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                Recommend recommend = new Recommend();
                // mJob is set here, because the recommend button returns early without it.
                recommend.setJob(mJob);
                recommend.setCandidate(candidate);
                recommend.setComment(comment);
                return DataService.createRecommend(recommend);
            }

            @Override
            protected void onPostExecute(String recommendId) {
                super.onPostExecute(recommendId);
                dialog.dismiss();
                // Added locally so the friend stays marked until the next reload of
                // recommendations.
                mRecommendedIdList.add(candidate.getId());
                Toast.makeText(getActivity(), R.string.text_recommend_success, Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onError(Exception exception) {
                dialog.dismiss();
                super.onError(exception);
            }
        }

        private class CancelJobTask extends UtuiSupportFragmentTask<String, Void, Job> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Override
            protected Job doInBackground(String... params) {
                // The job is read again after cancelling, so showJob draws the new status and
                // hides the cancel button.
                DataService.cancelJob(params[0]);
                return DataService.getJobDetail(params[0]);
            }

            @Override
            protected void onPostExecute(Job job) {
                super.onPostExecute(job);
                dialog.dismiss();
                showJob(job);
                Toast.makeText(getActivity(), R.string.text_job_cancelled, Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onError(Exception exception) {
                dialog.dismiss();
                super.onError(exception);
            }
        }
    }
}
