/*
 * Handles withdrawal: the caller passes the account balance as a BigDecimal, and the user enters
 * an Alipay account and an amount. TextEmptyWatcher enables Next only when the account is filled
 * and the amount is a positive whole number. On tap, the amount is checked against the balance and
 * WithdrawTask submits it through DataService.withdraw. On success the task opens CashCodeActivity
 * with the account, the amount and the formatted close date.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.util.StringUtil;

import java.math.BigDecimal;

import me.pelvarex.client.api.model.Withdraw;

/**
 *
 *
 * 提现
 */
public class CashActivity extends UtuiActivity {

    /**
     * Extra key for the BigDecimal balance; the constant name is spelled as it stands.
     */
    public static final String ACCOUNT_BANLANCE = "ACCOUNT_BALANCE";

    private EditText mAlipayInput;
    private EditText mCashInput;

    private Button mNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);

        // Used both for the hint showing the available amount and for the check on tap.
        final BigDecimal balance = (BigDecimal)getIntent().getSerializableExtra(ACCOUNT_BANLANCE);

        mAlipayInput = (EditText) findViewById(R.id.alipayInput);
        mCashInput = (EditText) findViewById(R.id.cashInput);
        mCashInput.setHint(getResources().getString(R.string.fmt_available_amount, StringUtil.formatBigDecimal(this, balance)));

        mNextButton = (Button) findViewById(R.id.nextButton);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float amount = Float.parseFloat(mCashInput.getText().toString());
                // Compared as floats. For example, entering 120 against a balance of 100.00 shows
                // a toast, and no task is started.
                if (amount > balance.floatValue()) {
                    Toast.makeText(CashActivity.this, R.string.not_enough_cash, Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled before the task starts, so another tap cannot submit a second
                    // withdrawal while it runs.
                    mNextButton.setEnabled(false);

                    WithdrawTask task = new WithdrawTask();
                    registerAsyncTask(task);

                    task.execute(mCashInput.getText().toString(), mAlipayInput.getText().toString());
                }
            }
        });

        TextEmptyWatcher validator = new TextEmptyWatcher();
        mAlipayInput.addTextChangedListener(validator);
        mCashInput.addTextChangedListener(validator);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    class TextEmptyWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Text that is not a whole amount counts as 0, which keeps the button disabled, since
            // the withdrawal is sent as an integer.
            float inputValue = 0;
            try {
                inputValue = Integer.parseInt(mCashInput.getText().toString().trim());
            }catch(NumberFormatException e){}

            // For example, "50" with an account entered enables Next, while "12.5" or "0" gives 0
            // and keeps it disabled.
            if(mAlipayInput.getText().toString().trim().equals("") || inputValue < 0.01f){
                mNextButton.setEnabled(false);
            }else{
                mNextButton.setEnabled(true);
            }
        }
    }

    protected void onResume(){
        super.onResume();
        // Setting the same text again fires the watcher, so the button state is worked out again
        // when the screen comes back.
        mCashInput.setText(mCashInput.getText());
    }

    private class WithdrawTask extends UtuiActivityTask<String, Void, Withdraw> {

        /**
         * Each task builds its own spinner, shown in onPreExecute and dismissed in onPostExecute.
         */
        ACProgressFlower dialog = new ACProgressFlower.Builder(CashActivity.this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        protected Withdraw doInBackground(String... params) {
            // Returns early without contacting the server when the task has already been
            // cancelled.
            if (isCancelled()) {
                return null;
            }

            String amount = params[0];
            String targetAccount = params[1];
            Withdraw w = new Withdraw();

            // The amount is parsed as an integer; the watcher enables the button only for a whole
            // amount.
            w.setAmount(Integer.parseInt(amount));
            w.setTargetAccount(targetAccount);

            return DataService.withdraw(w);
        }

        protected void onPostExecute(Withdraw w) {
            super.onPostExecute(w);
            dialog.dismiss();
            // A null result only dismisses the spinner, and the screen stays open.
            if (w != null) {
                // The standard Intent keys carry this screen's data: the account goes under
                // EXTRA_EMAIL, the amount text under EXTRA_RETURN_RESULT and the formatted close
                // date under EXTRA_UID.
                Intent i = new Intent(CashActivity.this, CashCodeActivity.class);
                i.putExtra(Intent.EXTRA_EMAIL, mAlipayInput.getText().toString());
                i.putExtra(Intent.EXTRA_RETURN_RESULT, mCashInput.getText().toString());
                i.putExtra(Intent.EXTRA_UID, StringUtil.formatPaymentDate(w.getCloseDate()));

                startActivity(i);
            }
        }
    }
}
