/*
 * Support-library counterpart of the base activity. It gates the screen by the stored
 * authentication level, shows a custom action-bar title, cancels registered background tasks on
 * destroy and can finish with a refresh request to its caller. Unlike the framework version it
 * does not reset the level when no user token is stored, builds no progress dialog and does no
 * analytics page tracking. It uses the same AUTHENTICATE preferences file and keys, so a level set
 * through either class is seen by both.
 */
package com.pelvarex.zpclient;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class UtuiFragmentActivity extends FragmentActivity {

    private static final String AUTHENTICATE = "AUTHENTICATE";
    private static final String AUTHENTICATE_LEVEL = "AUTHENTICATE_LEVEL";
    public static final String EXTRA_NEED_REFRESH = "EXTRA_NEED_REFRESH";
    /**
     * Read only in onCreate; subclasses must assign it before calling super.onCreate.
     */
    protected int requiredAuthLevel = 0;
    /**
     * One entry per task class name; a later task of the same class replaces the earlier one.
     */
    protected HashMap<String, UtuiTask> asyncTasks = new HashMap<>();
    protected boolean needRefreshParent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // No token check comes first, so whatever level was last stored is used as is.
        isAuthenticationRequired();

        // getActionBar returns the framework action bar, which is null under themes without one;
        // the title setup is then skipped.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.action_bar_title);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
            title.setText(getTitle());
        }
	}

    @Override
    protected void onDestroy() {
        for (Map.Entry<String, UtuiTask> task : asyncTasks.entrySet()) {
            cancelAsyncTask(task.getValue());
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        int menuItemId = menuItem.getItemId();
        switch (menuItemId) {
            case android.R.id.home:
                if (isNeedRefreshParent()) {
                    result = backAndRefresh();
                } else {
                    finish();
                    result = true;
                }
                break;

            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys, and a back press when no refresh is needed, keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isNeedRefreshParent()) {
            return backAndRefresh();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sets RESULT_OK with EXTRA_NEED_REFRESH=true before finishing so the caller receives it in
     * its activity result.
     */
    protected boolean backAndRefresh() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_NEED_REFRESH, true);
        setResult(Activity.RESULT_OK, intent);
        finish();
        return true;
    }

    public boolean isNeedRefreshParent() {
        return needRefreshParent;
    }

    public void setNeedRefreshParent(boolean needRefreshParent) {
        this.needRefreshParent = needRefreshParent;
    }

    protected void registerAsyncTask(UtuiTask task) {
        asyncTasks.put(task.getClass().getName(), task);
    }

    protected void cancelAsyncTask(UtuiTask task) {
        // Finished tasks are skipped; others get cancel(true), which may interrupt doInBackground.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public void isAuthenticationRequired() {
        // Opens LoginActivity and then finishes this activity when the stored level is below the
        // requirement; for example, stored 0 and required 1 leads to login.
        if (getAuthenticatedLevel() < requiredAuthLevel) {
            forwardToLogin();
            finish();
        }
    }

    public int getAuthenticatedLevel() {
        // Returns 0 when no level was ever stored.
        return this.getSharedPreferences(AUTHENTICATE, MODE_PRIVATE)
                .getInt(AUTHENTICATE_LEVEL, 0);
    }

    public void setAuthenticatedLevel(int authLevel) {
        SharedPreferences sharedPreferences = this.getSharedPreferences(AUTHENTICATE,
                MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putInt(
                AUTHENTICATE_LEVEL, authLevel);
        sharedPreferencesEditor.apply();
    }

    public void forwardToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public void setRequiredAuthLevel(int requiredAuthLevel) {
        this.requiredAuthLevel = requiredAuthLevel;
    }

    protected File getAccessibleFile(String directoryName, String fileName) {
        File directory = null;
        if (isExternalStorageWritable()) {
            directory = getExternalFilesDir(directoryName);
        }
        // Falls back to <filesDir>/directoryName when external storage is not mounted or
        // getExternalFilesDir returned null.
        if (directory == null) {
            directory = new File(this.getFilesDir() +
                    File.separator + directoryName);
        }
        // mkdir makes only one level, so directoryName should be a single path segment.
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

    protected abstract class UtuiFragmentActivityTask<Params, Progress, Result> extends UtuiTask<Params, Progress, Result> {
        @Override
        protected Context getContext() {
            // Tasks built from this class use this activity as their context for the dialog, error
            // reporting and ContextHolder binding.
            return UtuiFragmentActivity.this;
        }
    }
}
