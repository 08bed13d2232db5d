/*
 * Support-library fragment base that must be hosted by a UtuiFragmentActivity. On attach it
 * compares the host's stored authentication level with requiredAuthLevel and starts the login
 * screen if the level is too low, leaving the host open. Registered tasks are cancelled when the
 * view is destroyed; unlike the framework fragment it does no analytics tracking.
 */
package com.pelvarex.zpclient;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UtuiSupportFragment extends Fragment {

    /**
     * Only read in onAttach, so set it before the fragment attaches.
     */
    protected int requiredAuthLevel = 0;

    protected abstract class UtuiSupportFragmentTask<Params, Progress, Result> extends UtuiTask<Params, Progress, Result> {
        @Override
        protected Context getContext() {
            // Null when detached; UtuiTask calls this during construction, so create tasks while
            // the fragment is attached.
            return UtuiSupportFragment.this.getContext();
        }
    }

    protected HashMap<String, UtuiTask> asyncTasks = new HashMap<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails for any other host type; the boolean result is ignored.
        isAuthenticationRequired((UtuiFragmentActivity) this.getActivity());
    }

    @Override
    public void onDestroyView() {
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
                // Finishes the host without going through its refresh result.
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

    /**
     * True means login was started.
     */
    public boolean isAuthenticationRequired(UtuiFragmentActivity activity) {
        boolean result = false;
        if (activity.getAuthenticatedLevel() < requiredAuthLevel) {
            activity.forwardToLogin();
            result = true;
        }
        return result;
    }

    public void setRequiredAuthLevel(int requiredAuthLevel) {
        this.requiredAuthLevel = requiredAuthLevel;
    }

    protected File getAccessibleFile(Activity activity, String directoryName, String fileName) {
        File directory = null;
        // Uses the external files dir when storage is mounted, else <filesDir>/directoryName;
        // mkdir creates only one directory level.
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
}
