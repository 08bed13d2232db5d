/*
 * Shows the three strings carried on the launching intent in three text views. They arrive under
 * the EXTRA_EMAIL, EXTRA_RETURN_RESULT and EXTRA_UID keys and fill mAlipay, mCash and
 * mDateForCash. A finish button returns to AccountBalanceActivity.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CashSuccessActivity extends UtuiActivity {
	private TextView mAlipay;
	private TextView mCash;
	private TextView mDateForCash;
	
	private Button mFinish;
	

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_cash_success);
	        Intent intent = getIntent();
	        // Standard Intent keys are used as plain slots. The sender must put strings under
	        // these same keys, or getStringExtra returns null and the matching view is left blank.
	        String alipay = intent.getStringExtra(Intent.EXTRA_EMAIL);
	        String cash = intent.getStringExtra(Intent.EXTRA_RETURN_RESULT);
            String paymentDate = intent.getStringExtra(Intent.EXTRA_UID);


	        mAlipay = (TextView) findViewById(R.id.alipayInput);
	        mAlipay.setText(alipay);
	        mCash = (TextView) findViewById(R.id.cashInput);
	        mCash.setText(cash);
            mDateForCash = (TextView)findViewById(R.id.dateForCash);
            mDateForCash.setText(paymentDate);
	        mFinish = (Button) findViewById(R.id.finish);
	        mFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CashSuccessActivity.this, AccountBalanceActivity.class);
                    // CLEAR_TOP closes the activities above AccountBalanceActivity when it is
                    // already in the task, so this screen isn't left on the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
	    }

	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.menu_cash_success, menu);
	        return true;
	    }
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        return super.onOptionsItemSelected(item);
	    }
	
}
