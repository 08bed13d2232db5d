/*
 * Keeps all of SelectCompanyActivity's behaviour, inflates its own menu_company_info_list menu and
 * passes item selection to the parent.
 */
package com.pelvarex.zpclient;

import android.view.Menu;
import android.view.MenuItem;

public class CompanyInfoListActivity extends SelectCompanyActivity {


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_company_info_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
