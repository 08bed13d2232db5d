/*
 * Searches jobs within the location code passed from the home screen. Hot search tags are fetched
 * once at start. A tag, the search button and the keyboard search action each call search, which
 * starts a SearchTask for a new query. SearchTask keeps the FilterableResource and the last page
 * so load-more can fetch the next page of the same query, while mJobList and mJobIdList grow side
 * by side for the adapter and the detail screen.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvarex.zpclient.adpater.JobItemAdapter;
import com.pelvarex.zpclient.component.LoadMoreListView;
import com.pelvarex.zpclient.data.DataService;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;
import me.pelvarex.client.api.data.FilterableResource;
import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.model.Job;

/**
 * Job search in one location (LOCATION_CODE from home): hot searches to pick from, a keyword box,
 * and the matching jobs paged in a list that opens the job detail.
 */
public class SearchActivity extends UtuiActivity {
    /**
     * Most hot searches asked for.
     */
    private static final int HOT_SEARCH_LIMIT = 10;
    private String mLocationCode;
    private EditText mKeywordInput;
    private TagGroup mHotSearchTagGroup;
    private LoadMoreListView mJobListView;
    private View mEmptyView;
    private List<Job> mJobList = new ArrayList<Job>();
    /**
     * Job ids in the same order as mJobList, so a list position is also an index into it for
     * JobDetailActivity.
     */
    private ArrayList<String> mJobIdList = new ArrayList<String>();
    private JobItemAdapter mJobItemAdapter;
    /**
     * Both fields are set by each new search, and load-more reads them to continue that search.
     */
    private FilterableResource<Job> mSearchResource;
    private Page<Job> previousPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mLocationCode = getIntent().getStringExtra(HomeFragment.LOCATION_CODE);

        mKeywordInput = (EditText) findViewById(R.id.keywordInput);
        mKeywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other editor actions keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(mKeywordInput.getText().toString());
                    return true;
                }
                return false;
            }
        });

        Button searchButton = (Button) findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mKeywordInput.getText().toString());
            }
        });

        mHotSearchTagGroup = (TagGroup) findViewById(R.id.hotSearchTagGroup);
        mHotSearchTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                // The tag is copied into the box so the box shows what was searched.
                mKeywordInput.setText(tag);
                search(tag);
            }
        });

        mEmptyView = findViewById(R.id.empty);
        mJobListView = (LoadMoreListView) findViewById(R.id.job_list);
        mJobItemAdapter = new JobItemAdapter(this, mJobList);
        mJobListView.setAdapter(mJobItemAdapter);
        mJobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, JobDetailActivity.class);
                intent.putStringArrayListExtra(Intent.EXTRA_INTENT, mJobIdList);
                // The list has no header, so the position indexes mJobIdList directly.
                intent.putExtra(Intent.EXTRA_UID, position);
                startActivity(intent);
            }
        });
        mJobListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Runs without a keyword: a load-more continues mSearchResource from previousPage.
                SearchTask task = new SearchTask(false);
                registerAsyncTask(task);
                task.execute();
            }
        });

        HotSearchTask hotSearchTask = new HotSearchTask();
        registerAsyncTask(hotSearchTask);
        hotSearchTask.execute();
    }

    private void search(String keyword) {
        // Blank input starts no search and keeps the current results.
        keyword = keyword.trim();
        if (keyword.length() == 0) {
            return;
        }
        SearchTask task = new SearchTask(true);
        registerAsyncTask(task);
        task.execute(keyword);
    }

    private class HotSearchTask extends UtuiActivityTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            return DataService.getHotSearchList(mLocationCode, HOT_SEARCH_LIMIT);
        }

        @Override
        protected void onPostExecute(List<String> hotSearches) {
            super.onPostExecute(hotSearches);
            // A null list leaves the tags as they were.
            if (hotSearches != null) {
                mHotSearchTagGroup.setTags(hotSearches);
            }
        }
    }

    /**
     * A new search starts a new resource at page 0; loading more continues that resource.
     */
    private class SearchTask extends UtuiActivityTask<String, Void, Page<Job>> {
        private boolean isFirstLoad;

        public SearchTask(boolean isFirstLoad) {
            this.isFirstLoad = isFirstLoad;
        }

        @Override
        protected Page<Job> doInBackground(String... keyword) {
            if (isCancelled()) {
                return null;
            }
            if (isFirstLoad) {
                // Each search gets a new resource and starts at page 0; the keyword is read only
                // here.
                mSearchResource = DataService.search(mLocationCode, keyword[0]);
                previousPage = mSearchResource.getPage(0);
            } else {
                previousPage = mSearchResource.getNextPage(previousPage);
            }
            return previousPage;
        }

        @Override
        protected void onPostExecute(Page<Job> page) {
            super.onPostExecute(page);
            if (page != null) {
                // A first load replaces both lists, and load-more appends to both in step.
                if (isFirstLoad) {
                    mJobList.clear();
                    mJobIdList.clear();
                }
                mJobList.addAll(page.getContent());
                for (Job job : page.getContent()) {
                    mJobIdList.add(job.getJobId());
                }
                mJobItemAdapter.setJobList(mJobList);
                mJobItemAdapter.notifyDataSetChanged();
                // With a total of 25, holding 10 or 20 items keeps load-more on, and holding 25
                // turns it off.
                mJobListView.setCanLoadMore(mJobItemAdapter.getCount() < page.getTotal());
                mJobListView.onLoadMoreComplete();
                // The empty view is attached only after a result, so it does not show before the
                // first search.
                mJobListView.setEmptyView(mEmptyView);
            }
        }

        @Override
        protected void onError(Exception exception) {
            super.onError(exception);
            // Ends the load-more state so the load can be tried again.
            mJobListView.onLoadMoreComplete();
        }
    }
}
