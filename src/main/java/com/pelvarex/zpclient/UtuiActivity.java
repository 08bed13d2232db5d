/*
 * Base activity that gates screens by a stored authentication level, adds a custom action-bar
 * title and a progress dialog, and ties background tasks and analytics page tracking to the
 * activity lifecycle. onCreate first forces the stored level to 0 when no user token is saved. It
 * then compares that level with requiredAuthLevel and sends the user to LoginActivity when it
 * falls short. Tasks passed to registerAsyncTask are cancelled in onDestroy. Setting
 * needRefreshParent makes both the home button and the back key finish with a result that asks the
 * caller to refresh.
 */
package com.pelvarex.zpclient;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.umeng.analytics.MobclickAgent;
import com.pelvarex.zpclient.util.SharedPreferencesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.pelvarex.client.api.security.UtuiUserToken;

public abstract class UtuiActivity extends Activity {

    protected ACProgressFlower dialog;

    private static final String AUTHENTICATE = "AUTHENTICATE";
    private static final String AUTHENTICATE_LEVEL = "AUTHENTICATE_LEVEL";
    public static final String EXTRA_NEED_REFRESH = "EXTRA_NEED_REFRESH";
    /**
     * Minimum level a subclass needs; it is only read in onCreate, so it must be set before
     * super.onCreate runs. With this and the stored default both at 0 the check passes.
     */
    protected int requiredAuthLevel = 0;
    /**
     * Keyed by task class name, so registering a second task of the same class replaces the first
     * and only the newer one is cancelled in onDestroy.
     */
    protected HashMap<String, UtuiTask> asyncTasks = new HashMap<>();
    protected boolean needRefreshParent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        UtuiUserToken userToken = SharedPreferencesUtil.getUserToken(this);
        // A missing token forces level 0, so a level left over in preferences can't pass the check
        // below.
        if (userToken == null || userToken.getUserToken() == null) {
            setAuthenticatedLevel(0);
        }
        isAuthenticationRequired();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.action_bar_title);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
            title.setText(getTitle());
        }

        // Progress dialog with the R.string.in_submitting text, built for subclasses; nothing in
        // this class shows it.
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text(getResources().getString(R.string.in_submitting))
                .fadeColor(Color.DKGRAY).build();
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
                // The home button follows the same refresh rule as the back key in onKeyDown.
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
        if (keyCode == KeyEvent.KEYCODE_BACK && isNeedRefreshParent()) {
            return backAndRefresh();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Finishes with RESULT_OK and EXTRA_NEED_REFRESH=true for the activity that started this one
     * to read; returns true so callers report the event handled.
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
        // Finished tasks are left alone; cancel(true) lets a running doInBackground be
        // interrupted.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public void isAuthenticationRequired() {
        if (getAuthenticatedLevel() < requiredAuthLevel) {
            // Login is started before this activity finishes. For example, stored 0 and required 1
            // leads here.
            forwardToLogin();
            finish();
        }
    }

    public int getAuthenticatedLevel() {
        // Reads from the private AUTHENTICATE preferences file and defaults to 0 when nothing was
        // stored.
        return this.getSharedPreferences(AUTHENTICATE, MODE_PRIVATE)
                .getInt(AUTHENTICATE_LEVEL, 0);
    }

    public void setAuthenticatedLevel(int authLevel) {
        SharedPreferences sharedPreferences = this.getSharedPreferences(AUTHENTICATE,
                MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putInt(
                AUTHENTICATE_LEVEL, authLevel);
        // apply() writes to disk asynchronously, but the in-memory value is visible to
        // getAuthenticatedLevel at once.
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
        // getExternalFilesDir can return null even when storage is mounted, so the null check
        // below also covers that case.
        if (isExternalStorageWritable()) {
            directory = getExternalFilesDir(directoryName);
        }
        if (directory == null) {
            directory = new File(this.getFilesDir() +
                    File.separator + directoryName);
        }
        // mkdir creates only the last path level, so directoryName should be a single name.
        // Example: directoryName "img" and fileName "a.png" with nothing mounted gives
        // <filesDir>/img/a.png.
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

    /**
     * Tasks built from this class use this activity as their context for the dialog, error
     * handling and ContextHolder binding.
     */
    public abstract class UtuiActivityTask<Params, Progress, Result> extends UtuiTask<Params, Progress, Result> {
        @Override
        protected Context getContext() {
            return UtuiActivity.this;
        }
    }

    protected UtuiUserToken userToken() {
        return SharedPreferencesUtil.getUserToken(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here pairs with page end in onPause, keyed by the concrete subclass name.
        MobclickAgent.onPageStart(this.getClass().getName()); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName()); //统计页面
        MobclickAgent.onPause(this);
    }
}
