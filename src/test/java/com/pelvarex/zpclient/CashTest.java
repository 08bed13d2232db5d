/*
 * Drives a full withdrawal across four activities with Robolectric: balance, amount form, SMS code
 * and success page, each built from the intent the one before it started. The test logs in and
 * funds 100, then holds AsyncTasks on a paused executor to show the cash button does nothing
 * before the balance loads. After that it moves between screens by waiting for started intents,
 * and reads the server-side balance back through DataService.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvarex.zpclient.data.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stubserver.StubServer;

import static com.pelvarex.zpclient.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 21: a withdrawal from the balance screen, once the balance has loaded. An amount with a
 * decimal part or above the balance is refused; the withdrawal reaches the server; a wrong SMS
 * code is refused, the right one shows the success page, which goes back to the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class CashTest {

    @Test
    public void withdrawWithSmsCode() throws Exception {
        String phone = "13900190021";
        StubServer server = AppTestSupport.server();
        AppTestSupport.login(phone);
        AppTestSupport.fund(100);

        // tapped before the balance has loaded, the button opens nothing
        PausedExecutorService loads = new PausedExecutorService();
        // AsyncTasks started from here queue on the paused executor, so the balance load cannot
        // finish before the first tap below.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        AccountBalanceActivity balance = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
        balance.findViewById(R.id.cashButton).performClick();
        assertNull(shadowOf(balance).getNextStartedActivity());
        // reset drops the executor override, and runAll then releases the held balance load.
        ShadowPausedAsyncTask.reset();
        loads.runAll();
        waitFor(() -> ((TextView) balance.findViewById(R.id.balance)).getText().toString().equals("100.00"));
        balance.findViewById(R.id.cashButton).performClick();
        CashActivity cash = Robolectric.buildActivity(CashActivity.class,
                shadowOf(balance).getNextStartedActivity()).setup().get();

        ((EditText) cash.findViewById(R.id.alipayInput)).setText("pay@example.com");
        // the withdrawal is sent in whole yuan
        ((EditText) cash.findViewById(R.id.cashInput)).setText("1.5");
        // A decimal amount disables the button outright, while 500 below leaves it enabled and is
        // refused only when tapped.
        assertFalse(cash.findViewById(R.id.nextButton).isEnabled());
        ((EditText) cash.findViewById(R.id.cashInput)).setText("500");
        cash.findViewById(R.id.nextButton).performClick();
        // 500 exceeds the funded 100, so the tap shows the not-enough toast and starts no
        // activity.
        assertEquals(cash.getString(R.string.not_enough_cash), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cash).getNextStartedActivity());

        ((EditText) cash.findViewById(R.id.cashInput)).setText("30");
        cash.findViewById(R.id.nextButton).performClick();
        Intent next = waitForNext(cash);
        // The balance drops before the SMS step: 100 funded minus 30 withdrawn gives 70 in the
        // server summary.
        assertEquals(new BigDecimal(70), DataService.getUserSummary().getBalance());

        CashCodeActivity code = Robolectric.buildActivity(CashCodeActivity.class, next).setup().get();
        // The phone shows with its middle four digits masked, keeping 139 and 0021 of 13900190021.
        waitFor(() -> ((TextView) code.findViewById(R.id.phone)).getText().toString().equals("139****0021"));
        String sent = server.lastSmsCode(phone);
        ((EditText) code.findViewById(R.id.codeInput)).setText(sent.equals("123456") ? "654321" : "123456");
        code.findViewById(R.id.nextButton).performClick();
        waitFor(() -> code.getString(R.string.error_invalid_validation_code).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(code).getNextStartedActivity());

        ((EditText) code.findViewById(R.id.codeInput)).setText(sent);
        code.findViewById(R.id.nextButton).performClick();
        CashSuccessActivity success = Robolectric.buildActivity(CashSuccessActivity.class, waitForNext(code)).setup().get();
        // The code screen finishes itself once the success page has been started.
        assertTrue(code.isFinishing());
        String shown = AppTestSupport.texts(success.getWindow().getDecorView());
        assertTrue(shown, shown.contains("pay@example.com") && shown.contains("30"));
        String date = ((TextView) success.findViewById(R.id.dateForCash)).getText().toString();
        // Expects a minute-precision date in the form yyyy-MM-dd HH:mm.
        assertTrue(date, date.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

        success.findViewById(R.id.finish).performClick();
        Intent back = shadowOf(success).getNextStartedActivity();
        assertEquals(AccountBalanceActivity.class.getName(), back.getComponent().getClassName());
        // Goes back to the balance screen with FLAG_ACTIVITY_CLEAR_TOP, which clears any
        // activities above an existing balance screen.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    private static Intent waitForNext(android.app.Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // Assigns through a one-slot array because a lambda cannot assign a local variable.
        // getNextStartedActivity consumes the intent, so it is kept the first time it appears.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }
}
