/*
 * Shows the account balance above a paged list of transactions, with buttons that open the pay and
 * cash screens. Each LoadMoreTask fetches the user summary and one page of transactions off the
 * main thread, then on the main thread updates the balance and appends the page to a list shared
 * with the adapter. A load starts once in onCreate and again each time the list asks for more.
 * currentPageNumber and mUserSummary carry state from one load to the next.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvarex.zpclient.adpater.AccountTransactionAdapter;
import com.pelvarex.zpclient.component.LoadMoreListView;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import me.pelvarex.client.api.data.Page;
import me.pelvarex.client.api.model.Transaction;
import me.pelvarex.client.api.model.UserSummary;

public class AccountBalanceActivity extends UtuiActivity {
    public static final String ACCOUNT_BANLANCE = "ACCOUNT_BALANCE";
    private UserSummary mUserSummary;

    private TextView mBalanceTextView;
    private LoadMoreListView mTransactionListView;
    private AccountTransactionAdapter mTransactionAdapter;
    /**
     * This list is only ever added to, so the adapter shows every page fetched so far, in fetch
     * order.
     */
    private List<Transaction> mTransactionList = new ArrayList<Transaction>();
    /**
     * This is the zero-based page index for the next load. onPostExecute advances it only while it
     * is below the reported page count.
     */
    private int currentPageNumber = 0;
    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_balance);

        mLoadingView = findViewById(R.id.overlayLoading);

        mBalanceTextView = (TextView) findViewById(R.id.balance);

        Button payButton = (Button) findViewById(R.id.payButton);
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountBalanceActivity.this, PayActivity.class);
                startActivity(intent);
            }
        });

        Button cashButton = (Button) findViewById(R.id.cashButton);
        cashButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mUserSummary is filled in by LoadMoreTask, so the balance sent comes from the
                // most recent fetch; before the first one there is no balance, and the tap is ignored.
                if (mUserSummary == null) {
                    return;
                }
                Intent intent = new Intent(AccountBalanceActivity.this, CashActivity.class);
                intent.putExtra(ACCOUNT_BANLANCE, mUserSummary.getBalance());
                startActivity(intent);

            }
        });


        mTransactionListView = (LoadMoreListView) findViewById(R.id.tradeHistoryList);
        // The first page starts loading before the adapter below exists. This works because
        // onPostExecute runs on the main thread only after onCreate has returned.
        LoadMoreTask loadMoreTask = new LoadMoreTask();
        registerAsyncTask(loadMoreTask);
        loadMoreTask.execute();
        mTransactionAdapter = new AccountTransactionAdapter(this, mTransactionList);
        mTransactionListView.setAdapter(mTransactionAdapter);
        mTransactionListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A fresh task is built for each load because an AsyncTask instance can be
                // executed only once.
                LoadMoreTask loadMoreTask = new LoadMoreTask();
                registerAsyncTask(loadMoreTask);
                loadMoreTask.execute();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_account_balance, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    private class LoadMoreTask extends UtuiActivityTask<Void, Void, Page<Transaction>> {

        @Override
        protected Page<Transaction> doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }

            // Both calls run on the worker thread. The summary is kept in the field so that
            // onPostExecute and the cash button can read it.
            mUserSummary = DataService.getUserSummary();
            return DataService.getAccountTransactions(currentPageNumber);
        }

        @Override
        protected void onPostExecute(Page<Transaction> result) {
            super.onPostExecute(result);
            mLoadingView.setVisibility(View.GONE);

            // With no page, the overlay is still hidden, but the balance, the list and the page
            // index stay as they were.
            if(result == null) {
                return;
            }
            mBalanceTextView.setText(StringUtil.formatBigDecimal(getContext(), mUserSummary.getBalance()));
            mTransactionList.addAll(result.getContent());
            mTransactionAdapter.setTradeHistoryList(mTransactionList);
            mTransactionAdapter.notifyDataSetChanged();
            // Example: with 3 total pages, the index goes 0, 1, 2, 3 over three loads and then
            // stays at 3.
            if (currentPageNumber < result.getTotalPages()) {
                currentPageNumber++;
            }

            // More can load while fewer items are shown than the total. For example, 20 of 45
            // shown gives true, and 45 of 45 gives false.
            mTransactionListView.setCanLoadMore(mTransactionAdapter.getCount() < result.getTotal());
            mTransactionListView.onLoadMoreComplete();

        }
    }



}
