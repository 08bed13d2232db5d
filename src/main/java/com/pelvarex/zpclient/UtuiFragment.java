/*
 * Base for framework fragments hosted by a UtuiActivity. On attach it checks the host's stored
 * authentication level against requiredAuthLevel and opens the login screen when the level is too
 * low, without finishing the host. Registered tasks are cancelled when the view is destroyed, and
 * analytics page tracking follows onResume and onPause.
 */
package com.pelvarex.zpclient;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.MenuItem;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UtuiFragment extends Fragment {

    /**
     * Checked once in onAttach, so it must be set before the fragment is attached.
     */
    protected int requiredAuthLevel = 0;

    protected abstract class UtuiFragementTask<Params, Progress, Result> extends UtuiTask<Params, Progress, Result> {
        @Override
        protected Context getContext() {
            // getActivity() is null once the fragment is detached, and UtuiTask calls getContext
            // while being constructed, so these tasks must be created while the fragment is
            // attached.
            return UtuiFragment.this.getActivity();
        }
    }

    protected HashMap<String, UtuiTask> asyncTasks = new HashMap<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a UtuiActivity or this cast throws; the returned flag is not used here.
        isAuthenticationRequired((UtuiActivity) this.getActivity());
    }

    @Override
    public void onDestroyView() {
        // Cancelled at view teardown rather than in onDestroy; only the latest task per class name
        // is held.
        for (Map.Entry<String, UtuiTask> task : asyncTasks.entrySet()) {
            cancelAsyncTask(task.getValue());
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        int menuItemId = menuItem.getItemId();
        switch (menuItemId) {
            case android.R.id.home:
                // Finishes the host directly, so the host's needRefreshParent result is not set.
                getActivity().finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }
        return result;
    }

    protected void registerAsyncTask(UtuiTask task) {
        asyncTasks.put(task.getClass().getName(), task);
    }

    protected void cancelAsyncTask(UtuiTask task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public boolean isAuthenticationRequired(UtuiActivity activity) {
        boolean result = false;
        // Returns true when login was started, so callers can stop further work.
        if (activity.getAuthenticatedLevel() < requiredAuthLevel) {
            activity.forwardToLogin();
            result = true;
        }
        return result;
    }

    public void setRequiredAuthLevel(int requiredAuthLevel) {
        this.requiredAuthLevel = requiredAuthLevel;
    }

    protected File getAccessibleFile(Activity activity,
                                     String directoryName, String fileName) {
        File directory = null;
        if (isExternalStorageWritable()) {
            directory = activity.getExternalFilesDir(directoryName);
        }
        if (directory == null) {
            directory = new File(activity.getFilesDir() +
                    File.separator + directoryName);
        }
        if (!directory.isDirectory()) {
            directory.mkdir();
        }
        return new File(directory, fileName);
    }

    protected boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName()); //统计页面
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }
}
