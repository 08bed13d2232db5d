/*
 * Lets the user pick a city. The stored location from SharedPreferencesUtil is shown as a tag, and
 * a background load of hot cities fills a grid with one tag per city. Tapping any tag starts
 * MainActivity with the name in the "SELECTED_CITY" extra, sets RESULT_OK and finishes. The grid
 * adapter starts with an empty list so it can be bound at once. LoadHotCityTask then swaps in the
 * fetched list and notifies the adapter.
 */
package com.pelvarex.zpclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;
import me.pelvarex.client.api.model.Location;

public class CityChooser extends UtuiActivity {

    /**
     * Holds one tag, the stored city, set again in every onStart.
     */
    private TagGroup mCurrentCityTagGroup;
    private List<Location> mHotCityList;
    private GridView mHotCityGridView;
    private ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_chooser);

        mCurrentCityTagGroup = (TagGroup) findViewById(R.id.current_city);
        mHotCityGridView = (GridView) findViewById(R.id.hotCityGriduView);


        // The task starts before the adapter is built. This works because onPostExecute runs on
        // the main thread only after onCreate returns, by which time adapter is set.
        LoadHotCityTask hotCityTask = new LoadHotCityTask();
        registerAsyncTask(hotCityTask);
        hotCityTask.execute();


        adapter  = new ListAdapter(this,new ArrayList<Location>());
        mHotCityGridView.setAdapter(adapter);


        mCurrentCityTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String s) {
                Intent intent = new Intent(CityChooser.this, MainActivity.class);
                // Both tag handlers send the name under this key, and MainActivity must read the
                // same key.
                intent.putExtra("SELECTED_CITY", s);
                startActivity(intent);
                // The result is set before finish so a caller that used startActivityForResult
                // receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
    }




    @Override
    protected void onStart() {
        super.onStart();
        // Reading the location in onStart, not onCreate, refreshes the tag each time the screen
        // becomes visible again.
        String city = SharedPreferencesUtil.getLocation(this);
        mCurrentCityTagGroup.setTags(city);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_city_chooser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action. Home finishes the activity and then still
        // falls through to super.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    private class LoadHotCityTask extends UtuiActivityTask<Void, Void, List<Location>> {

        @Override
        protected List<Location> doInBackground(Void... params) {
            if (isCancelled())
                return null;
            // May return null, and onPostExecute then keeps the empty list.
            return DataService.getHotCityList();
        }

        @Override
        protected void onPostExecute(List<Location> locations) {
            super.onPostExecute(locations);
            if (locations != null) {
                mHotCityList = locations;
                // The adapter keeps a reference to the task's list, not a copy.
                adapter.setCityList(mHotCityList);
                adapter.notifyDataSetChanged();
            }
        }
        

    }

    /**
     * Each row is a TagGroup with a single city name, and its position doubles as its id.
     */
    public class ListAdapter extends BaseAdapter {
        private List<Location> hotCityList;
        private LayoutInflater mInflater;
        private Context context;


        public void setCityList(List<Location> cityList){
            hotCityList = cityList;
        }

        public ListAdapter(Context context, List<Location> cityList) {
            hotCityList = cityList;
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // hotCityList is not null here. The constructor receives an empty list, and
            // setCityList is only called with a non-null result.
            return hotCityList.size();
        }

        @Override
        public Object getItem(int position) {
            return hotCityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            TextView name;
            TextView alpha;
        }

        ViewHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are. Tags and listener are reset below for every
            // position, so a reused row never keeps its old city.
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.city_list_item, null);
            }


            TagGroup cityTagGroup = (TagGroup)view.findViewById(R.id.tag_group);
            cityTagGroup.setTags(hotCityList.get(position).getName());
            // A new listener is attached on each bind and captures the final position. On a tap it
            // reads the name from hotCityList, not the tag text s.
            cityTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                @Override
                public void onTagClick(String s) {
                    Intent intent = new Intent(CityChooser.this, MainActivity.class);
                    intent.putExtra("SELECTED_CITY", hotCityList.get(position).getName());
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();

                }
            });
            return view;
        }

    }

}
