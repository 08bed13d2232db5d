/*
 * Sends an SMS code to a valid mobile number, then logs in with the number and code, each step in
 * a background task registered with the activity. A 60-second timer keeps the code button disabled
 * while showing the seconds left. The timer is cancelled on destroy and reset at once if sending
 * fails. LoginTask's result decides the outcome: null shows an invalid-code message, while a
 * summary marks the user as logged in.
 */
package com.pelvarex.zpclient;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.util.SharedPreferencesUtil;
import com.pelvarex.zpclient.util.StringUtil;

import me.pelvarex.client.api.model.UserSummary;

/**
 * Login by mobile number and SMS code. A successful login raises the authenticated level to 1,
 * stores the user's summary as the current user and closes the screen.
 */
public class LoginActivity extends UtuiActivity {
    private EditText mPhoneInput;
    private EditText mCodeInput;
    private TextView mGetVerifyCodeButton;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mPhoneInput = (EditText) findViewById(R.id.phoneInput);
        mCodeInput = (EditText) findViewById(R.id.codeInput);

        mGetVerifyCodeButton = (TextView) findViewById(R.id.verify_code);
        // 60000 ms in total with 1000 ms ticks. Integer division drops the fraction, so 42500 ms
        // left shows 42.
        timer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                mGetVerifyCodeButton.setText(getResources().getString(R.string.fmt_get_validation_code_after, millisUntilFinished / 1000));
            }

            public void onFinish() {
                mGetVerifyCodeButton.setEnabled(true);
                mGetVerifyCodeButton.setText(R.string.text_get_validation_code);
            }
        };
        mGetVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneInput.getText().toString().trim();
                if (!StringUtil.isMobileNO(phone)) {
                    Toast.makeText(LoginActivity.this, R.string.text_require_valid_mobile, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The timer starts before the request, so the button stays disabled while the code
                // is being sent; a failure resets it in onError.
                timer.start();
                mGetVerifyCodeButton.setEnabled(false);
                UserCodeTask task = new UserCodeTask();
                registerAsyncTask(task);
                task.execute(phone);
            }
        });

        Button loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneInput.getText().toString().trim();
                String code = mCodeInput.getText().toString().trim();
                // Both fields are checked locally first, so an empty code or an invalid number
                // never reaches the server.
                if (!StringUtil.isMobileNO(phone)) {
                    Toast.makeText(LoginActivity.this, R.string.text_require_valid_mobile, Toast.LENGTH_SHORT).show();
                } else if (code.length() == 0) {
                    Toast.makeText(LoginActivity.this, R.string.error_invalid_validation_code, Toast.LENGTH_SHORT).show();
                } else {
                    LoginTask task = new LoginTask();
                    registerAsyncTask(task);
                    task.execute(phone, code);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelled so that a running countdown does not update the button after the screen is
        // gone.
        timer.cancel();
        super.onDestroy();
    }

    private class UserCodeTask extends UtuiActivityTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }
            // Only the sending is done here; the code is checked later by LoginTask.
            DataService.generateVerifyCode(params[0]);
            return null;
        }

        @Override
        protected void onError(Exception exception) {
            super.onError(exception);
            // The code was not sent, so it can be asked for again at once.
            timer.cancel();
            // onFinish is called directly because cancel does not run it. This re-enables the
            // button and restores its label.
            timer.onFinish();
        }
    }

    /**
     * Checks the code first so a wrong one gets its own message, then logs in with the device id
     * as channel and loads the user's summary. The result is null for a wrong code.
     */
    private class LoginTask extends UtuiActivityTask<String, Void, UserSummary> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected UserSummary doInBackground(String... params) {
            // Checked before any request, so a cancelled task sends nothing.
            if (isCancelled()) {
                return null;
            }
            String mobile = params[0];
            String code = params[1];
            if (!DataService.checkVerifyCode(mobile, code)) {
                return null;
            }
            // Login and the summary request run only after the code has been accepted.
            DataService.login(mobile, code, Build.SERIAL);
            return DataService.getUserSummary();
        }

        @Override
        protected void onPostExecute(UserSummary userSummary) {
            super.onPostExecute(userSummary);
            dialog.dismiss();
            if (userSummary == null) {
                Toast.makeText(LoginActivity.this, R.string.error_invalid_validation_code, Toast.LENGTH_SHORT).show();
            } else {
                // Level 1 is the level JobDetailFragment requires before recommending or loading
                // recommendations.
                setAuthenticatedLevel(1);
                SharedPreferencesUtil.saveCurrentUser(LoginActivity.this, userSummary);
                finish();
            }
        }

        @Override
        protected void onError(Exception exception) {
            // Dismissed before the base class handles the error, so the progress dialog never
            // stays on screen after a failure.
            dialog.dismiss();
            super.onError(exception);
        }
    }
}
