/*
 * Collects a new friend's name, gender, phone, email, city, industry, an optional avatar and an
 * optional resume, then creates the friend on the server in the background. The avatar flow is
 * inherited from SetPictureActivity, which is given its file names and target view by the three
 * overrides here. A resume arrives either as a picked file through onActivityResult, stored in
 * mFileHolder, or as the email-upload choice shown by showMailUploadMessage. TextEmptyWatcher
 * refreshes the menu so Save is enabled only when name, phone and email are filled. Save checks
 * the phone and email formats, then runs CreateFriendTask, which uploads the resume first, creates
 * the friend and finishes with RESULT_OK on success.
 */
package com.pelvarex.zpclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.pelvarex.zpclient.component.CascadingCityForResidentPopWindow;
import com.pelvarex.zpclient.component.CascadingIndustryPopWindow;
import com.pelvarex.zpclient.component.SimplePopupWindow;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.listener.CascadingMenuViewOnSelectListener;
import com.pelvarex.zpclient.model.SimpleItem;
import com.pelvarex.zpclient.util.FileUtil;
import com.pelvarex.zpclient.util.SharedPreferencesUtil;
import com.pelvarex.zpclient.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.Resource;
import me.pelvarex.client.api.model.Resume;
import me.pelvarex.client.api.model.UserSummary;

/*
 *
 * Create new friend
 */
public class AddFriendActivity extends SetPictureActivity {

    /**
     * Returned by getPicOutputFileName as the name of the processed avatar image.
     */
    public static final String FRIEND_IMAGE_FILE_NAME = "temp_friend.jpg";

    /**
     * Returned by getPicInputFileName as the name of the raw photo the picture flow captures.
     */
    public static final String FRIEND_PHOTO_FILE_NAME = "temp_photo_friend.jpg";

    private RadioGroup gender;

    private TextView mCityInput;
    private TextView mIndustryInput;

    /**
     * Code of the chosen industry, not its display name; null until picked, and passed to the
     * server as it stands by buildPeople.
     */
    private String industry;
    /**
     * Code of the chosen city, set by the city popup and passed unchanged by buildPeople.
     */
    private String city;

    private ViewGroup mAvatarRow;
    private ImageView mAvatarImage;
    private EditText mNameInput;
    private EditText mPhoneInput;
    private EditText mEmailInput;

    private Context mContext;

    private View mCityRow;
    private View mIndustryRow;

    private View mResumeRow;
    private ImageView mResumeIconImageView;
    private ImageView mRemoveResumeImageView;
    private TextView mResumeFileNameTextView;
    private TextView mResumeSizeTextView;

    private Button mSelectResume;
    private SimplePopupWindow mPopupWindow;
    private CascadingCityForResidentPopWindow mCityPopWindow;
    private CascadingIndustryPopWindow mIndustryPopWindow;
    /**
     * The picked resume file; null means no file. It is set in onActivityResult, cleared by the
     * remove icon, and read by CreateFriendTask on its background thread.
     */
    private FileUtil.FileHolder mFileHolder;

    /**
     * Spinner shown for the whole CreateFriendTask run, from onPreExecute to onPostExecute, and
     * dismissed again in onDestroy.
     */
    ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        // Application context used for the popups and the validation toasts.
        mContext = getApplicationContext();
        mAvatarRow = (ViewGroup) findViewById(R.id.avatarRow);
        mAvatarImage = (ImageView) findViewById(R.id.avatarImage);
        gender = (RadioGroup)findViewById(R.id.genderInput);

        // Kept in a final local so the anonymous listener can call the inherited
        // createSetPictureDialog.
        final AddFriendActivity activity = this;
        mAvatarRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = activity.createSetPictureDialog();
                dialog.show();
            }
        });

        mResumeRow = findViewById(R.id.resumeRow);
        mResumeIconImageView = (ImageView) findViewById(R.id.doc_icon);
        mRemoveResumeImageView = (ImageView) findViewById(R.id.remove_resume);
        mResumeFileNameTextView = (TextView) findViewById(R.id.resume_file_name);
        mResumeSizeTextView = (TextView) findViewById(R.id.resume_size);

        mCityInput = (TextView) findViewById(R.id.cityInput);
        mCityRow = findViewById(R.id.cityRow);
        mCityRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on the first tap and then reused, so its select listener is
                // attached only once.
                if (mCityPopWindow == null) {
                    mCityPopWindow = new CascadingCityForResidentPopWindow(mContext);
                    mCityPopWindow.setMenuViewOnSelectListener(new CascadingMenuViewOnSelectListener() {
                        @Override
                        public void getValue(SimpleItem parentSimpleItem, SimpleItem simpleItem) {
                            // Stores the code for submission while the field shows the readable
                            // name.
                            city = simpleItem.getCode();
                            mCityInput.setText(simpleItem.getName());
                        }
                    });
                }
                mCityPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });

        mIndustryInput = (TextView) findViewById(R.id.industryInput);
        mIndustryRow = findViewById(R.id.industryRow);
        mIndustryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built lazily and reused, in the same way as the city popup.
                if (mIndustryPopWindow == null) {
                    mIndustryPopWindow = new CascadingIndustryPopWindow(mContext);
                    mIndustryPopWindow.setMenuViewOnSelectListener(new CascadingMenuViewOnSelectListener() {
                        @Override
                        public void getValue(SimpleItem parentSimpleItem, SimpleItem simpleItem) {
                            industry = simpleItem.getCode();
                            // The field shows the parent and child names, such as "IT - Software",
                            // but only the child's code is kept.
                            mIndustryInput.setText(parentSimpleItem.getName() + " - " + simpleItem.getName());
                        }
                    });
                }
                mIndustryPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });

        // Builds the full-screen help popup for resume upload. Its email line shows the current
        // user's email, or a fallback string when there is no user or no email.
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_upload_resume, null);
        mPopupWindow = new SimplePopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        TextView email = (TextView) view.findViewById(R.id.email);
        UserSummary u = SharedPreferencesUtil.getCurrentUser(this.getApplicationContext());
        if(u != null && u.getEmail() != null) {
            email.setText(u.getEmail());
        }else{
            email.setText(R.string.email_in_document);
        }

        Button ok = (Button) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });


        mSelectResume = (Button) this.findViewById(R.id.uploadResume);
        mSelectResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog comes from the superclass and leads either to onActivityResult with a
                // file or to showMailUploadMessage.
                AlertDialog dialog = createResumeUploadDialog();
                dialog.show();
            }
        });

        mRemoveResumeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the holder cleared, CreateFriendTask skips the file upload, and the upload
                // button comes back in place of the resume row.
                mFileHolder = null;
                mResumeRow.setVisibility(View.GONE);
                mSelectResume.setVisibility(View.VISIBLE);
            }
        });

        // One watcher serves all three required fields.
        TextEmptyWatcher validator = new TextEmptyWatcher();
        mNameInput = (EditText)findViewById(R.id.nameInput);
        mPhoneInput = (EditText)findViewById(R.id.phoneInput);
        mEmailInput = (EditText) findViewById(R.id.emailInput);

        mNameInput.addTextChangedListener(validator);
        mPhoneInput.addTextChangedListener(validator);
        mEmailInput.addTextChangedListener(validator);
    }

    @Override
    protected String getPicInputFileName() {
        return FRIEND_PHOTO_FILE_NAME;
    }

    @Override
    protected String getPicOutputFileName() {
        return FRIEND_IMAGE_FILE_NAME;
    }

    @Override
    protected ImageView getPictureView() {
        return mAvatarImage;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_friend, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        boolean handled = false;
        switch (id) {
            case R.id.action_save:
                //save
                if(!StringUtil.isMobileNO(mPhoneInput.getText().toString())){
                    Toast.makeText(mContext, R.string.text_require_valid_mobile, Toast.LENGTH_LONG).show();
                    break;
                }

                if(!StringUtil.isEmail(mEmailInput.getText().toString())){
                    Toast.makeText(mContext, R.string.text_require_valid_email, Toast.LENGTH_LONG).show();
                    break;
                }

                CreateFriendTask createFriendTask = new CreateFriendTask();
                // Registered with the base activity before execute.
                registerAsyncTask(createFriendTask);
                // buildPeople reads the views on the UI thread, so the task receives a finished
                // People object.
                createFriendTask.execute(buildPeople());
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem save = menu.findItem(R.id.action_save);
        // Only checks that the trimmed fields are not empty. For example, a name of "   " keeps
        // Save disabled, while a malformed email is caught only when Save is tapped.
        save.setEnabled(!mNameInput.getText().toString().trim().equals("") && !mPhoneInput.getText().toString().trim().equals("") && !mEmailInput.getText().toString().trim().equals(""));
        return super.onPrepareOptionsMenu(menu);
    }

    class TextEmptyWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Makes the system call onPrepareOptionsMenu again, so Save's enabled state follows
            // every edit.
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that FileUtil reads as a file replaces the holder; a photo's result keeps
        // the chosen resume.
        FileUtil.FileHolder fileHolder = FileUtil.getFilePath(requestCode, resultCode, data);

        if( fileHolder != null ){
            mFileHolder = fileHolder;
            mResumeRow.setVisibility(View.VISIBLE);
            mResumeIconImageView.setImageResource(FileUtil.getFileIcon(mFileHolder.name));
            mResumeFileNameTextView.setText(mFileHolder.name);
            mResumeSizeTextView.setText(StringUtil.humanReadableByte(mFileHolder.size));
            // INVISIBLE keeps the button's space in the layout, while the remove and email paths
            // use GONE or VISIBLE.
            mSelectResume.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void showMailUploadMessage(){
        super.showMailUploadMessage();

        mResumeRow.setVisibility(View.VISIBLE);
        mResumeIconImageView.setImageResource(R.drawable.ico_email_grey);
        mResumeFileNameTextView.setText(R.string.show_cv_uploading_email);
        mResumeSizeTextView.setText("");
        mSelectResume.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy(){
        // Dismisses the spinner so it does not outlive the activity when the task is still
        // running.
        dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Takes one People object and returns the new friend's id, or null.
     */
    public class CreateFriendTask extends UtuiActivityTask<People, Void, String> {


        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            dialog.show();
        }


        @Override
        protected String doInBackground(People... inputPeoples) {
            People people = inputPeoples[0];

            // A picked file takes precedence. It creates an empty resume, attaches the file's
            // metadata as a resource, and then streams the bytes. The email flag instead creates a
            // resume and asks for an email upload under the friend's name. Either path sets a
            // single resume id.
            if(mFileHolder != null){
                try {
                    Resume r = new Resume();
                    String resumeId = DataService.createResume(r);
                    Resource resource = new Resource();
                    resource.setMimeType(mFileHolder.mimeType);
                    resource.setSize(mFileHolder.size);
                    resource.setName(mFileHolder.name);

                    DataService.addResumeResource(resumeId, resource);

                    // The full path is path and name joined with nothing between them, so the
                    // holder's path must end with a separator.
                    DataService.uploadResume(resumeId, new FileInputStream(mFileHolder.path + mFileHolder.name), mFileHolder.name);

                    people.setResumeId(new String[]{resumeId});

                } catch (FileNotFoundException e) {
                    // A missing file is only logged. No resume id is set, and the friend is still
                    // created.
                    Log.e("", "Cannot find selected file", e);
                }
            }else if(updateResumeByEmail){
                Resume r = new Resume();
                String resumeId = DataService.createResume(r);

                DataService.uploadResumeByEmail(resumeId, people.getName());
                people.setResumeId(new String[]{resumeId});
            }

            return DataService.createFriend(people);
        }

        @Override
        protected void onPostExecute(String friendId) {
            super.onPostExecute(friendId);
            dialog.dismiss();

            // A null id shows the failure toast and leaves the form open for another try.
            if(friendId != null ){
                Toast.makeText(AddFriendActivity.this, R.string.text_friend_add_success, Toast.LENGTH_LONG).show();
                // Clears the inherited avatar resource after a successful save.
                resource = null;

                Intent i = new Intent();

                // The caller receives the value 1 under EXTRA_INTENT together with RESULT_OK.
                i.putExtra(Intent.EXTRA_INTENT, 1);

                setResult(RESULT_OK, i);
                finish();
            }else{
                Toast.makeText(AddFriendActivity.this,R.string.error_friend_add_failure,Toast.LENGTH_LONG).show();
            }
        }

    }

    private People buildPeople(){
        People p = new People();

        p.setName(mNameInput.getText().toString());
        // Gender is read from the tag of the checked radio button: a tag of "male" gives true, and
        // any other tag gives false.
        p.setMale("male".equals(((RadioButton) findViewById(gender.getCheckedRadioButtonId())).getTag().toString()));

        p.setContact(mPhoneInput.getText().toString());

        // Sets the logo id only when the picture flow has produced a resource.
        if(this.resource != null){
            p.setLogoId(this.resource.getResourceId());
        }

        p.setEmail(mEmailInput.getText().toString());

        p.setIndustryId(industry);
        p.setLocationId(city);

        return p;
    }



}
