/*
 * Lets the current user request company verification. On open, CompanyRequestInitTask loads the
 * user's email in the background and fills the description text. Tapping the button sends the
 * request through CompanyRequestTask, disables the button and starts a 60-second countdown. The
 * countdown shows the seconds left and re-enables the button when it ends. onDestroy cancels the
 * timer.
 */
package com.pelvarex.zpclient;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarex.zpclient.data.DataService;

public class AuthCompanyActivity extends UtuiActivity {

    private TextView mAuthCompanyDescTextView;
    private CountDownTimer timer;
    private Button mAuthCompanyRequest;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_company);

        mContext = getApplicationContext();

        mAuthCompanyDescTextView = (TextView)findViewById(R.id.authCompanyNote0);

        mAuthCompanyRequest = (Button) findViewById(R.id.authCompany);
        // Runs for 60000 ms and ticks every 1000 ms. The label shows whole seconds, so 59400 ms
        // left is shown as 59.
        timer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                mAuthCompanyRequest.setText(getResources().getString(R.string.company_enable_button_after, millisUntilFinished / 1000));
            }

            public void onFinish() {
                mAuthCompanyRequest.setEnabled(true);
                mAuthCompanyRequest.setText(R.string.company_auth_button);
            }
        };
        mAuthCompanyRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the timer's onFinish, so a new request can be
                // sent at most once a minute.
                timer.start();

                CompanyRequestTask task = new CompanyRequestTask();
                registerAsyncTask(task);
                task.execute((Void[])null);
                mAuthCompanyRequest.setEnabled(false);
            }
        });

        CompanyRequestInitTask initTask = new CompanyRequestInitTask();
        registerAsyncTask(initTask);
        initTask.execute((Void[])null);
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks from updating the button after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_auth_company, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private class CompanyRequestInitTask extends UtuiActivityTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The user lookup runs on the task's background thread; only the formatted text goes
            // back to the view.
            String userEmail = DataService.currentUser().getEmail();
            return getResources().getString(R.string.company_add_request_desc, userEmail);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mAuthCompanyDescTextView.setText(s);
        }
    }

    private class CompanyRequestTask extends  UtuiActivityTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The confirmation text is built from the user's email after the request call returns,
            // and it is shown as a toast.
            DataService.authCompanyRequest();
            String userEmail = DataService.currentUser().getEmail();
            return getResources().getString(R.string.company_add_request, userEmail);
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        }
    }


}
