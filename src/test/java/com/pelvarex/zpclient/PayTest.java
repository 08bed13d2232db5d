/*
 * Opens PayActivity from AccountBalanceActivity's pay button and checks that the amount field
 * gates the pay button. A payment of 50 ends with the cancel result message, the pay screen stays
 * open, and the server still reports a zero balance and no transactions.
 */
package com.pelvarex.zpclient;

import android.widget.Button;
import android.widget.EditText;

import com.pelvarex.zpclient.data.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static com.pelvarex.zpclient.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20: a recharge from the balance screen. The deposit is created and its pay info fetched
 * from the server; the payment stand-in answers unpaid, so the cancel message shows and the
 * balance stays.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void rechargeLeftUnpaid() throws Exception {
        AppTestSupport.server();
        AppTestSupport.login("13900190020");
        AccountBalanceActivity balance = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
        balance.findViewById(R.id.payButton).performClick();
        // Built from the intent the balance screen queued, so it gets whatever extras that click
        // set.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class,
                shadowOf(balance).getNextStartedActivity()).setup().get();

        EditText amount = pay.findViewById(R.id.amountInput);
        Button payButton = pay.findViewById(R.id.payButton);
        // An amount of 0 keeps the button disabled, and 50 enables it.
        amount.setText("0");
        assertFalse(payButton.isEnabled());
        amount.setText("50");
        assertTrue(payButton.isEnabled());

        payButton.performClick();
        // Payment runs asynchronously; the first toast marks its end.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(pay.getString(R.string.pay_result_code_CANCEL), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        // BigDecimal.equals also compares scale, so the balance must come back as plain zero and
        // not as 0.00.
        assertEquals(BigDecimal.ZERO, DataService.getUserSummary().getBalance());
        // Page 0 of the account's transactions is empty: the unpaid deposit leaves no entry.
        assertTrue(DataService.getAccountTransactions(0).getContent().isEmpty());
    }
}
