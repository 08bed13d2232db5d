/*
 * Lets the signed-in user edit their profile. A LoadUserTask fetches the current People record in
 * the background and fills the form. It also builds the Location and Industry holders, which the
 * city and industry pickers later update with new codes. The name and email watchers call
 * invalidateOptionsMenu, so onPrepareOptionsMenu keeps Save enabled only while both fields hold
 * non-blank text. Save checks the email, lets buildPeople copy the form back into the same People
 * object, and hands it to UpdateProfileTask, which shows a spinner, sends the update and finishes
 * with RESULT_OK on success. Avatar picking goes through the SetPictureActivity base class, using
 * the two file-name hooks and the view hook.
 */
package com.pelvarex.zpclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvarex.zpclient.adpater.AutoCompleteAdapter;
import com.pelvarex.zpclient.component.CascadingCityForResidentPopWindow;
import com.pelvarex.zpclient.component.CascadingIndustryPopWindow;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.exception.ExceptionHandler;
import com.pelvarex.zpclient.exception.MessageMaping;
import com.pelvarex.zpclient.listener.CascadingMenuViewOnSelectListener;
import com.pelvarex.zpclient.model.SimpleItem;
import com.pelvarex.zpclient.util.ImageUtil;
import com.pelvarex.zpclient.util.StringUtil;

import me.pelvarex.client.api.error.UtuiApiException;
import me.pelvarex.client.api.model.Company;
import me.pelvarex.client.api.model.Industry;
import me.pelvarex.client.api.model.Location;
import me.pelvarex.client.api.model.People;

public class EditProfileActivity extends SetPictureActivity {
    private static final String TAG = EditProfileActivity.class.getSimpleName();
    /**
     * Request code for SelectCompanyActivity; onActivityResult matches on it to read the chosen
     * company.
     */
    private static final int COMPANY_CODE = 10;
    private AutoCompleteAdapter mAutoCompleteAdapter;
    private View mLoadingView;
    private EditText mEmailInput;
    private EditText mNameInput;
    private TextView mCityInput;
    private TextView mIndustryInput;
    private TextView mCompanyInput;
    /**
     * The People object loaded by LoadUserTask; buildPeople edits and returns this same instance,
     * so it must be loaded before Save is used.
     */
    private People mCurrentUser;
    /**
     * Location and Industry are created only in LoadUserTask.onPostExecute from the loaded user;
     * the picker listeners then overwrite just their codes, and buildPeople reads those codes
     * back.
     */
    private Location mLocation;
    private Industry mIndustry;
    private RadioGroup mGenderInput;
    private ImageView mAvatarInput;
    private EditText mRealNameInput;
    /**
     * Null until SelectCompanyActivity returns a company; once set it stays for the rest of this
     * screen.
     */
    private Company mSelectedCompany;
    private Context mContext;
    /**
     * Both pop windows are created lazily on the first row tap and then reused, so each keeps its
     * listener across later taps.
     */
    private CascadingCityForResidentPopWindow mCityPopWindow;
    private CascadingIndustryPopWindow mIndustryPopWindow;
    public static final String AVATAR_IMAGE_FILE_NAME = "temp_avatar.jpg";
    public static final String AVATAR_PHOTO_FILE_NAME = "temp_photo_avatar.jpg";
    private ViewGroup mAvatarRow;
    private View mCityRow;
    private View mIndustryRow;
    private DisplayImageOptions options;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        options = ImageUtil.getCircleDisplayOptions();
        mContext = getApplicationContext();
        this.mLoadingView = findViewById(R.id.overlayLoading);

        mAvatarInput  = (ImageView) findViewById(R.id.avatarImage);
        this.mRealNameInput = (EditText) findViewById(R.id.realNameInput);
        this.mGenderInput = (RadioGroup) findViewById(R.id.genderInput);
        mAvatarRow = (ViewGroup) findViewById(R.id.avatarRow);
        // Tapping anywhere in the avatar row opens the inherited picture dialog.
        mAvatarRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = createSetPictureDialog();
                dialog.show();
            }
        });

        mCompanyInput = (TextView) findViewById(R.id.companyInput);
        mCompanyInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditProfileActivity.this, SelectCompanyActivity.class);
                intent.putExtra(Intent.EXTRA_REFERRER, true);
                startActivityForResult(intent, COMPANY_CODE);
            }
        });

        this.mCityInput = (TextView) findViewById(R.id.cityInput);
        mCityRow = findViewById(R.id.cityRow);
        mCityRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCityPopWindow == null) {
                    mCityPopWindow = new CascadingCityForResidentPopWindow(mContext);
                    mCityPopWindow.setMenuViewOnSelectListener(new CascadingMenuViewOnSelectListener() {
                        @Override
                        public void getValue(SimpleItem parentSimpleItem, SimpleItem simpleItem) {
                            // The city choice shows only the leaf name and stores the leaf item's
                            // code as the new location code.
                            mCityInput.setText(simpleItem.getName());
                            mLocation.setCode(simpleItem.getCode());
                        }
                    });
                }
                mCityPopWindow.showAtLocation(v, Gravity.CENTER,0,0);
            }
        });

        this.mIndustryInput = (TextView) findViewById(R.id.industryInput);
        mIndustryRow = findViewById(R.id.industryRow);
        mIndustryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIndustryPopWindow == null) {
                    mIndustryPopWindow = new CascadingIndustryPopWindow(mContext);
                    mIndustryPopWindow.setMenuViewOnSelectListener(new CascadingMenuViewOnSelectListener() {
                        @Override
                        public void getValue(SimpleItem parentSimpleItem, SimpleItem simpleItem) {
                            // Industry text shows the parent and child names; for example, a
                            // parent "IT" and child "Software" display as "IT - Software", while
                            // only the child code is kept.
                            mIndustryInput.setText(parentSimpleItem.getName() + " - " + simpleItem.getName());
                            mIndustry.setCode(simpleItem.getCode());
                        }
                    });
                }
                mIndustryPopWindow.showAtLocation(v, Gravity.CENTER,0,0);
            }
        });
        // One watcher instance serves both fields, since all it does is ask for the menu to be
        // rebuilt.
        TextEmptyWatcher validator = new TextEmptyWatcher();
        this.mNameInput = (EditText) findViewById(R.id.nameInput);
        this.mEmailInput = (EditText) findViewById(R.id.emailInput);
        this.mNameInput.addTextChangedListener(validator);
        this.mEmailInput.addTextChangedListener(validator);

        // Loading starts only after every view and listener is set up, because onPostExecute
        // writes into these views; the task is registered with the base class before it runs.
        LoadUserTask task = new LoadUserTask();
        registerAsyncTask(task);
        task.execute();
    }

    /**
     * Hooks for the SetPictureActivity flow: the photo file name for the picture input, the avatar
     * file name for its output, and the avatar ImageView.
     */
    @Override
    protected String getPicInputFileName() {
        return AVATAR_PHOTO_FILE_NAME;
    }

    @Override
    protected String getPicOutputFileName() {
        return AVATAR_IMAGE_FILE_NAME;
    }

    @Override
    protected ImageView getPictureView() {
        return mAvatarInput;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_save:
                // An address that fails StringUtil.isEmail shows a toast and returns false without
                // starting any task, so nothing is sent.
                if(!StringUtil.isEmail(mEmailInput.getText().toString())) {
                    Toast.makeText(mContext, R.string.text_require_valid_email, Toast.LENGTH_LONG).show();
                    return false;
                }

                // buildPeople runs on the UI thread before execute, so all form values are read
                // here and the task only receives the finished People object.
                UpdateProfileTask task = new UpdateProfileTask();
                registerAsyncTask(task);
                task.execute(buildPeople());
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem saveItem = menu.findItem(R.id.action_save);
        // Save is enabled only when both name and email hold non-blank text; for example, an email
        // of three spaces trims to empty and disables it. The email format is checked later, on
        // tap.
        saveItem.setEnabled(!mNameInput.getText().toString().trim().equals("")
                && !mEmailInput.getText().toString().trim().equals(""));
        return super.onPrepareOptionsMenu(menu);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer is handled; cancelling the chooser leaves the current company
        // untouched.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case COMPANY_CODE:
                    // The chosen company comes back in the EXTRA_UID extra; a null extra changes
                    // nothing.
                    Company company = data.getParcelableExtra(Intent.EXTRA_UID);
                    System.out.println(company);
                    if (company != null) {
                        mSelectedCompany = company;
                        mCompanyInput.setText(company.getCompanyName());
                    }
                    break;
            }
        }
    }

    private People buildPeople() {
        // Writes the form back into mCurrentUser in place and returns it; it relies on
        // LoadUserTask having set mCurrentUser, mIndustry and mLocation.
        mCurrentUser.setName(mNameInput.getText().toString());

        // Gender comes from the checked RadioButton's tag: a tag of "male" sets male, and any
        // other tag sets female.
        RadioButton radioButton = (RadioButton) findViewById(mGenderInput.getCheckedRadioButtonId());
        mCurrentUser.setMale("male".equals(radioButton.getTag().toString()));

        String companyName = mCompanyInput.getText().toString();
        // When the company text no longer matches the stored company name, the old company id is
        // dropped. Example: stored company "A" with id 5, and the user picks "B" with id 9, so the
        // id is cleared here and set to 9 below; if the text is still "A" and nothing was picked,
        // id 5 is kept.
        if(mCurrentUser.getCompany() != null && !mCurrentUser.getCompany().equals(companyName)) {
            mCurrentUser.setCompanyId(null);
        }
        // A company picked on this screen sends its own id.
        if (mSelectedCompany != null) {
            mCurrentUser.setCompanyId(mSelectedCompany.getCompanyId());
        }

        // A blank company field is sent as null rather than as an empty string.
        mCurrentUser.setCompany(StringUtil.isEmpty(companyName) ? null : companyName);
        mCurrentUser.setIndustryId(mIndustry.getCode());
        mCurrentUser.setLocationId(mLocation.getCode());
        mCurrentUser.setRealName(mRealNameInput.getText().toString());

        // When the inherited resource field is non-null, it supplies the logo id;
        // UpdateProfileTask clears that field after a successful save.
        if(this.resource != null)
            mCurrentUser.setLogoId(this.resource.getResourceId());
        mCurrentUser.setEmail(mEmailInput.getText().toString());
        return mCurrentUser;
    }

    /**
     * Fetches the current user off the UI thread; the String parameters are not used.
     */
    public class LoadUserTask extends UtuiActivityTask<String, Void, People> {

        @Override
        protected People doInBackground(String...params) {
            return DataService.currentUser();
        }

         @Override
        protected void onPostExecute(People currentUser) {
            mLoadingView.setVisibility(View.GONE);

            mCurrentUser = currentUser;
            // A real name that is already set is shown read-only; the field is editable only when
            // the loaded real name is empty.
            String name = currentUser.getRealName();
            mRealNameInput.setText(name);
            mRealNameInput.setEnabled(StringUtil.isEmpty(name));

            // Only the female button is checked explicitly; for a male user, the layout's default
            // selection stays.
            if(!currentUser.isMale())
                mGenderInput.check(R.id.female);

            mNameInput.setText(currentUser.getName());
            mEmailInput.setText(currentUser.getEmail());

            mCompanyInput.setText(currentUser.getCompany());

            mCityInput.setText(currentUser.getCity());
            mIndustryInput.setText(currentUser.getIndustry());

            // Fresh holders are seeded from the user's current codes and names, so saving without
            // touching a picker sends the existing location and industry codes unchanged.
            mLocation = new Location();
            mLocation.setCode(currentUser.getLocationId());
            mLocation.setName(currentUser.getCity());
            mIndustry = new Industry();
            mIndustry.setName(currentUser.getIndustry());
            mIndustry.setCode(currentUser.getIndustryId());


            // The avatar is loaded with the circle display options only when a URL is present;
            // otherwise the layout's image stays.
            if(!TextUtils.isEmpty(currentUser.getAvatar())) {
                ImageLoader.getInstance().displayImage(currentUser.getAvatar(), mAvatarInput, options);
            }

        }
    }

    /**
     * Shared by the name and email fields; after each edit, the menu is invalidated so Save's
     * enabled state is re-evaluated.
     */
    class TextEmptyWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Sends the built People to DataService.updateProfile and reports the outcome; a null result
     * means failure.
     */
    public class UpdateProfileTask extends UtuiActivityTask<People, Void, String> {

        /**
         * The spinner is built when the task is created and shown in onPreExecute, before the
         * network call starts.
         */
        private ACProgressFlower dialog = new ACProgressFlower.Builder(EditProfileActivity.this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        /**
         * Set from the background thread only for company-not-found errors, and read in
         * onPostExecute; it stays null for every other failure.
         */
        private String errorString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(People... people) {
            String response = null;
            try {
                response = DataService.updateProfile(people[0]);
            } catch (UtuiApiException e) {
                me.pelvarex.client.api.model.Error error = e.getError();
                // For either "company not found" error, onPostExecute shows the mapped message; in
                // every other failure case it shows the generic failure toast.
                if(ExceptionHandler.ErrorCode.COMPANY_NOTFOUND.getValue().equalsIgnoreCase(error.getError()) ||
                        ExceptionHandler.ErrorCode.MYCOMAPNY_NOTFOUND.getValue().equalsIgnoreCase(error.getError())) {
                    // Both error codes map to the COMPANY_NOTFOUND message text.
                    errorString = getContext().getString(MessageMaping.messageMap.get(ExceptionHandler.ErrorCode.COMPANY_NOTFOUND.getValue()));
                } else {
                    Log.e(TAG, "failed to update profile. " + error.getMessage(), e);
                }
            } catch (Exception e) {
                // Any other exception is only logged, so response stays null and the generic
                // failure toast follows.
                Log.e(TAG, "failed to update profile", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // A non-null response counts as success whatever its content: the picture resource is
            // cleared, RESULT_OK is set and the screen closes.
            if(result != null) {
                Toast.makeText(EditProfileActivity.this, R.string.text_update_success, Toast.LENGTH_LONG).show();
                EditProfileActivity.this.resource = null;
                EditProfileActivity.this.setResult(RESULT_OK);
                EditProfileActivity.this.finish();
            } else {
                // On failure the screen stays open, showing the company message when one was set
                // and the generic failure text otherwise.
                Toast.makeText(EditProfileActivity.this, errorString != null ? errorString : getString(R.string.error_update_failure), Toast.LENGTH_LONG).show();
            }
        }
    }

}
