/*
 * Lets the user enter a new company's name and logo, building on SetPictureActivity. It gives that
 * class two file names and the ImageView to fill, and the logo button opens its picture dialog.
 * Every edit to the name re-runs onPrepareOptionsMenu through invalidateOptionsMenu, so save is
 * enabled only while the trimmed name is non-empty. Saving reports RESULT_OK and closes the
 * screen.
 */
package com.pelvarex.zpclient;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

public class AddCompanyActivity extends SetPictureActivity {
    public static final String LOGO_IMAGE_FILE_NAME = "temp_logo.jpg";
    public static final String LOGO_PHOTO_FILE_NAME = "temp_photo_logo.jpg";
    private ImageView mLogoImage;
    private EditText mNameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_company);

        mLogoImage = (ImageView) findViewById(R.id.logoImage);

        Button logoButton = (Button) findViewById(R.id.logoButton);

        // The activity is captured in a final local because, inside the anonymous listener, this
        // refers to the listener.
        final AddCompanyActivity activity = this;
        logoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = activity.createSetPictureDialog();
                dialog.show();
            }
        });

        mNameInput= (EditText) findViewById(R.id.nameInput);
        mNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // re-evaluate whether the save action is enabled
                invalidateOptionsMenu();

            }
        });
    }

    /**
     * The input and output names differ, so the base class is given two separate files.
     */
    @Override
    protected String getPicInputFileName(){
        return LOGO_PHOTO_FILE_NAME;
    }

    @Override
    protected String getPicOutputFileName(){
        return LOGO_IMAGE_FILE_NAME;
    }

    @Override
    protected ImageView getPictureView() {
        return mLogoImage;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_company, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_save:
                // Only the result code is set; no Intent carrying the name or logo is returned to
                // the caller.
                setResult(RESULT_OK);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);


        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem save = menu.findItem(R.id.action_save);

        // For example, a name of two spaces trims to an empty string and disables save, while " Ab
        // " enables it.
        save.setEnabled(! mNameInput.getText().toString().trim().equals(""));

        return super.onPrepareOptionsMenu(menu);
    }

}
