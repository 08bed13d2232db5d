package com.pelvarex.zpclient;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelvarex.zpclient.component.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.pelvarex.zpclient.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 19: the account balance and its history, paged by the server (10 a page), loading the next
 * page when the list is scrolled to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBalanceTest {

    @Test
    public void balanceAndPagedHistory() throws Exception {
        AppTestSupport.server();
        AppTestSupport.login("13900190019");
        // Twelve deposits of 1 to 12 yuan: 1 + 2 + … + 12 = 78, and two more than one page of 10.
        for (int amount = 1; amount <= 12; amount++) {
            AppTestSupport.fund(amount);
        }

        AccountBalanceActivity activity = Robolectric.buildActivity(AccountBalanceActivity.class).setup().get();
        LoadMoreListView list = activity.findViewById(R.id.tradeHistoryList);
        ListAdapter history = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Only the first page of 10 is loaded at first.
        waitFor(() -> history.getCount() == 10);
        assertEquals("78.00", ((TextView) activity.findViewById(R.id.balance)).getText().toString());

        // the newest first: the last deposit, 12 yuan
        String first = AppTestSupport.texts(history.getView(0, null, list));
        assertTrue(first, first.contains("+12.00"));

        // Selecting the last row is the scroll to the end that asks for page two; 10 + 2 = 12.
        list.setSelection(history.getCount() - 1);
        waitFor(() -> history.getCount() == 12);
        String last = AppTestSupport.texts(history.getView(11, null, list));
        assertTrue(last, last.contains("+1.00"));

        // scrolled to the end again: nothing more is asked for
        list.setSelection(history.getCount() - 1);
        // This idles the main looper once, giving any further page load a chance to show up before
        // the count is checked.
        AppTestSupport.waitFor(() -> true);
        assertEquals(12, history.getCount());
    }
}
