/*
 * Shows the home tab's paged job list for one city and lets the user refresh it, load more,
 * search, change city or open a job. The city comes from the SELECTED_CITY intent extra, else from
 * the saved preference, else from a LocationProvider whose listener starts the first load. Every
 * load runs a LoadMoreTask, which resolves mCurrentLocation once from the given city text and then
 * fetches either the first page or the page after previousPage. Its onPostExecute then replaces or
 * extends mJobList and the parallel mJobIdList. The refresh, load-more and item-click handlers all
 * share the same previousPage, location and lists.
 */
package com.pelvarex.zpclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvarex.zpclient.adpater.JobItemAdapter;
import com.pelvarex.zpclient.component.LoadMoreListView;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.exception.ExceptionHandler;
import com.pelvarex.zpclient.location.LocationListener;
import com.pelvarex.zpclient.location.LocationProvider;
import com.pelvarex.zpclient.util.SharedPreferencesUtil;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.Location;

public class HomeFragment extends UtuiFragment {
    /**
     * Request code for CityChooser; a RESULT_OK answer closes the host activity.
     */
    public static final int REQUEST_CODE_CITY_CHOOSER = 0;
    public static final String LOCATION_CODE = "LOCATION_CODE";
    public static final String PREVIOUS_PAGE = "PREVIOUS_PAGE";
    private LoadMoreListView mJobListView;
    private List<me.pelvarex.client.api.model.Job> mJobList;
    /**
     * Job ids kept in the same order as mJobList, so a list position also indexes this list for
     * JobDetailActivity.
     */
    private ArrayList<String> mJobIdList;
    private JobItemAdapter mJobItemAdapter;
    /**
     * Resolved once by the first LoadMoreTask and reused by later loads; search and item clicks
     * depend on it.
     */
    private Location mCurrentLocation;
    private PullToRefreshView mPullToRefreshView;
    private View mEmptyView;
    public static final String SELECTED_CITY = "SELECTED_CITY";
    private TextView mCityTextView;
    private ImageView mSearchImageView;
    private String mLocation;
    private LocationProvider mLocationProvider;
    /**
     * The most recent page fetched; load-more continues from it, and item clicks pass its page
     * number.
     */
    private Page<me.pelvarex.client.api.model.Job> previousPage;
    private View mLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.main_tab_home, container, false);

        // Paging state is reset each time the view is created, so a recreated view starts from the
        // first page.
        this.previousPage = null;
        this.mJobList = null;
        this.mJobIdList = null;

        mLoadingView = view.findViewById(R.id.overlayLoading);

        // PullToRefreshView instance variable
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from the first page and replaces the list.
                LoadMoreTask task = new LoadMoreTask(true);
                registerAsyncTask(task);
                task.execute(mCityTextView.getText().toString());
            }
        });


        // Basic setup of List View
        mEmptyView = view.findViewById(R.id.empty);
        mCityTextView = (TextView) view.findViewById(R.id.city);
        LinearLayout cityButton = (LinearLayout) view.findViewById(R.id.cityButton);
        cityButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Intent intent = new Intent(container.getContext(), CityChooser.class);
                startActivityForResult(intent, REQUEST_CODE_CITY_CHOOSER);
            }
        });

        mSearchImageView = (ImageView) view.findViewById(R.id.main_search);
        mSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens only once a location is resolved; before that, taps do nothing.
                if (mCurrentLocation != null) {
                    Intent intent = new Intent(container.getContext(), SearchActivity.class);
                    intent.putExtra(LOCATION_CODE, mCurrentLocation.getCode());
                    startActivity(intent);
                }
            }
        });

        mJobListView = (LoadMoreListView) view.findViewById(R.id.job_list);
        mJobIdList = new ArrayList<String>();
        mJobList = new ArrayList<Job>();
        mJobItemAdapter = new JobItemAdapter(getActivity(), mJobList);
        mJobListView.setAdapter(mJobItemAdapter);

        mJobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(container.getContext(), JobDetailActivity.class);
                // The detail screen gets every loaded id, the tapped position, the last page
                // number and the location code; for example, tapping the third row after two loads
                // sends position 2 and the second page's number.
                intent.putStringArrayListExtra(Intent.EXTRA_INTENT, mJobIdList);
                intent.putExtra(Intent.EXTRA_UID, position);
                intent.putExtra(PREVIOUS_PAGE, previousPage.getNumber());
                intent.putExtra(LOCATION_CODE, mCurrentLocation.getCode());
                startActivity(intent);
            }
        });

        mJobListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more appends the next page to the list.
                LoadMoreTask task = new LoadMoreTask(false);
                registerAsyncTask(task);
                task.execute(mCityTextView.getText().toString());
            }
        });

        String location = getActivity().getIntent().getStringExtra(SELECTED_CITY);
        if (location == null) {
            // With no city in the intent, a saved city name is used; if there is none, the device
            // location is requested and the label shows a locating message until the listener
            // fires.
            mLocation = SharedPreferencesUtil.getLocation(getActivity());

            if (mLocation != null && !"".equals(mLocation)) {
                mCityTextView.setText(mLocation);
                LoadMoreTask task = new LoadMoreTask(true);
                registerAsyncTask(task);
                task.execute(mLocation);
            } else {
                mLocationProvider = new LocationProvider(getActivity(), mLocationListener);
                mLocationProvider.start();

                mCityTextView.setText(R.string.text_in_locating);
            }


        } else {
            mLocation = getActivity().getIntent().getStringExtra(SELECTED_CITY);
            mCityTextView.setText(mLocation);
            LoadMoreTask task = new LoadMoreTask(true);
            registerAsyncTask(task);
            task.execute(mLocation);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CITY_CHOOSER:
                // Only an OK answer from CityChooser finishes the host activity; a cancel leaves
                // the tab as it is.
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().finish();
                }
                break;
        }
    }

    private class LoadMoreTask extends UtuiFragementTask<String, Void, Page<Job>> {
        /**
         * True replaces the list with the result and false appends it; the no-argument constructor
         * means a first load.
         */
        private boolean isFirstLoad = true;

        public LoadMoreTask(boolean isFirstLoad) {
            this.isFirstLoad = isFirstLoad;
        }

        public LoadMoreTask() {
            this(true);
        }

        @Override
        protected Page<Job> doInBackground(String... geoCode) {
            if (isCancelled()) {
                return null;
            }

            // The city string only matters while mCurrentLocation is null; after that the cached
            // location is used and the argument is ignored. The resolved name is also saved as the
            // preferred city.
            String location = geoCode[0];
            if (mCurrentLocation == null) {
                mCurrentLocation = DataService.getLocationByGeoCodeForJob(location);
                SharedPreferencesUtil.saveLocation(getActivity(), mCurrentLocation.getName());
            }

            // The next page is fetched only for a load-more that follows a non-empty page;
            // otherwise the location's first page is fetched. Example: a load-more with no
            // previous page fetches the first page, and because isFirstLoad is false, that page is
            // appended to the current list.
            if (!isFirstLoad && previousPage != null && previousPage.getContent().size() != 0) {
                previousPage = DataService.getHomeJobMorePage(previousPage);
            } else {
                previousPage = DataService.getHomeJobFirstPage(mCurrentLocation.getCode());
            }
            return previousPage;
        }

        @Override
        protected void onPostExecute(Page<Job> page) {
            super.onPostExecute(page);
            if (page != null) {
                mCityTextView.setText(mCurrentLocation.getName());
                if (isFirstLoad) {
                    mJobList.clear();
                    mJobIdList.clear();
                }
                mJobList.addAll(page.getContent());
                mJobItemAdapter.setJobList(mJobList);

                // Ids are appended in page order to keep mJobIdList aligned with mJobList.
                for (Job job : page.getContent()) {
                    mJobIdList.add(job.getJobId());
                }
                mJobItemAdapter.notifyDataSetChanged();
                // Loading more stays on while fewer jobs are shown than the reported total; for
                // example, 20 shown of 45 keeps it on, and 45 of 45 turns it off.
                mJobListView.setCanLoadMore(mJobItemAdapter.getCount() < page.getTotal());
                mJobListView.onLoadMoreComplete();
                // The refresh indicator is stopped after a 1500 ms delay rather than at once.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.setRefreshing(false);
                    }
                }, 1500);
                mLoadingView.setVisibility(View.GONE);
                // The empty view is attached only after a result arrives, so it does not show
                // during the initial load.
                mJobListView.setEmptyView(mEmptyView);
            }
        }

        @Override
        protected void onError(Exception e) {
            super.onError(e);
            ExceptionHandler.handle(getActivity(), e);
        }
    }

    /**
     * Called by the LocationProvider started in onCreateView; the located string triggers a first
     * load.
     */
    public LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onReceiveLocation(String location) {
            LoadMoreTask task = new LoadMoreTask(true);
            registerAsyncTask(task);
            task.execute(location);
        }
    };
}
