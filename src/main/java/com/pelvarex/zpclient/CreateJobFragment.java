/*
 * Runs a form for posting a job: tapping a row opens a city or industry pop-up, a work-experience
 * dialog or another activity, and each pick writes a display name into a TextView and keeps its
 * code in a field. A shared TextWatcher re-runs validateInput on every watched field change, and
 * the create button is enabled only when the reward does not exceed the loaded balance and the
 * required fields are filled. On create, buildJob turns the form into a draft Job, caches it in
 * shared preferences and sends it in CreateJobTask. When the view is built, the last cached job
 * refills the form while background tasks load the work-experience list and the user's balance.
 */
package com.pelvarex.zpclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.rangebar.RangeBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvarex.zpclient.component.CascadingCityForJobPopWindow;
import com.pelvarex.zpclient.component.CascadingIndustryPopWindow;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.exception.ExceptionHandler;
import com.pelvarex.zpclient.listener.CascadingMenuViewOnSelectListener;
import com.pelvarex.zpclient.model.SimpleItem;
import com.pelvarex.zpclient.util.ImageUtil;
import com.pelvarex.zpclient.util.SharedPreferencesUtil;
import com.pelvarex.zpclient.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.pelvarex.client.api.error.UtuiApiException;
import me.pelvarex.client.api.model.Company;
import me.pelvarex.client.api.model.Industry;
import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.UserSummary;
import me.pelvarex.client.api.model.WorkExperience;

public class CreateJobFragment extends UtuiFragment {

    @SuppressWarnings("unused")
	private static final String TAG = CreateJobFragment.class.getSimpleName();
    
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
     * which field the returned extra fills.
     */
    private static final int INPUT_JOB_DESCRIPTION_CODE = 0;
    private static final int COMPANY_WELFARE_CODE = 1;
    private static final int COMPANY_CODE = 2;

    private Context mContext;
    private ImageView mCompanyLogo;
    private TextView mCompanyInput;
    
    private TextView mLocationInput;
    /**
     * Code of the picked city, sent with the job; mLocationInput only holds the display name.
     */
    private String mSelectLocationCode;
    
    private EditText mAddressInput;
    private EditText mNameInput;
    private TextView mIndustryInput;
    private String mSelectedIndustryCode;
    
    private TextView mJobDescriptionInput;
    private TextView mWorkExperienceTextView;
    private RangeBar mSalaryRangeBar;
    private TextView mWelfareInput;
    private EditText mRewardInput;
    private Button mCreateButton;
    private View mOverlayLoading;

    /**
     * Either the company returned by SelectCompanyActivity or a stub rebuilt from the cached job;
     * buildJob reads its id.
     */
    private Company mSelectedCompany;

    /**
     * Starts as "0" and is replaced by a dialog pick or by the cached job; LoadWorkExperienceTask
     * uses it to find the matching name.
     */
    private String mWorkExpCode;
    private CascadingIndustryPopWindow mIndustryPopWindow = null;
    private CascadingCityForJobPopWindow mCityPopWindow = null;

    /**
     * Empty until LoadWorkExperienceTask finishes, so a work-experience dialog opened earlier has
     * no items.
     */
    private List<WorkExperience> workExperienceList = new ArrayList<WorkExperience>();
    private List<Industry> industryList = new ArrayList<Industry>();
    private TextView mRewardWarning;
    /**
     * Stays null until LoadUserDataTask returns; while it is null validateInput keeps the create
     * button disabled.
     */
    private BigDecimal balance;

    private DisplayImageOptions options = ImageUtil.getDefaultDisplayOptions();

    @Override
    public void onAttach(Activity activity) {
        // Sets the inherited requiredAuthLevel to 1 before the superclass's attach step.
        requiredAuthLevel = 1;
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_tab_new_job, container, false);

        mContext = getActivity().getApplicationContext();
        mCompanyLogo = (ImageView) view.findViewById(R.id.companyLogo);
        mCompanyInput = (TextView) view.findViewById(R.id.companyInput);
        mCompanyInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectCompanyActivity.class);
                startActivityForResult(intent, COMPANY_CODE);
            }
        });

        // location field
        mLocationInput = (TextView) view.findViewById(R.id.cityInput);
        View locationRow = view.findViewById(R.id.cityRow);
        locationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop-up is built on the first tap and reused afterwards, so its selection
                // listener is attached only once.
                if (mCityPopWindow == null) {
                    mCityPopWindow = new CascadingCityForJobPopWindow(mContext);
                    mCityPopWindow.setMenuViewOnSelectListener(new CascadingMenuViewOnSelectListener() {
                        @Override
                        public void getValue(SimpleItem parentSimpleItem, SimpleItem simpleItem) {
                            // Only the child item is used here; setting the text also fires the
                            // validation watcher.
                            mLocationInput.setText(simpleItem.getName());
                            mSelectLocationCode = simpleItem.getCode();
                        }
                    });
                }
                mCityPopWindow.showAtLocation(v, Gravity.FILL_VERTICAL, 0, 0);
            }
        });

        // address field
        mAddressInput = (EditText) view.findViewById(R.id.addressInput);

        // job title field
        mNameInput = (EditText) view.findViewById(R.id.nameInput);

        // industry field
        mIndustryInput = (TextView) view.findViewById(R.id.industryInput);
        View industryRow = view.findViewById(R.id.industryRow);
        industryRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIndustryPopWindow == null) {
                    mIndustryPopWindow = new CascadingIndustryPopWindow(mContext);
                    mIndustryPopWindow.setMenuViewOnSelectListener(new CascadingMenuViewOnSelectListener() {
                        @Override
                        public void getValue(SimpleItem parentSimpleItem, SimpleItem simpleItem) {
                            // The label joins parent and child names, but only the child's code is
                            // kept.
                            mIndustryInput.setText(parentSimpleItem.getName() +
                                    " - " + simpleItem.getName());
                            mSelectedIndustryCode = simpleItem.getCode();
                        }
                    });
                }
                mIndustryPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });

        // job description
        mJobDescriptionInput = (TextView) view.findViewById(R.id.jobDescriptionInput);
        View jobDescriptionRow = view.findViewById(R.id.jobDescriptionRow);
        jobDescriptionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, InputJobDescriptionActivity.class);
                // The current description is passed along so the editor opens with the existing
                // text.
                intent.putExtra(Intent.EXTRA_TEXT, mJobDescriptionInput.getText().toString());
                startActivityForResult(intent, INPUT_JOB_DESCRIPTION_CODE);
            }
        });

        mWorkExpCode = "0";
        mWorkExperienceTextView = (TextView) view.findViewById(R.id.workExperienceInput);
        mWorkExperienceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = createWorkExperienceDialog();
                dialog.show();
            }
        });

        mSalaryRangeBar = (RangeBar) view.findViewById(R.id.salaryRangeBar);
        final TextView salaryMin = (TextView) view.findViewById(R.id.salaryMin);
        final TextView salaryMax = (TextView) view.findViewById(R.id.salaryMax);
        // Default salary range; the pin values are later multiplied by 10000 in buildJob.
        mSalaryRangeBar.setRangePinsByValue(15, 80);
        mSalaryRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex, String leftPinValue, String rightPinValue) {
                salaryMin.setText(leftPinValue);
                salaryMax.setText(rightPinValue);
            }
        });

        // welfare: the tags are shown joined, and passed back to WelfareActivity as a list
        mWelfareInput = (TextView) view.findViewById(R.id.welfareInput);
        view.findViewById(R.id.welfareRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WelfareActivity.class);
                String welfare = mWelfareInput.getText().toString();
                // With no welfare text the extra is left out, so WelfareActivity gets no list to
                // pre-fill.
                if (!welfare.equals("")) {
                    intent.putExtra(Intent.EXTRA_TEXT, welfare.split(getString(R.string.welfare_separator)));
                }
                startActivityForResult(intent, COMPANY_WELFARE_CODE);
            }
        });

        mRewardWarning = (TextView)view.findViewById(R.id.rewardWarning);
        mRewardInput = (EditText) view.findViewById(R.id.rewardInput);
        TextView recharge = (TextView) view.findViewById(R.id.recharge);
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PayActivity.class);
                startActivity(intent);
            }
        });
        mCreateButton = (Button) view.findViewById(R.id.createButton);
        mCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The job is cached before the request runs, so setCachedData restores these
                // values next time whether or not publishing succeeds.
                CreateJobTask task = new CreateJobTask();
                registerAsyncTask(task);
                Job job = buildJob();
                SharedPreferencesUtil.saveLastCreatedJob(getActivity(), job);
                task.execute(job);
            }
        });

        mOverlayLoading = view.findViewById(R.id.overlayLoading);


        // Input validation
        InputValidationWatcher textWatcher = new InputValidationWatcher();
        // Every field that validateInput reads, apart from the company, re-runs validation
        // whenever its text changes. This includes the fields filled from pickers and dialogs; the
        // company's pick re-runs it in onActivityResult.
        mLocationInput.addTextChangedListener(textWatcher);
        mAddressInput.addTextChangedListener(textWatcher);
        mNameInput.addTextChangedListener(textWatcher);
        mIndustryInput.addTextChangedListener(textWatcher);
        mJobDescriptionInput.addTextChangedListener(textWatcher);
        mWorkExperienceTextView.addTextChangedListener(textWatcher);
        mRewardInput.addTextChangedListener(textWatcher);
        
        
        // Both loads start before setCachedData, but their onPostExecute callbacks run on the main
        // thread after onCreateView returns, so they see the mWorkExpCode restored from the cache.
        LoadWorkExperienceTask workExperienceTask = new LoadWorkExperienceTask();
        workExperienceTask.execute();
        registerAsyncTask(workExperienceTask);
        LoadUserDataTask userDataTask = new LoadUserDataTask();
        userDataTask.execute();
        registerAsyncTask(userDataTask);
        
        // Load last created job
        setCachedData();

        return view;
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the fields keep their current values.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case INPUT_JOB_DESCRIPTION_CODE:
                String jobDescription = data.getStringExtra(Intent.EXTRA_TEXT);
                if (jobDescription != null) {
                    mJobDescriptionInput.setText(jobDescription);
                }
                break;
            case COMPANY_WELFARE_CODE:
                String[] welfares = data.getStringArrayExtra(Intent.EXTRA_TEXT);
                StringBuffer sb = new StringBuffer();
                // Each entry is trimmed, and null or blank entries are skipped; every kept entry
                // is followed by the separator.
                if (welfares != null && welfares.length > 0) {
                    for (int i = 0; i < welfares.length; i++) {
                        String welfare = welfares[i];
                        if (welfare != null && !welfare.trim().equals("")) {
                            sb.append(welfare.trim());
                            sb.append(getString(R.string.welfare_separator));
                        }
                    }
                }
                String text = sb.toString();
                if (!text.equals("")) {
                    // drops the last separator
                    text = text.substring(0, text.length() - 1);
                }
                mWelfareInput.setText(text);
                break;
            case COMPANY_CODE:
                // The picked company arrives as a Parcelable under EXTRA_UID; a null result leaves
                // the previous selection in place.
                Company company = data.getParcelableExtra(Intent.EXTRA_UID);
                System.out.println(company);
                if (company != null) {
                    mSelectedCompany = company;
                    mCompanyInput.setText(company.getCompanyName());
                    if (!TextUtils.isEmpty(company.getLogoId())) {
                        ImageLoader.getInstance().displayImage(company.getLogoId(),
                                mCompanyLogo, options);
                    } else {
                        mCompanyLogo.setImageDrawable(getResources().getDrawable(R.drawable.default_icon));
                    }
                    // The company name is not a watched field, so validation has to be triggered
                    // here.
                    validateInput();
                }
                break;
            }
        }
    }
    
    /**
     * The message is filled in with the formatted balance passed in by validateInput.
     */
    private void showRewardWarningMessage(String fund) {
    	mRewardWarning.setText(getResources().getString(R.string.fmt_reject_no_more_balance_for_reward, fund));
    	mRewardWarning.setVisibility(View.VISIBLE);
    }
    private void hideRewardWarningMessage() {
    	mRewardWarning.setVisibility(View.GONE);
    }
    /**
     * The dialog's labels are built from the current list, so they share its order and index
     * "which" maps straight back to the matching WorkExperience.
     */
    private AlertDialog createWorkExperienceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogStyle);
        final CharSequence[] items = new CharSequence[workExperienceList.size()];
        for (int i = 0; i < workExperienceList.size(); i++) {
            items[i] = workExperienceList.get(i).getName();
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mWorkExperienceTextView.setText(items[which]);
                // The code comes from the list entry at the same position; setting the label fires
                // the validation watcher.
                mWorkExpCode = workExperienceList.get(which).getCode();
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Turns the form into a draft job; company id comes from mSelectedCompany, and location,
     * industry and work experience are sent as both code and display name.
     */
    private Job buildJob() {
        Job job = new Job();
        job.setCompanyId(mSelectedCompany.getCompanyId());
        job.setCompanyName(mCompanyInput.getText().toString());
        job.setLocationCode(mSelectLocationCode);
        job.setLocationName(mLocationInput.getText().toString());
        job.setAddress(mAddressInput.getText().toString());
        job.setTitle(mNameInput.getText().toString());
        job.setIndustryCode(mSelectedIndustryCode);
        job.setIndustryName(mIndustryInput.getText().toString());

        job.setDescription(mJobDescriptionInput.getText().toString());
        job.setWorkingExperienceCode(mWorkExpCode);
        // range bar values are in units of 10,000
        job.setSalaryMin(Integer.parseInt(mSalaryRangeBar.getLeftPinValue()) * 10000);
        // With the default pins 15 and 80, the job gets 150000 as its minimum and 800000 as its
        // maximum.
        job.setSalaryMax(Integer.parseInt(mSalaryRangeBar.getRightPinValue()) * 10000);
        String rewardString = mRewardInput.getText().toString();
        // An empty reward is sent as 0; any other text is parsed as an integer.
        if ("".equals(rewardString)) {
            job.setReward(0);
        } else {
            job.setReward(Integer.parseInt(rewardString));
        }
        job.setJobStatus(Job.Status.DRAFT);

        return job;
    }
    
    /**
     * Refills the form from the job saved by the create button; salary and welfare keep their
     * defaults.
     */
    private void setCachedData() {
        Job job = SharedPreferencesUtil.getLastCreatedJob(getActivity());
        // The watchers are attached before this runs, so every setText below re-runs
        // validateInput, which stays disabled until the balance arrives.
        if (job != null) {
            //stored company information
            if(mSelectedCompany == null)
            {
                // A company picked in this session is kept; otherwise a stub with just the cached
                // id and name stands in for it.
                mSelectedCompany = new Company();
                mSelectedCompany.setCompanyId(job.getCompanyId());
                mSelectedCompany.setCompanyName(job.getCompanyName());
            }
            mCompanyInput.setText(job.getCompanyName());
            mIndustryInput.setText(job.getIndustryName());
            mSelectedIndustryCode = job.getIndustryCode();
            mLocationInput.setText(job.getLocationName());
            mSelectLocationCode = job.getLocationCode();
            mAddressInput.setText(job.getAddress());
            mNameInput.setText(job.getTitle());
            mJobDescriptionInput.setText(job.getDescription());

            // Only the code is restored; LoadWorkExperienceTask later turns it into the displayed
            // name.
            mWorkExpCode = job.getWorkingExperienceCode();

            // A zero reward leaves the field empty so the balance hint stays visible.
            if (job.getReward() > 0) {
                mRewardInput.setText("" + job.getReward());
            }
        }
    }
    
    /**
     * One instance is shared by all watched fields; only afterTextChanged acts, so each finished
     * edit re-checks the whole form.
     */
    class InputValidationWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        public void afterTextChanged(Editable editable) {
            validateInput();
        }

    }
    /**
     * Recomputes the button state from scratch, reading every field each time, so the result does
     * not depend on which field changed.
     */
    private void validateInput() {
    	//reward amount validation
    	boolean validFund = false;
    	String fund = mRewardInput.getText().toString();
    	// An empty reward or an unloaded balance leaves validFund false without touching the
    	// warning, so the button stays disabled.
    	if (!fund.equals("") && balance != null) {
    		double rewardInput = Double.parseDouble(fund);
    		// For example, with a balance of 500 a reward of 600 shows the warning and disables
    		// the button, while 300 hides it and goes on to the field checks.
    		if (rewardInput > balance.doubleValue()) {
    			showRewardWarningMessage(StringUtil.formatBigDecimal(mContext, balance));
    		} else {
    			hideRewardWarningMessage();
    			validFund = true;
    		}
    	}
        // only enable the button when the required fields are entered
        if (validFund
        		&& (mSelectedCompany != null || !mCompanyInput.getText().toString().trim().equals(""))
                && !mLocationInput.getText().toString().trim().equals("")
                && !mAddressInput.getText().toString().trim().equals("")
                && !mNameInput.getText().toString().trim().equals("")
                && !mIndustryInput.getText().toString().trim().equals("")
                && !mJobDescriptionInput.getText().toString().trim().equals("")
                && !mWorkExperienceTextView.getText().toString().trim().equals("")
                ) {
        	mCreateButton.setEnabled(true);
        } else {
        	mCreateButton.setEnabled(false);
        }
    }
    /**
     * Loads the work-experience choices, then shows the name that matches the current code and
     * refreshes validation.
     */
    private class LoadWorkExperienceTask extends UtuiFragementTask<Void, Void, List<WorkExperience>> {
        
    	protected List<WorkExperience> doInBackground(Void...params) {
            // A task cancelled before it starts returns null, and onPostExecute then changes
            // nothing.
            if (isCancelled()) {
                return null;
            } else {
                return DataService.getWorkExperienceList();
            }
        }
    	
    	protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<WorkExperience> result) {
            super.onPostExecute(result);
            if (result != null) {
                // If no entry matches the code, the label keeps its current text.
                if (mWorkExpCode != null) {
                    for (WorkExperience we : result) {
                        if (mWorkExpCode.equals(we.getCode())) {
                            mWorkExperienceTextView.setText(we.getName());
                            break;
                        }
                    }
                }
                // The list is replaced only after the lookup, and the dialog reads the new list
                // the next time it opens.
                workExperienceList = result;
                validateInput();
            }
        }
    }
    
    /**
     * Loads the user's summary so the reward can be checked against the available balance.
     */
    private class LoadUserDataTask extends UtuiFragementTask<Void, Void, UserSummary> {
        
    	protected UserSummary doInBackground(Void...params) {
            if (isCancelled()) {
                return null;
            } else {
                return DataService.getUserSummary();
            }
        }
        
        @Override
        protected void onPostExecute(UserSummary result) {
            super.onPostExecute(result);
            if (result != null) {
            	balance = result.getBalance();
            	// The hint shows the formatted balance as the amount available for the reward.
            	mRewardInput.setHint(getResources().getString(R.string.fmt_available_reward_amount, StringUtil.formatBigDecimal(getContext(), result.getBalance())));
            	mRewardInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            	validateInput();
            }
        }
    }

    /**
     * Publishes the job in the background; the result is the new job id, or null on any failure.
     */
    private class CreateJobTask extends UtuiFragementTask<Job, Integer, String> {
    	/**
    	 * String resource id for the failure toast; 0 means no specific message was chosen.
    	 */
    	private int errorMsg = 0;
        protected String doInBackground(Job...params) {
            if (isCancelled()) {
                return null;
            } else {
                Job job = params[0];
                String jobId = null;
                try {
                    // On any exception jobId stays null, which onPostExecute treats as failure.
                    jobId = DataService.createJob(job);
                } catch (UtuiApiException e) {
                	me.pelvarex.client.api.model.Error error = e.getError();
                	// Only the company-not-found error code, compared ignoring case, gets its own
                	// message; other API errors are just logged and fall back to the generic
                	// message.
                	if (ExceptionHandler.ErrorCode.COMPANY_NOTFOUND.getValue().equalsIgnoreCase(error.getError())) {
                		errorMsg = R.string.error_company_not_found;
                	} else {
                		Log.e(TAG, "failed to create job. " + error.getMessage(), e);
                	}
                } catch (Exception e) {
                    Log.e(TAG, "failed to create job", e);
                }
                return jobId;
            }
        }
        
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on each run so a message from an earlier run is not reused.
            errorMsg = 0;
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // On success the new job id is passed under EXTRA_UID to the success screen; the form
            // stays as it is.
            if (result != null) {
                Intent intent = new Intent(getActivity(), JobPublishSuccessActivity.class);
                intent.putExtra(Intent.EXTRA_UID, result);
                startActivity(intent);
            } else {
            	// Falls back to the generic publish error when no specific message was set.
            	if (errorMsg == 0) errorMsg = R.string.error_publish_job;
                Toast.makeText(getActivity(),errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
