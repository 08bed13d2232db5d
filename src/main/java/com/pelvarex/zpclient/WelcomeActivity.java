/*
 * Shows a three-page welcome pager while a background task reloads the local database if the app's
 * version code differs from the one saved in preferences. Each page is its own copy of one layout
 * with a different background and its own start button. MyOnPageChangeListener swaps the page
 * indicator images as pages are selected. SyncResourcesTask enables all three start buttons in
 * onPostExecute, and onDestroy cancels the task if it is still running. goHome opens MainActivity
 * and closes this screen.
 */
package com.pelvarex.zpclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelvarex.zpclient.sqlite.DbManager;

import java.util.ArrayList;

public class WelcomeActivity extends UtuiActivity {
	private Button mStartBtn1;
	private Button mStartBtn2;
	private Button mStartBtn3;

	private ViewPager mViewPager;

	private ImageView mPageIndicator0;
	private ImageView mPageIndicator1;
	private ImageView mPageIndicator2;
	

	/**
	 * Position of the page last selected, written by MyOnPageChangeListener.onPageSelected.
	 */
	private int currIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_welcome_viewpager);

			mViewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

			mPageIndicator0 = (ImageView) findViewById(R.id.page0);
			mPageIndicator1 = (ImageView) findViewById(R.id.page1);
			mPageIndicator2 = (ImageView) findViewById(R.id.page2);

			LayoutInflater inflater = LayoutInflater.from(this);

			// Each page inflates the layout separately, so each has its own start_btn, looked up
			// below.
			View view1 = inflater.inflate(R.layout.welcome_fragment, null);
			view1.setBackgroundResource(R.drawable.w01);
			View view2 = inflater.inflate(R.layout.welcome_fragment, null);
			view2.setBackgroundResource(R.drawable.w02);
			View view3 = inflater.inflate(R.layout.welcome_fragment, null);
			view3.setBackgroundResource(R.drawable.w03);
			ArrayList<View> views = new ArrayList<View>();
			views.add(view1);
			views.add(view2);
			views.add(view3);

			// All three buttons are enabled together in SyncResourcesTask.onPostExecute.
			mStartBtn1 = (Button) view1.findViewById(R.id.start_btn);
			mStartBtn2 = (Button) view2.findViewById(R.id.start_btn);
			mStartBtn3 = (Button) view3.findViewById(R.id.start_btn);

			// Serves the fixed list of three views. instantiateItem returns the view itself as the
			// page key, which is why isViewFromObject can compare by identity.
			PagerAdapter mPagerAdapter = new PagerAdapter() {

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public int getCount() {
					return views.size();
				}

				@Override
				public void destroyItem(View container, int position, Object object) {
					((ViewPager) container).removeView(views.get(position));
				}

				@Override
				public Object instantiateItem(View container, int position) {
					((ViewPager) container).addView(views.get(position));
					return views.get(position);
				}
			};

			mViewPager.setAdapter(mPagerAdapter);

		// Started after the buttons are looked up, because onPostExecute touches them.
		syncResTask = new SyncResourcesTask(this);
		syncResTask.execute();

	}

	@Override
	protected void onDestroy() {
		// cancel(true) may interrupt the worker, but doInBackground checks isCancelled only once,
		// before the import starts.
		if (syncResTask != null && syncResTask.getStatus() != AsyncTask.Status.FINISHED) {
			syncResTask.cancel(true);
		}
		super.onDestroy();
	}

private SyncResourcesTask syncResTask ;  
	
	/**
	 * Runs the import check off the UI thread. Package info and preferences are read in
	 * onPreExecute on the UI thread, and the buttons are enabled afterwards in onPostExecute.
	 */
	public class SyncResourcesTask extends UtuiActivityTask<Void, Void, Void> {
		private static final String TAG = "SyncResourcesTask";
		/**
		 * Preference key holding the version code whose database was last imported.
		 */
		private static final String PREF_VERSION = "version";

		/*
		 * 版本变化时导入数据库
		 */

		private Activity mActivity;
		private SharedPreferences mPrefs;
		private PackageInfo mPackageInfo;

		public SyncResourcesTask(Activity activity) {
			this.mActivity = activity;
		}

		@Override
		protected void onPreExecute() {
			try {
		           // Reads this app's own package info to get its current versionCode.
		           mPackageInfo = this.mActivity.getPackageManager().getPackageInfo(this.mActivity.getPackageName(), 0);
		           
		        } catch (PackageManager.NameNotFoundException e) {
		            Log.e(TAG, "Cannot get package info. " + e.getMessage());
		        }
			// 保存已导入版本号的偏好设置
			mPrefs = this.mActivity.getSharedPreferences(this.mActivity.getPackageName(), Context.MODE_PRIVATE);
			
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Checked only once, so an import that has begun runs to the end.
			if (!isCancelled()) {
				// 该版本变化时执行
				// 当因数据库有更新时，将数据库导入
				doVersionNotMatched();
				
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void v) {
			
			mStartBtn1.setEnabled(true);
			mStartBtn2.setEnabled(true);
			mStartBtn3.setEnabled(true);
			
			mStartBtn1.setClickable(true);
			mStartBtn2.setClickable(true);
			mStartBtn3.setClickable(true);

		}

		/**
		 * 该版本变化时执行
		 */
		private void doVersionNotMatched() {
			
			// The default 0 makes a first install import, unless versionCode is itself 0. Example:
			// stored 3 and versionCode 4 loads the database and stores 4; the next launch finds 4
			// equal to 4 and skips. The version is written only after loadDatabase returns, so if
			// loading throws, the import is attempted again on the next launch.
			int version = mPrefs.getInt(PREF_VERSION, 0);
			if (version != mPackageInfo.versionCode) {
				DbManager.loadDatabase(mActivity);
				mPrefs.edit().putInt(PREF_VERSION, mPackageInfo.versionCode).commit();
			}
		}

	}
	
	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Each case marks the selected page's indicator as page_now and resets only its
			// neighbouring indicators to page.
			switch (position) {
			case 0:
				mPageIndicator0.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
				mPageIndicator1.setImageDrawable(getResources().getDrawable(R.drawable.page));
				break;
			case 1:
				mPageIndicator1.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
				mPageIndicator0.setImageDrawable(getResources().getDrawable(R.drawable.page));
				mPageIndicator2.setImageDrawable(getResources().getDrawable(R.drawable.page));
				break;
			case 2:
				mPageIndicator2.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
				mPageIndicator1.setImageDrawable(getResources().getDrawable(R.drawable.page));
				break;
			}
			currIndex = position;
		}
	}

	/**
	 * finish() removes the welcome screen, so going back from MainActivity does not return here.
	 */
	public void goHome(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
