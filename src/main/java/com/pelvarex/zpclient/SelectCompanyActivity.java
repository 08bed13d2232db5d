/*
 * Picks a company and returns it to the caller as the result. Every edit of the keyword box calls
 * search, which clears the list for a blank keyword or starts a SearchCompanyTask. Answers that
 * arrive after the keyword has changed are dropped, so the list follows the text shown. The source
 * of companies is chosen once from EXTRA_REFERRER. Coming back from the add-company screen with
 * RESULT_OK sends an add-company request and shows a message.
 */
package com.pelvarex.zpclient;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvarex.zpclient.adpater.AutoCompleteAdapter;
import com.pelvarex.zpclient.adpater.CompanyAdapter;
import com.pelvarex.zpclient.data.DataService;

import java.util.ArrayList;
import java.util.List;

import me.pelvarex.client.api.model.Company;

/**
 * Lists the companies matching a keyword, suggesting company names while it is typed, and returns
 * the tapped one under EXTRA_UID. Opened with EXTRA_REFERRER true (from the profile) it searches
 * all companies, otherwise the user's own companies for a job.
 */
public class SelectCompanyActivity extends UtuiActivity {
    /**
     * Request code for AddCompanyActivity; onActivityResult reacts only to this code.
     */
    private static final int ADD_COMPANY_CODE = 1;
    /**
     * Most companies asked for in each search.
     */
    private static final int COMPANY_LIMIT = 20;

    private AutoCompleteTextView mKeywordInput;
    private ListView mCompanyListView;
    private CompanyAdapter mCompanyAdapter;
    private List<Company> mCompanyList;
    /**
     * Read once in onCreate; it chooses the profile or the job source of companies for every
     * search.
     */
    private boolean forProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_company);

        forProfile = getIntent().getBooleanExtra(Intent.EXTRA_REFERRER, false);

        mCompanyListView = (ListView) findViewById(R.id.company_list);
        mCompanyList = new ArrayList<>();
        mCompanyAdapter = new CompanyAdapter(this, mCompanyList);
        mCompanyListView.setAdapter(mCompanyAdapter);
        mCompanyListView.setEmptyView(findViewById(R.id.empty));
        mCompanyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The list has no header, so the position maps straight to the adapter item, and
                // the chosen Company goes back under EXTRA_UID with RESULT_OK.
                data.putExtra(Intent.EXTRA_UID, mCompanyAdapter.getItem(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        mKeywordInput = (AutoCompleteTextView) findViewById(R.id.keywordInput);
        // company name suggestions; a picked one is searched like a typed keyword
        mKeywordInput.setAdapter(new AutoCompleteAdapter(this));
        // Each edit, including a picked suggestion filling the box, triggers a search.
        mKeywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                search();
            }
        });

        Button addCompanyButton = (Button) findViewById(R.id.addCompanyButton);
        addCompanyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectCompanyActivity.this, AddCompanyActivity.class);
                startActivityForResult(intent, ADD_COMPANY_CODE);
            }
        });

        Button authCompanyButton = (Button) findViewById(R.id.authCompanyButton);
        authCompanyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectCompanyActivity.this, AuthCompanyActivity.class);
                // Started without a request code, so its outcome does not change this screen.
                startActivity(intent);
            }
        });
    }

    private void search() {
        String keyword = mKeywordInput.getText().toString().trim();
        // the keyword is a path segment of the search, so an empty one is not sent
        if (keyword.length() == 0) {
            // A blank keyword empties the list at once; a task still running for an older keyword
            // then drops its answer because its keyword no longer matches the box.
            mCompanyList.clear();
            mCompanyAdapter.notifyDataSetChanged();
            return;
        }
        SearchCompanyTask task = new SearchCompanyTask();
        registerAsyncTask(task);
        task.execute(keyword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add on the add-company screen sends the request.
        if (requestCode == ADD_COMPANY_CODE && resultCode == RESULT_OK) {
            AddCompanyRequestTask task = new AddCompanyRequestTask();
            registerAsyncTask(task);
            task.execute();
        }
    }

    private class SearchCompanyTask extends UtuiActivityTask<String, Void, List<Company>> {
        /**
         * Remembered so onPostExecute can compare it with the current text.
         */
        private String keyword;

        @Override
        protected List<Company> doInBackground(String... params) {
            keyword = params[0];
            if (forProfile) {
                return DataService.getCompanyListForProfile(keyword, COMPANY_LIMIT);
            } else {
                return DataService.getCompanyListForJob(keyword, COMPANY_LIMIT);
            }
        }

        @Override
        protected void onPostExecute(List<Company> companies) {
            super.onPostExecute(companies);
            // an answer for a keyword that has since changed is dropped
            if (!keyword.equals(mKeywordInput.getText().toString().trim())) {
                return;
            }
            // A null answer shows an empty list for the current keyword.
            mCompanyList.clear();
            if (companies != null) {
                mCompanyList.addAll(companies);
            }
            mCompanyAdapter.setCompanyList(mCompanyList);
            mCompanyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends an add-company request in the background, then tells the user it was sent.
     */
    private class AddCompanyRequestTask extends UtuiActivityTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return DataService.addCompanyRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Toast.makeText(SelectCompanyActivity.this, R.string.company_add_request_sent, Toast.LENGTH_LONG).show();
        }
    }
}
