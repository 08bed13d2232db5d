/*
 * Lets the user top up the account balance by a whole amount of yuan. The pay button is enabled
 * only for a valid amount, and a click runs RechargeTask with that amount. RechargeTask creates
 * the deposit, builds its pay string and calls Alipay's payV2 in the background, then maps the
 * returned status to a PayResultCode message. Only success closes the screen.
 */
package com.pelvarex.zpclient;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.pay.alipay.PayResultCode;

import java.util.Map;

import me.pelvarex.client.api.model.Deposit;

/**
 * Recharge: creates a deposit for the amount typed in, fetches its pay info and hands it to the
 * Alipay payment call, then shows the message for the returned result status.
 */
public class PayActivity extends UtuiActivity {
    private EditText mAmountInput;
    private Button mPayButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        mAmountInput = (EditText) findViewById(R.id.amountInput);
        mPayButton = (Button) findViewById(R.id.payButton);
        // Stays disabled until afterTextChanged sees a valid amount, so a click never parses an
        // empty field.
        mPayButton.setEnabled(false);
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeTask task = new RechargeTask();
                registerAsyncTask(task);
                // The watcher enables the button only for 1 to 7 digits above zero, so parseInt
                // gets at most 9999999, which fits an int.
                task.execute(Integer.parseInt(mAmountInput.getText().toString().trim()));
            }
        });

        mAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // "250" enables the button, while "0", "12.5" and an 8-digit number do not; "007"
                // passes and is read as 7.
                String amount = editable.toString().trim();
                // Whole yuan only, at least 1.
                mPayButton.setEnabled(amount.matches("[0-9]{1,7}") && Integer.parseInt(amount) > 0);
            }
        });
    }

    /**
     * deposit → generatePayInfo → Alipay; the result is the Alipay result status.
     */
    private class RechargeTask extends UtuiActivityTask<Integer, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is dismissed in both onPostExecute and onError.
            dialog.show();
        }

        @Override
        protected String doInBackground(Integer... params) {
            if (isCancelled()) {
                return null;
            }
            Deposit deposit = new Deposit();
            deposit.setAmount(params[0]);
            // The id returned for the new deposit is stored on it before the pay info is generated
            // from it.
            deposit.setId(DataService.deposit(deposit));
            String payInfo = DataService.generatePayInfo(deposit);

            // payV2 waits until the Alipay payment ends, so it runs here off the main thread.
            Map<String, String> result = new PayTask(PayActivity.this).payV2(payInfo, true);
            return result.get("resultStatus");
        }

        @Override
        protected void onPostExecute(String resultStatus) {
            super.onPostExecute(resultStatus);
            dialog.dismiss();
            // A null status shows nothing.
            if (resultStatus == null) {
                return;
            }
            PayResultCode code = PayResultCode.parseCode(resultStatus);
            // A status the enum does not know (e.g. 5000, a repeated request) counts as a failure.
            if (code == null) {
                code = PayResultCode.FAILURE;
            }
            Toast.makeText(PayActivity.this, code.getResId(), Toast.LENGTH_LONG).show();
            // On any other code the screen stays open so the user can try again.
            if (code == PayResultCode.SUCCESS) {
                finish();
            }
        }

        @Override
        protected void onError(Exception exception) {
            // The dialog is dismissed before the base error handling runs.
            dialog.dismiss();
            super.onError(exception);
        }
    }
}
