/*
 * onCreate starts a LoadContentTask, whose background step asks DataService for the page address.
 * Before it runs, the task shows the progress bar at zero. When it finishes, it hides the bar and
 * loads either the address into the WebView or, if none came back, a short inline HTML notice.
 */
package com.pelvarex.zpclient;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pelvarex.zpclient.data.DataService;

/**
 * Shows the help page in a WebView, its address fetched by a background task.
 */
public class AccountHowToActivity extends UtuiActivity {

    private WebView mWebView = null;
    private ProgressBar mProgressBar = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_how_to);

        mWebView = (WebView) findViewById(R.id.acount_how_to);
        mProgressBar = (ProgressBar) findViewById(R.id.accountHowToProgressBar);

        LoadContentTask loadContentTask = new LoadContentTask();
        registerAsyncTask(loadContentTask);
        // doInBackground never reads the empty-string argument; the address comes only from
        // DataService.
        loadContentTask.execute("");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_account_howto, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }



    private class LoadContentTask extends UtuiActivityTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }
            return DataService.getWebUrl();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(0);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // INVISIBLE rather than GONE keeps the bar's layout space, so the WebView does not
            // shift when loading ends.
            mProgressBar.setVisibility(View.INVISIBLE);
            if (result == null) {
                mWebView.loadData("<b>Not available now</b>", "text/html", "UTF-8");
            } else {
                mWebView.loadUrl(result);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only the first value is used, and it is taken as the bar's progress.
            mProgressBar.setProgress(values[0]);
        }
    }

}
