/*
 * Builds the Me tab around one LoadMoreListView whose header holds the user summary, the entry
 * rows and three tabs, and whose adapter is swapped between friends, published jobs and
 * recommendations grouped by job. Each list keeps its own item list, last Page and adapter, and
 * mCurrentList picks which of them showList, currentPage, currentCount, load and updateListState
 * act on. Tab clicks, load-more and returns from child activities all go through load, which
 * starts a background task for one list. Each task replaces or extends its own list when it
 * completes, and it changes the shared list view state only if its list is still the one shown.
 */
package com.pelvarex.zpclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvarex.zpclient.adpater.JobItem2Adapter;
import com.pelvarex.zpclient.adpater.MyRecommendAdapter;
import com.pelvarex.zpclient.adpater.PeopleAdapter;
import com.pelvarex.zpclient.component.LoadMoreListView;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.model.MyRecommend;
import com.pelvarex.zpclient.util.ImageUtil;
import com.pelvarex.zpclient.util.SharedPreferencesUtil;
import com.pelvarex.zpclient.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.RecmdSum;
import me.pelvarex.client.api.model.Recommend;
import me.pelvarex.client.api.model.UserSummary;

/**
 * Me tab: the user's summary, the entries to profile, account, companies and how-to, logout, and
 * one list below them switched between friends, the user's published jobs and the
 * recommendations the user made. Tapping the tab of the list shown reloads it.
 */
public class MeFragment extends UtuiFragment {
    /**
     * Request codes for child activities whose return makes onActivityResult reload the summary,
     * the friends or the jobs; startOnClick takes -1 instead when no result is awaited.
     */
    private static final int REQUEST_CODE_PROFILE = 1;
    private static final int REQUEST_CODE_FRIEND = 2;
    private static final int REQUEST_CODE_JOB = 3;
    /**
     * Lowest number of friends a refresh asks for; see FriendTask.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * List ids double as indexes into mTabs, so tab i shows list i, and showList colors tab i blue
     * when i equals the list shown.
     */
    private static final int LIST_FRIENDS = 0;
    private static final int LIST_JOBS = 1;
    private static final int LIST_RECOMMENDS = 2;

    /**
     * LOAD_FIRST and LOAD_REFRESH replace a list with the returned page; LOAD_MORE appends to it.
     */
    private static final int LOAD_FIRST = 0;
    private static final int LOAD_MORE = 1;
    private static final int LOAD_REFRESH = 2;

    /**
     * A fragment field, so it outlives a recreated view, and onCreateView reopens the list shown
     * last.
     */
    private int mCurrentList = LIST_FRIENDS;

    private ImageView mAvatarImageView;
    private TextView mNameTextView;
    private TextView mBalanceTextView;
    private TextView mPublishedJobsTextView;
    private TextView mRecmdeesTextView;
    /**
     * In the order friends, jobs, recommendations, matching the LIST_ ids.
     */
    private TextView[] mTabs;
    private View mAddFriendButton;
    /**
     * Lives in the header, so it appears below the header rows when the shown list is empty
     * instead of replacing the whole list.
     */
    private View mEmptyView;
    private LoadMoreListView mListView;

    /**
     * Each Page field stays null until the first page of its list arrives; showList and load use
     * null to tell that no first load has happened.
     */
    private List<People> mFriendList;
    private Page<People> mFriendPage;
    private PeopleAdapter mPeopleAdapter;

    private List<Job> mJobList;
    private Page<Job> mJobPage;
    private JobItem2Adapter mJobAdapter;

    private List<Recommend> mRecommendList;
    /**
     * mRecommendList holds the raw recommendations in load order, while mMyRecommendList holds
     * them grouped by job for the adapter and is rebuilt from mRecommendList after every load.
     */
    private List<MyRecommend> mMyRecommendList;
    private Page<Recommend> mRecommendPage;
    private MyRecommendAdapter mMyRecommendAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_tab_me, container, false);
        // Inflated without a parent because it becomes a list header and scrolls with the rows.
        View header = inflater.inflate(R.layout.me_header, null);

        mAvatarImageView = (ImageView) header.findViewById(R.id.avatar);
        mNameTextView = (TextView) header.findViewById(R.id.name);
        mBalanceTextView = (TextView) header.findViewById(R.id.balance);
        mPublishedJobsTextView = (TextView) header.findViewById(R.id.published_jobs);
        mRecmdeesTextView = (TextView) header.findViewById(R.id.recmdees);
        mEmptyView = header.findViewById(R.id.empty);

        startOnClick(header.findViewById(R.id.editProfileRow), EditProfileActivity.class, REQUEST_CODE_PROFILE);
        startOnClick(header.findViewById(R.id.accountRow), AccountBalanceActivity.class, -1);
        startOnClick(header.findViewById(R.id.companyRow), CompanyInfoListActivity.class, -1);
        startOnClick(header.findViewById(R.id.authCompanyRow), AuthCompanyActivity.class, -1);
        startOnClick(header.findViewById(R.id.howToRow), AccountHowToActivity.class, -1);
        // Kept as a field so showList can hide it outside the friends list.
        mAddFriendButton = header.findViewById(R.id.addFriend);
        startOnClick(mAddFriendButton, AddFriendActivity.class, REQUEST_CODE_FRIEND);

        Button logoutButton = (Button) header.findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoutTask task = new LogoutTask();
                registerAsyncTask(task);
                task.execute();
            }
        });

        mTabs = new TextView[]{
                (TextView) header.findViewById(R.id.friendTab),
                (TextView) header.findViewById(R.id.jobTab),
                (TextView) header.findViewById(R.id.recommendTab)};
        for (int i = 0; i < mTabs.length; i++) {
            // Copied to a final local so each listener keeps its own tab index.
            final int list = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab already shown reloads that list; any other tab switches to
                    // its list, which is loaded only if it has no page yet.
                    if (list == mCurrentList) {
                        load(list, LOAD_REFRESH);
                    } else {
                        showList(list);
                    }
                }
            });
        }

        // The view is new, so every list starts again from its first page.
        mFriendList = new ArrayList<People>();
        mFriendPage = null;
        mPeopleAdapter = new PeopleAdapter(getActivity(), mFriendList);
        mPeopleAdapter.setCanSelect(false);
        mJobList = new ArrayList<Job>();
        mJobPage = null;
        mJobAdapter = new JobItem2Adapter(getActivity(), mJobList);
        mRecommendList = new ArrayList<Recommend>();
        mMyRecommendList = new ArrayList<MyRecommend>();
        mRecommendPage = null;
        mMyRecommendAdapter = new MyRecommendAdapter(getActivity(), mMyRecommendList);

        mListView = (LoadMoreListView) view.findViewById(R.id.me_list);
        mListView.addHeaderView(header);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header row, so a tap on the header gives a negative index
                // and is ignored; with one header, position 3 is item 2.
                int index = position - mListView.getHeaderViewsCount();
                if (index < 0) {
                    return;
                }
                if (mCurrentList == LIST_FRIENDS) {
                    Intent intent = new Intent(getActivity(), EditFriendActivity.class);
                    intent.putExtra(Intent.EXTRA_INTENT, mFriendList.get(index));
                    startActivityForResult(intent, REQUEST_CODE_FRIEND);
                } else if (mCurrentList == LIST_JOBS) {
                    // The detail screen gets every loaded job id plus the tapped index, so it can
                    // move between the jobs in their loaded order.
                    ArrayList<String> jobIdList = new ArrayList<String>();
                    for (Job job : mJobList) {
                        jobIdList.add(job.getJobId());
                    }
                    Intent intent = new Intent(getActivity(), JobDetailActivity.class);
                    intent.putStringArrayListExtra(Intent.EXTRA_INTENT, jobIdList);
                    intent.putExtra(Intent.EXTRA_UID, index);
                    startActivityForResult(intent, REQUEST_CODE_JOB);
                }
                // Rows of recommendations handle their own clicks.
            }
        });
        mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Always loads more of the list shown, since only that list is bound to the list
                // view.
                load(mCurrentList, LOAD_MORE);
            }
        });

        // The summary is fetched again for every new view, apart from the lists.
        SummaryTask summaryTask = new SummaryTask();
        registerAsyncTask(summaryTask);
        summaryTask.execute();

        // Binds the list shown last, friends on a first visit, and loads it when needed.
        showList(mCurrentList);
        return view;
    }

    private void startOnClick(View view, final Class<? extends Activity> activityClass, final int requestCode) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), activityClass);
                if (requestCode < 0) {
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    /**
     * Shows one of the lists, loading its first page the first time.
     */
    private void showList(int list) {
        // Set first, because currentPage, currentCount and load all read it.
        mCurrentList = list;
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(getResources().getColor(i == list ? R.color.blue : R.color.darkGrey));
        }
        mAddFriendButton.setVisibility(list == LIST_FRIENDS ? View.VISIBLE : View.GONE);
        if (list == LIST_FRIENDS) {
            mListView.setAdapter(mPeopleAdapter);
        } else if (list == LIST_JOBS) {
            mListView.setAdapter(mJobAdapter);
        } else {
            mListView.setAdapter(mMyRecommendAdapter);
        }
        // With no page yet, the empty view and the load-more flag left from the list shown before
        // are cleared, so they stay off until the first load finishes.
        if (currentPage() == null) {
            mEmptyView.setVisibility(View.GONE);
            mListView.setCanLoadMore(false);
            load(list, LOAD_FIRST);
        } else {
            // With a page already held, the kept items are shown and the empty and load-more state
            // are restored from them without a request.
            updateListState();
        }
    }

    /**
     * Last page received for the shown list, or null before its first load.
     */
    private Page<?> currentPage() {
        if (mCurrentList == LIST_FRIENDS) {
            return mFriendPage;
        } else if (mCurrentList == LIST_JOBS) {
            return mJobPage;
        }
        return mRecommendPage;
    }

    /**
     * Counts raw recommendations, not job groups, because the result is compared with the page
     * total; 12 recommendations on 3 jobs count as 12, though the adapter shows 3 rows.
     */
    private int currentCount() {
        if (mCurrentList == LIST_FRIENDS) {
            return mFriendList.size();
        } else if (mCurrentList == LIST_JOBS) {
            return mJobList.size();
        }
        return mRecommendList.size();
    }

    /**
     * Derives the empty view and load-more state from the shown list; the tasks call it only while
     * their list is current.
     */
    private void updateListState() {
        Page<?> page = currentPage();
        // The empty view needs a page that came back with nothing, so it stays hidden while the
        // first load runs.
        mEmptyView.setVisibility(page != null && currentCount() == 0 ? View.VISIBLE : View.GONE);
        // More can load while fewer items are held than the total: 20 of 23 loaded enables it, and
        // 23 of 23 disables it.
        mListView.setCanLoadMore(page != null && currentCount() < page.getTotal());
        // Ends any load-more in progress so the list can ask again.
        mListView.onLoadMoreComplete();
    }

    /**
     * Loading more or refreshing needs a first page; before it, the first page is loaded.
     */
    private void load(int list, int mode) {
        // Each task reads and writes only the fields of its own list. The mode is forced to
        // LOAD_FIRST while that list's page is null, for example when onActivityResult asks for a
        // refresh of a list never opened.
        UtuiTask<Void, Void, ?> task;
        if (list == LIST_FRIENDS) {
            task = new FriendTask(mFriendPage == null ? LOAD_FIRST : mode);
        } else if (list == LIST_JOBS) {
            task = new JobTask(mJobPage == null ? LOAD_FIRST : mode);
        } else {
            task = new RecommendTask(mRecommendPage == null ? LOAD_FIRST : mode);
        }
        registerAsyncTask(task);
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Loads started here may target a list that is not shown; the task then updates only that
        // list's data and leaves the list view state alone.
        switch (requestCode) {
            case REQUEST_CODE_PROFILE:
                if (resultCode == Activity.RESULT_OK) {
                    // Only a confirmed profile edit fetches the header summary again.
                    SummaryTask task = new SummaryTask();
                    registerAsyncTask(task);
                    task.execute();
                }
                break;
            case REQUEST_CODE_FRIEND:
                // Added, edited (EXTRA_INTENT 1 / 0) or deleted (-1): the list is reloaded.
                if (resultCode == Activity.RESULT_OK) {
                    load(LIST_FRIENDS, LOAD_REFRESH);
                }
                break;
            // The jobs are reloaded whatever result code the detail screen returns.
            case REQUEST_CODE_JOB:
                // The job may have been cancelled or its recommendations handled.
                load(LIST_JOBS, LOAD_REFRESH);
                break;
        }
    }

    /**
     * Fetches the user summary and fills the header with it.
     */
    private class SummaryTask extends UtuiFragementTask<Void, Void, UserSummary> {

        @Override
        protected UserSummary doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            return DataService.getUserSummary();
        }

        @Override
        protected void onPostExecute(UserSummary summary) {
            super.onPostExecute(summary);
            // A null summary leaves the header as it was.
            if (summary == null) {
                return;
            }
            // The summary also becomes the saved current user, which logout later clears.
            SharedPreferencesUtil.saveCurrentUser(getActivity(), summary);
            mNameTextView.setText(summary.getName());
            // An avatar URL is loaded as a circle through Universal Image Loader; an empty or null
            // one shows the round placeholder.
            if (!TextUtils.isEmpty(summary.getAvatar())) {
                ImageLoader.getInstance().displayImage(summary.getAvatar(), mAvatarImageView, ImageUtil.getCircleDisplayOptions());
            } else {
                mAvatarImageView.setImageResource(R.drawable.photo_round);
            }
            mBalanceTextView.setText(StringUtil.formatBigDecimal(getActivity(), summary.getBalance()));
            mPublishedJobsTextView.setText(String.valueOf(summary.getPublishedJobs()));
            mRecmdeesTextView.setText(String.valueOf(summary.getRecmdees()));
        }
    }

    /**
     * Loads friends in the given mode and merges the page into mFriendList.
     */
    private class FriendTask extends UtuiFragementTask<Void, Void, Page<People>> {
        /**
         * One of LOAD_FIRST, LOAD_MORE or LOAD_REFRESH, fixed for the task.
         */
        private int mode;

        public FriendTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected Page<People> doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            // A refresh asks for max(size + 1, PAGE_SIZE) friends: with 14 shown it asks for 15,
            // and with 3 shown it asks for 10.
            if (mode == LOAD_MORE) {
                return DataService.getMoreFriends(mFriendPage);
            } else if (mode == LOAD_REFRESH) {
                // One more than shown, so a friend just added fits.
                return DataService.refreshFriends(Math.max(mFriendList.size() + 1, PAGE_SIZE));
            }
            return DataService.getFriendList();
        }

        @Override
        protected void onPostExecute(Page<People> page) {
            super.onPostExecute(page);
            if (page == null) {
                return;
            }
            // Kept as the cursor for the next LOAD_MORE and as the source of the load-more state.
            mFriendPage = page;
            // First loads and refreshes replace the list; only LOAD_MORE appends.
            if (mode != LOAD_MORE) {
                mFriendList.clear();
            }
            mFriendList.addAll(page.getContent());
            mPeopleAdapter.notifyDataSetChanged();
            // The adapter is updated in any case, but the list view state belongs only to the
            // shown list.
            if (mCurrentList == LIST_FRIENDS) {
                updateListState();
            }
        }

        @Override
        protected void onError(Exception exception) {
            super.onError(exception);
            // Ends the load-more state so a failed load does not leave the list waiting for it.
            mListView.onLoadMoreComplete();
        }
    }

    /**
     * Loads the user's published jobs and attaches each job's recommendation count.
     */
    private class JobTask extends UtuiFragementTask<Void, Void, Page<Job>> {
        private int mode;

        public JobTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected Page<Job> doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            Page<Job> page;
            if (mode == LOAD_MORE) {
                page = DataService.getMoreMyPublishedJobs(mJobPage);
            } else if (mode == LOAD_REFRESH) {
                // The refresh is based on the last page received, which load ensures is not null
                // for this mode.
                page = DataService.refreshMyPublishedJobs(mJobPage);
            } else {
                page = DataService.getMyPublishedJobs();
            }

            // The number of recommendations each job received.
            List<Job> jobs = page.getContent();
            // Counts are fetched in one request for the jobs of this page only.
            if (!jobs.isEmpty()) {
                String[] jobIds = new String[jobs.size()];
                for (int i = 0; i < jobIds.length; i++) {
                    jobIds[i] = jobs.get(i).getJobId();
                }
                // Each count is matched to its job by id. Sums (J2, 4) and (J1, 1) set J1 to 1 and
                // J2 to 4, and a job with no sum keeps the count it came with.
                for (RecmdSum sum : DataService.getRecommendCount(jobIds)) {
                    for (Job job : jobs) {
                        if (job.getJobId().equals(sum.getJobId())) {
                            job.setTuijian(sum.getCount());
                        }
                    }
                }
            }
            return page;
        }

        @Override
        protected void onPostExecute(Page<Job> page) {
            super.onPostExecute(page);
            if (page == null) {
                return;
            }
            mJobPage = page;
            if (mode != LOAD_MORE) {
                // First loads and refreshes replace the job list; only LOAD_MORE appends.
                mJobList.clear();
            }
            mJobList.addAll(page.getContent());
            mJobAdapter.notifyDataSetChanged();
            if (mCurrentList == LIST_JOBS) {
                updateListState();
            }
        }

        @Override
        protected void onError(Exception exception) {
            super.onError(exception);
            mListView.onLoadMoreComplete();
        }
    }

    /**
     * Recommendations come one by one; the list shows them grouped by their job, in the order
     * the jobs first appear.
     */
    private class RecommendTask extends UtuiFragementTask<Void, Void, Page<Recommend>> {
        /**
         * One of LOAD_FIRST, LOAD_MORE or LOAD_REFRESH, fixed for the task.
         */
        private int mode;

        public RecommendTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected Page<Recommend> doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            if (mode == LOAD_MORE) {
                return DataService.getMoreRecommendList(mRecommendPage);
            } else if (mode == LOAD_REFRESH) {
                // The refresh is based on the last page received, which load ensures is not null
                // for this mode.
                return DataService.refreshRecommendList(mRecommendPage);
            }
            return DataService.getRecommendList();
        }

        @Override
        protected void onPostExecute(Page<Recommend> page) {
            super.onPostExecute(page);
            if (page == null) {
                return;
            }
            mRecommendPage = page;
            if (mode != LOAD_MORE) {
                mRecommendList.clear();
            }
            mRecommendList.addAll(page.getContent());

            // Regroups every recommendation held, not only the new page, so a job spread over two
            // pages stays one group. Pages A, B, A and then A, C give the groups A (3), B (1), C
            // (1) in that order, since LinkedHashMap keeps the order in which each job first
            // appears.
            Map<String, MyRecommend> groups = new LinkedHashMap<String, MyRecommend>();
            for (Recommend recommend : mRecommendList) {
                String jobId = recommend.getJob().getJobId();
                MyRecommend myRecommend = groups.get(jobId);
                if (myRecommend == null) {
                    myRecommend = new MyRecommend();
                    myRecommend.setJob(recommend.getJob());
                    myRecommend.setRecommendList(new ArrayList<Recommend>());
                    groups.put(jobId, myRecommend);
                }
                myRecommend.getRecommendList().add(recommend);
            }
            // The grouped list is replaced as a whole because groups from earlier pages can grow.
            mMyRecommendList.clear();
            mMyRecommendList.addAll(groups.values());
            mMyRecommendAdapter.notifyDataSetChanged();
            if (mCurrentList == LIST_RECOMMENDS) {
                updateListState();
            }
        }

        @Override
        protected void onError(Exception exception) {
            super.onError(exception);
            mListView.onLoadMoreComplete();
        }
    }

    /**
     * Ends the session on the server, then forgets the token, the current user and the level
     * here and goes back to the home tab. The local part runs even when the server call fails.
     */
    private class LogoutTask extends UtuiFragementTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            // The server's answer is not read; a failure goes to onError, which clears the local
            // state as well.
            DataService.logout();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            logoutHere();
        }

        @Override
        protected void onError(Exception exception) {
            super.onError(exception);
            logoutHere();
        }

        private void logoutHere() {
            // The cast needs the fragment to be hosted by MainActivity.
            MainActivity activity = (MainActivity) getActivity();
            // Token and user are cleared before the level and the home tab are reset.
            SharedPreferencesUtil.saveToken(activity, null);
            SharedPreferencesUtil.saveCurrentUser(activity, null);
            activity.setAuthenticatedLevel(0);
            activity.goHome();
        }
    }
}
