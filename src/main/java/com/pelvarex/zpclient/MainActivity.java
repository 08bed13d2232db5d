/*
 * Main tabbed screen: three tab views swap between a home, a create-job and a "me" fragment, and
 * it also runs an app-upgrade flow. After the window attaches, CheckUpgradeTask fetches the latest
 * AppVersion and may show a lazily built upgrade popup. Choosing to upgrade either installs a
 * previously downloaded APK or enqueues a download; DownloadCompleteReceiver, registered in
 * onCreate and unregistered in onDestroy, installs the file when that download succeeds. Stored
 * version codes for cancel, ignore and downloaded decide whether the popup appears and whether a
 * new download is needed.
 */
package com.pelvarex.zpclient;

import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarex.zpclient.component.SimplePopupWindow;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.util.DownloadUtil;
import com.pelvarex.zpclient.util.SharedPreferencesUtil;
import com.pelvarex.zpclient.util.StringUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import me.pelvarex.client.api.model.AppVersion;

public class MainActivity extends UtuiActivity {

	private static final String DOWNLOAD_MIME_TYPE_APK = "application/vnd.android.package-archive";
	private static final String DOWNLOAD_DESCRIPTION = "APK";

	private DownloadUtil mDownload;
	/**
	 * Id returned by the last enqueue; the receiver compares broadcast ids against it so only this
	 * screen's download is handled.
	 */
	private long mDownloadId;

	/**
	 * Static, so the "press back again" window is shared by every instance of this activity and
	 * survives until the timer task resets it.
	 */
	private static boolean isExit = false;
	private static Timer timer;
	private DownloadCompleteReceiver mDownloadCompleteReceiver;

	private ViewGroup mTabHome;
	private ViewGroup mTabJob;
	private ViewGroup mTabMe;
	private ImageView mTabImgHome;
	private ImageView mTabImgJob;
	private ImageView mTabImgMe;
	private TextView mTabNameHome;
	private TextView mTabNameJob;
	private TextView mTabNameMe;
	
	private HomeFragment homeFragment;
	private CreateJobFragment createJobFragment;
	private MeFragment meFragment;
	
	private SimplePopupWindow mUpgradePopup;
	private AppVersion mAppVersion;
	/**
	 * Application context, used for all SharedPreferencesUtil reads and writes so listeners and
	 * the receiver do not hold the activity context for that purpose.
	 */
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mContext = this.getApplicationContext();
		mTabHome = (ViewGroup) findViewById(R.id.homeSection);
		mTabJob = (ViewGroup) findViewById(R.id.jobSection);
		mTabMe = (ViewGroup) findViewById(R.id.meSection);
		
		// The index passed here picks the switch case in MyOnClickListener.onClick: 0 home, 1
		// create job, 2 me.
		mTabHome.setOnClickListener(new MyOnClickListener(0));
		mTabJob.setOnClickListener(new MyOnClickListener(1));
		mTabMe.setOnClickListener(new MyOnClickListener(2));

		mTabImgHome = (ImageView) findViewById(R.id.img_home);
		mTabImgJob = (ImageView) findViewById(R.id.img_new_job);
		mTabImgMe = (ImageView) findViewById(R.id.img_me);

		mTabNameHome = (TextView) findViewById(R.id.text_home);
		mTabNameJob = (TextView) findViewById(R.id.text_new_job);
		mTabNameMe = (TextView) findViewById(R.id.text_me);
		
		homeFragment = new HomeFragment();
		createJobFragment = new CreateJobFragment();
		// Level 1 makes setFragment check authentication for these two tabs; homeFragment gets no
		// level set here.
		createJobFragment.setRequiredAuthLevel(1);
		meFragment = new MeFragment();
		meFragment.setRequiredAuthLevel(1);
		setFragment(homeFragment);

		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		mDownloadCompleteReceiver = new DownloadCompleteReceiver();
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mDownloadCompleteReceiver, filter);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered with the base activity before execute so the base class can track the task.
		CheckUpgradeTask task = new CheckUpgradeTask();
		registerAsyncTask(task);
		task.execute();
	}
	
	/**
	 * 按两次退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in both branches; a first press arms a 3000 ms window, and a second
		// press inside it finishes the activity and ends the process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				// Cancelling the old timer keeps an earlier pending reset from clearing the flag
				// during the new window.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				};
				Toast.makeText(this, R.string.confirm_to_exit,
						Toast.LENGTH_SHORT).show();
				timer.schedule(task, 3000);
			} else {
				this.finish();
				System.exit(0);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(mDownloadCompleteReceiver);
		super.onDestroy();
	}
	
	/**
	 * Takes a View so it can serve as a layout click handler; it starts JobDetailActivity with no
	 * extras.
	 */
	public void goJobDetail(View v){
		Intent intent = new Intent(MainActivity.this,JobDetailActivity.class);
		startActivity(intent);
	}

	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Any tab click cancels a pending back-to-exit, so the next back press only shows the
			// toast again.
			isExit = false;
			switch (index) {
			case 0:
				mTabImgHome.setImageDrawable(getResources().getDrawable(
						R.drawable.down_home_blue));
				mTabImgJob.setImageDrawable(getResources().getDrawable(
						R.drawable.down_add));
				mTabImgMe.setImageDrawable(getResources().getDrawable(
						R.drawable.down_me));
				mTabNameHome.setTextColor(getResources().getColor(R.color.blue));
				mTabNameJob.setTextColor(getResources().getColor(R.color.darkGrey));
				mTabNameMe.setTextColor(getResources().getColor(R.color.darkGrey));
				setFragment(homeFragment);
				break;
			case 1:
				mTabImgHome.setImageDrawable(getResources().getDrawable(
						R.drawable.down_home));
				mTabImgJob.setImageDrawable(getResources().getDrawable(
						R.drawable.down_add_blue));
				mTabImgMe.setImageDrawable(getResources().getDrawable(
						R.drawable.down_me));
				mTabNameHome.setTextColor(getResources().getColor(R.color.darkGrey));
				mTabNameJob.setTextColor(getResources().getColor(R.color.blue));
				mTabNameMe.setTextColor(getResources().getColor(R.color.darkGrey));
				setFragment(createJobFragment);
				break;
			case 2:
				mTabImgHome.setImageDrawable(getResources().getDrawable(
						R.drawable.down_home));
				mTabImgJob.setImageDrawable(getResources().getDrawable(
						R.drawable.down_add));
				mTabImgMe.setImageDrawable(getResources().getDrawable(
						R.drawable.down_me_blue));
				mTabNameHome.setTextColor(getResources().getColor(R.color.darkGrey));
				mTabNameJob.setTextColor(getResources().getColor(R.color.darkGrey));
				mTabNameMe.setTextColor(getResources().getColor(R.color.blue));
				setFragment(meFragment);
				break;
			}
		}
	}

	public class CheckUpgradeTask extends
			UtuiActivityTask<Void, Void, AppVersion> {

		@Override
		protected AppVersion doInBackground(Void... params) {
			// Returns null when cancelled; onPostExecute then skips the popup because of its null
			// check.
			if (this.isCancelled())
				return null;

			return DataService.getAppVersion();
		}

		@Override
		protected void onPostExecute(AppVersion result) {
			super.onPostExecute(result);
			mAppVersion = result;
			int cancelVersion = SharedPreferencesUtil.getCancelVersion(mContext);
			int ignoreVersion = SharedPreferencesUtil.getIgnoreVersion(mContext);
			// The popup shows only when the server code differs from both stored codes; for
			// example, server code 12 with cancel code 12 stored shows nothing, while server code
			// 13 shows it.
			if (mAppVersion != null && mAppVersion.getVersionCode() != cancelVersion
					&& mAppVersion.getVersionCode() != ignoreVersion) {
				createUpgradePopup().showAtLocation(mTabNameHome, Gravity.CENTER, 0, 0);
			}
		}

	}
	
	/**
	 * Built once and cached; the version, size and summary texts are set from mAppVersion only on
	 * this first build, and later calls return the same window.
	 */
	public SimplePopupWindow createUpgradePopup() {
		if (mUpgradePopup == null) {
			View layout = getLayoutInflater().inflate(R.layout.popup_upgrade,
					null);
			mUpgradePopup = new SimplePopupWindow(layout,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			TextView version = (TextView) layout.findViewById(R.id.version);
			version.setText(mAppVersion.getVersionName());

			TextView size = (TextView) layout.findViewById(R.id.size);
			size.setText(StringUtil.humanReadableByte(mAppVersion.getSize()));

			TextView summary = (TextView) layout.findViewById(R.id.summary);
			summary.setText(mAppVersion.getSummary());

			Button ok = (Button) layout.findViewById(R.id.ok);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mUpgradePopup.dismiss();
					// A new download is skipped only when a stored file path exists, its stored
					// version equals the offered code, and the file is still on disk.
					String fileName = SharedPreferencesUtil.getDownloadedFile(mContext);
					if (fileName != null
							&& SharedPreferencesUtil.getDownloadedVersion(mContext) == mAppVersion.getVersionCode()
							&& new File(fileName).exists()) {
						installApk(new File(fileName));
						return;
					}
					
					mDownload = new DownloadUtil(MainActivity.this,
							mAppVersion.getDownLoadUrl(),
							mAppVersion.getFileName(),
							DOWNLOAD_MIME_TYPE_APK,
							Environment.DIRECTORY_DOWNLOADS, 
							DOWNLOAD_DESCRIPTION);
					// The id is kept so DownloadCompleteReceiver can recognise this download's
					// completion broadcast.
					mDownloadId = mDownload.enqueue();
					// Saving the cancel code means the popup is not shown again for this version
					// while the download is underway or afterwards.
					SharedPreferencesUtil.saveCancelVersion(mContext, mAppVersion.getVersionCode());
				}
			});

			Button ignore = (Button) layout.findViewById(R.id.ignore);
			ignore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the code that onPostExecute compares against, so this version's popup
					// is suppressed from then on.
					SharedPreferencesUtil.saveIgnoreVersion(mContext, mAppVersion.getVersionCode());
					mUpgradePopup.dismiss();
				}
			});

			Button cancel = (Button) layout.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the code in the cancel slot, the other value that onPostExecute
					// checks before showing the popup.
					SharedPreferencesUtil.saveCancelVersion(mContext, mAppVersion.getVersionCode());
					mUpgradePopup.dismiss();
				}
			});
		}

		return mUpgradePopup;
	}

	public class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The -1 default cannot match an id returned by DownloadManager, so a broadcast
			// without an id is ignored.
			long downloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (mDownloadId == downloadId) {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				Cursor c = mDownload.query(query);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = c.getInt(columnIndex);

				int columnFileName = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
				// COLUMN_LOCAL_URI holds a URI string; its path part becomes a filesystem path
				// usable by File, or null when the column is empty.
				String fileName = c.getString(columnFileName) == null ? null : Uri.parse(c.getString(columnFileName)).getPath();
				// Values are read before closing so the cursor is released before the install or
				// delete below.
				c.close();
				
				switch (status) {
				case DownloadManager.STATUS_PAUSED:
				case DownloadManager.STATUS_PENDING:
					Toast.makeText(MainActivity.this, R.string.text_download_pending, Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_RUNNING:
					Toast.makeText(MainActivity.this, R.string.text_download_running, Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					// The code and path saved here are what the ok handler checks later to
					// reinstall without downloading again.
					SharedPreferencesUtil.saveDownloadedVersion(mContext, mAppVersion.getVersionCode());
					SharedPreferencesUtil.saveDownloadedFile(mContext, fileName);
					installApk(new File(fileName));
					break;
				case DownloadManager.STATUS_FAILED:
					Toast.makeText(MainActivity.this, R.string.error_download_failure, Toast.LENGTH_LONG).show();
					if (fileName != null) {
						// Deleting a partial file keeps a failed download from being reused.
						new File(fileName).delete();
					}
					break;
				}
			}
		}
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), DOWNLOAD_MIME_TYPE_APK);
		// NEW_TASK lets the installer start in its own task, which is also needed when this is
		// called from the broadcast receiver.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void setFragment(Fragment fragment) {
		// Every fragment passed in must be a UtuiFragment, or this cast throws.
		UtuiFragment utuiFragment = (UtuiFragment)fragment;
		if(utuiFragment.isAuthenticationRequired(this)) {
			// When authentication is required the requested fragment is not shown; clicking the
			// home tab resets the tab icons and colours and calls setFragment with homeFragment
			// instead.
			mTabHome.callOnClick();
			return;
		}
		
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Replace swaps whatever occupies main_content, so only one tab fragment is attached at a
		// time.
		transaction.replace(R.id.main_content, fragment);
		transaction.commit();
	}

	/**
	 * Goes through the home tab's click handler, so icons, colours and the back-to-exit flag
	 * update just as for a user tap.
	 */
	public void goHome() {
		mTabHome.callOnClick();
	}
}
