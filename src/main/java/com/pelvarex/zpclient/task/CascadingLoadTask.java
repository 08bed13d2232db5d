/*
 * Fills a two-column cascading menu for one of three categories: industries, job locations or
 * resident locations. execute starts FirstLoadTask, which fetches the whole category list from
 * DataService off the UI thread and keeps it in a field. On the UI thread it shows the list's
 * top-level entries (those with no parent code) in the left ListView, with the first one selected.
 * It then starts a SecondLoadTask for that entry, which filters the stored list for that parent's
 * children and fills the right ListView. Clicking a left item starts another SecondLoadTask, and
 * clicking a right item reports the parent and child to the listener.
 */
package com.pelvarex.zpclient.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.pelvarex.zpclient.R;
import com.pelvarex.zpclient.adpater.MenuItemAdapter;
import com.pelvarex.zpclient.component.CascadingView;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.listener.CascadingMenuViewOnSelectListener;
import com.pelvarex.zpclient.model.SimpleItem;

import java.util.ArrayList;
import java.util.List;

import me.pelvarex.client.api.model.Industry;
import me.pelvarex.client.api.model.Location;

public class CascadingLoadTask {
    /**
     * 菜单设置默认值
     */
    private static final int DEFAULT_POSITION = 0;
    private Context mContext;
    /**
     * 选择菜单的类型
     */
    private CascadingView.CATEGORY mCategory;
    /**
     * 菜单左侧控件
     */
    private ListView mFirstListView;
    /**
     * 菜单右侧控件
     */
    private ListView mSecondListView;
    /**
     * 选择菜单监听对象
     */
    private CascadingMenuViewOnSelectListener mOnSelectListener;
    /**
     * 菜单左侧适配器
     */
    private MenuItemAdapter mFirstListViewAdapter;
    /**
     * 菜单右侧适配器
     */
    private MenuItemAdapter mSecondListViewAdapter;
    /**
     * 菜单数据结构
     */
    private ArrayList<SimpleItem> mFirstItem;
    /**
     * Starts as an empty list, so the clear() in the left click handler has a list to work on
     * before any second-level load has replaced this field.
     */
    private ArrayList<SimpleItem> mSecondItem = new ArrayList<>();

    /**
     * Full lists are kept so SecondLoadTask can filter children without fetching again; only the
     * one matching mCategory is ever set.
     */
    private List<Industry> mIndustryList; // 全部行业
    private List<Location> mLocationsForJob;
    private List<Location> mLocationsForResident;

    /**
     * listView must hold at least two views: index 0 becomes the left (parent) list and index 1
     * the right (child) list. With fewer, an ArrayIndexOutOfBoundsException is thrown, and any
     * extra views are ignored.
     */
    public CascadingLoadTask(Context context, CascadingView.CATEGORY category, ListView... listView) {
        mContext = context;
        mCategory = category;
        mFirstListView = listView[0];
        mSecondListView = listView[1];
    }

    /**
     * 菜单监听事件
     */
    public void setCascadingMenuViewOnSelectListener(CascadingMenuViewOnSelectListener listener) {
        mOnSelectListener = listener;
    }

    /**
     * 设置菜单默认位置选项
     */
    public void setDefaultSelect() {
        // Scrolls both lists to position 0; it runs once, after the right adapter is first
        // attached.
        mFirstListView.setSelection(DEFAULT_POSITION);
        mSecondListView.setSelection(DEFAULT_POSITION);
    }

    /**
     * Each call starts a fresh FirstLoadTask. The arguments reach doInBackground, which does not
     * read them, and the returned task can be used to cancel or wait for the load.
     */
    public AsyncTask<String, Integer, ArrayList<SimpleItem>> execute(String... args) {
        FirstLoadTask task = new FirstLoadTask();
        return task.execute(args);
    }

    private class FirstLoadTask extends AsyncTask<String, Integer, ArrayList<SimpleItem>> {

        @Override
        protected ArrayList<SimpleItem> doInBackground(String... params) {

            // The category picks which DataService list is fetched, and the result goes into the
            // matching field because SecondLoadTask later filters that same field.
            switch (mCategory) {
                case INDUSTRY:
                    mIndustryList = DataService.getIndustryList();
                    return getIndustryList(mIndustryList);
                case LOCATION_JOB: // 工作地点
                    mLocationsForJob = DataService.getLocationsForJob();
                    return getProvinceList(mLocationsForJob); // 省级地点
                case LOCATION_RESIDENT: // 居住地
                    mLocationsForResident = DataService.getLocationsForResident();
                    return getProvinceList(mLocationsForResident); // 省级地点
            }

            // Any other category yields null, which onPostExecute treats as nothing to show.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(ArrayList<SimpleItem> simpleItems) {
            super.onPostExecute(simpleItems);

            // A null result leaves both menus as they were.
            if (simpleItems == null) return;

            // 更新简单项
            mFirstItem = simpleItems;

            // 设置左侧 Adapter
            mFirstListViewAdapter = new MenuItemAdapter(
                    mContext,
                    mFirstItem,
                    R.drawable.choose_item_selected,
                    R.drawable.choose_item_selector);

            // 默认第一个项目选中
            mFirstListViewAdapter.setSelectedPositionNoNotify(DEFAULT_POSITION, mFirstItem);
            mFirstListView.setAdapter(mFirstListViewAdapter);

            // 点击左侧项目时加载对应的右侧菜单
            mFirstListViewAdapter.setOnItemClickListener(new MenuItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    // Empties the current right-hand item list before the children of the clicked
                    // parent are loaded.
                    mSecondItem.clear(); // 清空简单项

                    // false makes this run reuse the right adapter created by the initial load
                    // instead of building a new one.
                    SecondLoadTask task = new SecondLoadTask(false);
                    task.execute(mFirstItem.get(position));

                }
            });

            // Loads the children of the first parent as the initial right-hand content, and true
            // makes that run create and attach the right adapter. The top-level list must not be
            // empty, since index 0 is read here.
            SecondLoadTask task = new SecondLoadTask(true);
            task.execute(mFirstItem.get(DEFAULT_POSITION));

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }
    }

    /**
     * 获取顶级行业，没有父行业
     */
    private ArrayList<SimpleItem> getIndustryList(List<Industry> list) {
        ArrayList<SimpleItem> output = new ArrayList<>();

        for (Industry industry : list) {
            // Only entries with a null parent code are top level. For example, A (no parent), A1
            // (parent A) and B (no parent) give [A, B], in input order.
            if (industry.getParentCode() == null) {
                SimpleItem item = new SimpleItem();
                item.setCode(industry.getCode());
                item.setName(industry.getName());
                output.add(item);
            }
        }
        return output;
    }

    /**
     * 获取所有子行业
     *
     * @param item SimpleItem 父项
     */
    private ArrayList<SimpleItem> getFunctionList(List<Industry> list, SimpleItem item) {
        ArrayList<SimpleItem> output = new ArrayList<>();

        for (Industry industry : list) {
            // 检查子行业集的父代码是否是指定的父代码
            if (item.getCode().equals(industry.getParentCode())) {
                SimpleItem sItem = new SimpleItem();
                sItem.setCode(industry.getCode());
                sItem.setName(industry.getName());
                output.add(sItem);
            }
        }

        return output;
    }

    /**
     * 获取省级地点，没有父代码
     */
    private ArrayList<SimpleItem> getProvinceList(List<Location> list) {
        ArrayList<SimpleItem> output = new ArrayList<>();

        for (Location location : list) {
            // Same rule as getIndustryList: a location with a null parent code is a province-level
            // entry.
            if (location.getParentCode() == null) {
                SimpleItem item = new SimpleItem();
                item.setCode(location.getCode());
                item.setName(location.getName());
                output.add(item);
            }
        }
        return output;
    }

    /**
     * 获取所有下级地点
     *
     * @param item SimpleItem 父项
     */
    private ArrayList<SimpleItem> getCityList(List<Location> list, SimpleItem item) {
        ArrayList<SimpleItem> output = new ArrayList<>();

        for (Location location : list) {
            // 检查子地点集的父代码是否是指定的父代码
            if (item.getCode().equals(location.getParentCode())) {
                SimpleItem sItem = new SimpleItem();
                sItem.setCode(location.getCode());
                sItem.setName(location.getName());
                output.add(sItem);
            }
        }

        return output;
    }

    /**
     * 第二级菜单Task，即右侧菜单的Task
     */
    private class SecondLoadTask extends AsyncTask<SimpleItem, Integer, ArrayList<SimpleItem>> {

        /**
         * true for the run started right after the top-level list loads, which creates the right
         * adapter; false for runs from left clicks, which reuse it.
         */
        private boolean isInit = false;
        /**
         * Set in doInBackground and read by the right click listener, so each selection is
         * reported with the parent this task loaded.
         */
        private SimpleItem selectedFirstItem = null;

        public SecondLoadTask(boolean isInit) {
            this.isInit = isInit;
        }

        @Override
        protected ArrayList<SimpleItem> doInBackground(SimpleItem... params) {

            // 获取点击的父项
            selectedFirstItem = params[0];
            // Reads the full list stored by FirstLoadTask, so this must only run after that task's
            // doInBackground has finished, as it does when started from its onPostExecute or
            // afterwards.
            switch (mCategory) {
                case INDUSTRY:
                    return getFunctionList(mIndustryList, selectedFirstItem);
                case LOCATION_JOB:
                    return getCityList(mLocationsForJob, selectedFirstItem);
                case LOCATION_RESIDENT:
                    return getCityList(mLocationsForResident, selectedFirstItem);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(ArrayList<SimpleItem> simpleItems) {
            super.onPostExecute(simpleItems);

            if (simpleItems == null) return;

            // Replaces the field that the right click listener reads positions from.
            mSecondItem = simpleItems;

            if (isInit) {

                mSecondListViewAdapter = new MenuItemAdapter(
                        mContext,
                        mSecondItem,
                        R.color.white,
                        R.drawable.choose_plate_item_selector);
                mSecondListView.setAdapter(mSecondListViewAdapter);
                // Scrolls both lists back to the top once the right list first has data.
                setDefaultSelect();

            } else {
                // Relies on an initial run having already created mSecondListViewAdapter.
                mSecondListViewAdapter.notifyDataSetChanged();
            }

            // 默认选中右侧的第一个项目
            mSecondListViewAdapter.setSelectedPositionNoNotify(DEFAULT_POSITION, mSecondItem);
            // The listener is set again on every run so that clicks report this task's
            // selectedFirstItem rather than an earlier parent.
            mSecondListViewAdapter.setOnItemClickListener(new MenuItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // 在第一项下选中子项
                    SimpleItem item = mSecondItem.get(position);
                    // With no listener set, right-hand clicks are ignored.
                    if (mOnSelectListener != null) {
                        mOnSelectListener.getValue(selectedFirstItem, item);
                    }
                }
            });
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
