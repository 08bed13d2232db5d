/*
 * Edits a job description as free text: the starting text comes from the EXTRA_TEXT extra, and the
 * confirm action returns the edited text in EXTRA_TEXT with RESULT_OK and closes the screen.
 */
package com.pelvarex.zpclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

public class InputJobDescriptionActivity extends UtuiActivity {
    private EditText mInputJobDescriptionInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_job_description);
        Intent intent = getIntent();
        this.mInputJobDescriptionInput = (EditText) findViewById(R.id.inputJobDescriptionInput);
        // A missing extra yields null, which leaves the field empty.
        mInputJobDescriptionInput.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_input_job_description, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;
        switch (id) {
            case R.id.action_confirm:
                Intent resultIntent = new Intent();
                resultIntent.putExtra(Intent.EXTRA_TEXT, mInputJobDescriptionInput.getText().toString());
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
                result = true;
                break;
            default:
                // Every other menu item is handled by the base class.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
