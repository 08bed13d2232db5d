/*
 * Runs a code check before cash out. On open it loads the user's summary, asks the server to send
 * a code to that contact and shows the formatted number. A 60-second CountDownTimer disables the
 * resend control and shows the seconds left until it is enabled again. A text watcher gates the
 * next button on input length. The next button checks the code against the same contact in the
 * background and, if it passes, forwards the incoming intent to CashSuccessActivity. The first
 * UserCodeTask fills mUserSummary, and later tasks read it.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.util.StringUtil;

import me.pelvarex.client.api.model.UserSummary;

public class CashCodeActivity extends UtuiActivity {
	private TextView mGetVerifyCodeButton;
	private TextView mPhoneTextView;
    private EditText mCodeInput;
    /**
     * Cached summary. The first UserCodeTask loads it, and every resend and VerifyCodeTask reuse
     * it for the contact.
     */
    private UserSummary mUserSummary;
    private Button mNextButton;
    /**
     * Counts 60000 ms in 1000 ms ticks. generateCode starts it, and onDestroy cancels it so no
     * tick touches views after the activity is gone.
     */
    private CountDownTimer timer;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_code);

        mCodeInput = (EditText)findViewById(R.id.codeInput);
        mPhoneTextView = (TextView)findViewById(R.id.phone);

        mNextButton = (Button)findViewById(R.id.nextButton);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyCodeTask verifyCodeTask=new VerifyCodeTask();
                registerAsyncTask(verifyCodeTask);
                // The raw text is sent. After the first edit, the watcher has already kept this
                // button disabled unless the trimmed text has at least four characters.
                verifyCodeTask.execute((mCodeInput.getText().toString()));
            }
        });



        mGetVerifyCodeButton = (TextView)findViewById(R.id.verify_code);
        timer = new  CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds: with 59999 ms left, the label shows 59.
                mGetVerifyCodeButton.setText(getResources().getString(R.string.fmt_get_validation_code_after, millisUntilFinished / 1000));
            }

            public void onFinish() {
                // Only the finish callback re-enables the control, so a resend can happen at most
                // once per 60-second window.
                mGetVerifyCodeButton.setEnabled(true);
                mGetVerifyCodeButton.setText(R.string.text_get_validation_code);
            }
        };

        mGetVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateCode();
            }
        });

        TextEmptyWatcher watcher = new TextEmptyWatcher();
        mCodeInput.addTextChangedListener(watcher);

        // The first code is requested as soon as the screen opens, without a tap.
        generateCode();
	}

    /**
     * The timer starts and the control is disabled before the request, so further taps can't start
     * more sends while this one is pending.
     */
    private void generateCode() {
        timer.start();
        mGetVerifyCodeButton.setEnabled(false);
        UserCodeTask userCodeTask = new UserCodeTask();
        registerAsyncTask(userCodeTask);
        userCodeTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super so no tick runs against a destroyed activity.
        timer.cancel();
        super.onDestroy();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 getMenuInflater().inflate(R.menu.menu_cash_code, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Loads the summary if needed and asks the server to send a code to its contact, with a
     * spinner shown from onPreExecute until onPostExecute.
     */
    private class UserCodeTask extends UtuiActivityTask<Void, Void, UserSummary>
    {
        ACProgressFlower dialog = new ACProgressFlower.Builder(CashCodeActivity.this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected UserSummary doInBackground(Void... voids) {
            if(isCancelled())
                return null;

            // Only the first run fetches the summary, and resends reuse it.
            if(mUserSummary == null) {
                mUserSummary = DataService.getUserSummary();
            }
            DataService.generateVerifyCode(mUserSummary.getContact());
            return mUserSummary;
        }

        @Override
        protected void onPostExecute(UserSummary userSummary) {
            super.onPostExecute(userSummary);
            dialog.dismiss();
            if(userSummary != null) {
                // The contact is shown through StringUtil.formatPhone, not raw.
                mPhoneTextView.setText(StringUtil.formatPhone(userSummary.getContact()));
            }
        }
    }



    /**
     * Checks the typed code against the cached contact. The Boolean result picks either an error
     * toast or the move to the success screen.
     */
    private class VerifyCodeTask extends UtuiActivityTask<String, Void, Boolean> {

        ACProgressFlower dialog = new ACProgressFlower.Builder(CashCodeActivity.this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // A cancelled check returns false, the same value as a rejected code.
            if (isCancelled())
                return false;
            String code = params[0];

            return DataService.checkVerifyCode(mUserSummary.getContact(), code);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            dialog.dismiss();
            // Null and false are both treated as a wrong code.
            if (aBoolean == null || !aBoolean) {
                Toast.makeText(CashCodeActivity.this, R.string.error_invalid_validation_code, Toast.LENGTH_SHORT).show();
            } else {
                // Reuse the incoming intent so its extras reach the success screen
                Intent intent = getIntent();
                intent.setClass(CashCodeActivity.this, CashSuccessActivity.class);
                startActivity(getIntent());
                // Finishing removes the code screen, so leaving the success screen doesn't come
                // back here.
                finish();
            }
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Only afterTextChanged acts; TextWatcher requires the other two callbacks.
     */
    class TextEmptyWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Whitespace is trimmed first: "  12 " counts as two characters and keeps the button
            // disabled, while "1234" enables it.
            if (mCodeInput.getText().toString().trim().length() < 4) {
                mNextButton.setEnabled(false);
            } else {
                mNextButton.setEnabled(true);
            }
        }
    }

}
