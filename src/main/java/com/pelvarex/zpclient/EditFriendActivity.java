/*
 * Lets the user edit or delete a friend passed in on the launching intent, filling the form from
 * that People object and writing edits back into the same object. onCreate binds the views,
 * prefills the fields and the resume row, and wires the city, industry, avatar, resume and
 * delete-confirmation controls; the city and industry pickers write their codes straight into
 * friend. Typing in name, phone or email invalidates the options menu, so onPrepareOptionsMenu
 * enables Save only while all three are non-blank. Save checks phone and email, copies the form
 * into friend through updateFriend and runs UpdateFriendTask, which may create a resume and upload
 * a file or request an email upload before saving; delete runs DeleteFriendTask. Each task, on
 * success, finishes with RESULT_OK and an EXTRA_INTENT code of 0 for update or -1 for delete.
 */
package com.pelvarex.zpclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvarex.zpclient.component.CascadingCityForResidentPopWindow;
import com.pelvarex.zpclient.component.CascadingIndustryPopWindow;
import com.pelvarex.zpclient.component.SimplePopupWindow;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.listener.CascadingMenuViewOnSelectListener;
import com.pelvarex.zpclient.model.SimpleItem;
import com.pelvarex.zpclient.util.DateUtil;
import com.pelvarex.zpclient.util.FileUtil;
import com.pelvarex.zpclient.util.ImageUtil;
import com.pelvarex.zpclient.util.SharedPreferencesUtil;
import com.pelvarex.zpclient.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;

import me.pelvarex.client.api.model.DeleteResult;
import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.Resource;
import me.pelvarex.client.api.model.Resume;
import me.pelvarex.client.api.model.UserSummary;


public class EditFriendActivity extends SetPictureActivity {
	private DisplayImageOptions options;
	private ViewGroup mAvatarRow;
	private ImageView mAvatarImage;
	private RadioGroup mGenderInput;
	private EditText mNameInput;
	private TextView mCityInput;
	private TextView mIndustryInput;
	private EditText mPhoneInput;
	private EditText mEmailInput;
	private SimplePopupWindow mPopupDelete;
	private SimplePopupWindow mPopupUpload;
	private Button mSelectResume;
	private ViewGroup mUploadResumeRow;
	private TextView mUploadResumeNote;
	private View mCityRow;
	private View mIndustryRow;
	private View mResumeRow;

	private Button mDelete;
	/**
	 * The one People instance that the pickers, the remove-resume icon, updateFriend and
	 * UpdateFriendTask all mutate; it is also the object sent to the server on save.
	 */
	People friend;
	private Context mContext;
	private CascadingCityForResidentPopWindow mCityPopWindow;
	private CascadingIndustryPopWindow mIndustryPopWindow;
	private ImageView mResumeIconImageView;
	private TextView mResumeFileNameTextView;
	private TextView mResumeSizeTextView;
	private ImageView mRemoveResumeImageView;
	/**
	 * Local resume file picked in onActivityResult; null means no new file, and UpdateFriendTask
	 * uploads only when it is set. The remove icon clears it.
	 */
	private FileUtil.FileHolder mFileHolder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_friend);
		Intent intent = getIntent();
		options = ImageUtil.getCircleDisplayOptions();

		mContext = getApplicationContext();

		mAvatarImage = (ImageView)findViewById(R.id.avatarImage);
		mGenderInput = (RadioGroup)findViewById(R.id.genderInput);
		mNameInput = (EditText)findViewById(R.id.nameInput);
		mPhoneInput = (EditText)findViewById(R.id.phoneInput);
		mEmailInput = (EditText)findViewById(R.id.emailInput);
		mCityInput = (TextView)findViewById(R.id.cityInput);
		mIndustryInput = (TextView)findViewById(R.id.industryInput);
		mSelectResume = (Button)findViewById(R.id.uploadResume);
		mUploadResumeRow = (ViewGroup)findViewById(R.id.resume_upload_row);
		mUploadResumeNote = (TextView)findViewById(R.id.resume_upload_note);
		mResumeRow = findViewById(R.id.resumeRow);
		mResumeIconImageView = (ImageView)findViewById(R.id.doc_icon);
		mRemoveResumeImageView = (ImageView)findViewById(R.id.remove_resume);
		mResumeFileNameTextView = (TextView)findViewById(R.id.resume_file_name);
		mResumeSizeTextView = (TextView)findViewById(R.id.resume_size);
		
		// Starts as a resource string and is replaced by the signed-in user's email when one is
		// stored; it fills the upload popup and the email-sent note.
		String userEmail = getResources().getText(R.string.email_in_document).toString();
		UserSummary user = SharedPreferencesUtil.getCurrentUser(getApplicationContext());
		if (user != null && (user.getEmail() != null)) {
			userEmail = user.getEmail();
        }

		// The friend arrives as a Parcelable under Intent.EXTRA_INTENT; the same key later carries
		// an integer result code back to the caller.
		friend = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		if (null != friend) {
			if (!TextUtils.isEmpty(friend.getAvatar())) {
				ImageLoader.getInstance().displayImage(friend.getAvatar(), mAvatarImage, options);
			}
			// Only the female button is checked here; for a male friend the group keeps whatever
			// the layout checks.
			if (!friend.isMale()) {
				mGenderInput.check(R.id.female);
			}
			mNameInput.setText(friend.getName());
			mPhoneInput.setText(friend.getContact());
			mEmailInput.setText(friend.getEmail());
			mCityInput.setText(friend.getCity());
			mIndustryInput.setText(friend.getIndustry());
			
			// set resume
			Resume resume = friend.getResume();
			// Three resume states: a resume with a resource id shows the file row and hides the
			// select button; a resume without one shows the email-sent note; no resume hides the
			// note. INVISIBLE keeps the note's space in the layout, unlike GONE.
			if (resume != null && resume.getResourceId() != null) {
				mResumeRow.setVisibility(View.VISIBLE);
				// The stored MIME type name is mapped to a MimeType whose drawable becomes the
				// file icon.
				int cvTypeId = FileUtil.MimeType.getFromName(resume.getMimeType()).getDrawableId();
				Drawable cvTypeImage = mContext.getResources().getDrawable(cvTypeId);
				mResumeIconImageView.setImageDrawable(cvTypeImage);
				mResumeFileNameTextView.setText(getResources().getString(R.string.fmt_cv_name_of_candidate, friend.getName()));
				mResumeSizeTextView.setText(StringUtil.humanReadableByte(resume.getSize()));
				mSelectResume.setVisibility(View.GONE);

				Date updateResumeAt = resume.getUpdatedTime();
				if (updateResumeAt == null) {
					mUploadResumeRow.setVisibility(View.INVISIBLE);
				} else {
					// The note shows the last update time when the resume has one; otherwise the
					// row is hidden.
					mUploadResumeNote.setText(getResources().getString(R.string.fmt_cv_uploading_at, DateUtil.formatTransactionDate(updateResumeAt)));
					mUploadResumeRow.setVisibility(View.VISIBLE);
				}
			}
			else if (resume != null){
				mUploadResumeNote.setText(getResources().getString(R.string.fmt_cv_uploading_email_sent_to, userEmail));
				mUploadResumeRow.setVisibility(View.VISIBLE);
			} else {
				mUploadResumeRow.setVisibility(View.INVISIBLE);
			}
		}
		
		//头像
		mAvatarRow = (ViewGroup)findViewById(R.id.avatarRow);
		// Captured so the anonymous listeners below can call the dialog factory methods on this
		// activity.
		final EditFriendActivity activity = this;
		mAvatarRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog=  activity.createSetPictureDialog();
				dialog.show();
			}
		});
				
		//居住地
		mCityRow = findViewById(R.id.cityRow);
		mCityRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built on first tap and reused, so the selection listener is attached only once.
				if (null == mCityPopWindow) {
					mCityPopWindow = new CascadingCityForResidentPopWindow(mContext);
					mCityPopWindow.setMenuViewOnSelectListener(new CascadingMenuViewOnSelectListener() {
						
						@Override
						public void getValue(SimpleItem simpleItem, SimpleItem simpleSubItem) {
							// Only the sub-item's code becomes the location id and only its name
							// is shown; the top-level item is ignored here.
							friend.setLocationId(simpleSubItem.getCode());
							mCityInput.setText(simpleSubItem.getName());
						}
					});
				}
				mCityPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		if (friend.getCity() != null && friend.getCity().length() > 0) {
			mCityInput.setText(friend.getCity());
		}
		
		mIndustryRow = findViewById(R.id.industryRow);
		mIndustryRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null == mIndustryPopWindow) {
					mIndustryPopWindow = new CascadingIndustryPopWindow(mContext);
					mIndustryPopWindow.setMenuViewOnSelectListener(new CascadingMenuViewOnSelectListener() {
						
						@Override
						public void getValue(SimpleItem simpleItem, SimpleItem simpleSubItem) {
							friend.setIndustryId(simpleSubItem.getCode());
							// Unlike the city, the label joins both levels, e.g. parent "A" and
							// child "B" shows "A - B", while only the child's code is stored.
							mIndustryInput.setText(simpleItem.getName() + " - " + simpleSubItem.getName());
						}
					});
				}
				mIndustryPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		if (friend.getIndustry() != null && friend.getIndustry().length() > 0) {
			mIndustryInput.setText(friend.getIndustry());
		}
		
		View popupUploadView = getLayoutInflater().inflate(R.layout.popup_upload_resume, null);
		
		mPopupUpload = new SimplePopupWindow(popupUploadView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView email = (TextView)popupUploadView.findViewById(R.id.email);
		// This popup shows the user's email and its OK button only dismisses it; the resume button
		// below opens the upload dialog instead.
		email.setText(userEmail);
		Button uploadOk = (Button)popupUploadView.findViewById(R.id.ok);
		uploadOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupUpload.dismiss();
			}
		});
		mSelectResume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog=  activity.createResumeUploadDialog();
				dialog.show();
			}
		});
		mRemoveResumeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing both the pending file and the resume id array means a later save finds
				// no resumeId, so UpdateFriendTask creates a new resume if a file or email upload
				// follows; setting resume to null also sends the email path to
				// uploadResumeByEmail.
				mFileHolder = null;
				friend.setResumeId(new String[0]);
				friend.setResume(null);
				mResumeRow.setVisibility(View.GONE);
				mSelectResume.setVisibility(View.VISIBLE);
			}
		});
		
		View popupDeleteView = getLayoutInflater().inflate(R.layout.popup_delete_confirm, null);
		mPopupDelete = new SimplePopupWindow(popupDeleteView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView deleteTitle = (TextView)popupDeleteView.findViewById(R.id.title);
		deleteTitle.setText(R.string.confirm_delete_friend);
		Button deleteOk = (Button)popupDeleteView.findViewById(R.id.ok);
		deleteOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation closes before the task starts; the task receives only the
				// friend's id.
				mPopupDelete.dismiss();
				DeleteFriendTask task = new DeleteFriendTask();
				registerAsyncTask(task);
				task.execute(friend.getId());
			}
		});
		Button deleteCancel = (Button)popupDeleteView.findViewById(R.id.cancel);
		deleteCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupDelete.dismiss();
			}
		});
		
		mDelete = (Button)findViewById(R.id.delete);
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupDelete.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
	
		// One watcher serves all three required fields; only afterTextChanged does any work.
		TextEmptyWatcher validator = new TextEmptyWatcher();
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
	
	public static final String FRIEND_IMAGE_FILE_NAME = "temp_friend.jpg";
	public static final String FRIEND_PHOTO_FILE_NAME = "temp_photo_friend.jpg";

	class TextEmptyWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			 
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		 
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Makes the menu be prepared again, so onPrepareOptionsMenu recomputes whether Save is
			// enabled.
			EditFriendActivity.this.invalidateOptionsMenu();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_edit_friend, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false when validation fails, so a rejected save reports the item as unhandled;
		// e.g. a phone "123" that fails isMobileNO shows a toast, starts no task and returns
		// false.
		boolean consumed = false;
		// Handle item selection
		int id = item.getItemId();
		switch(id) {
		case R.id.action_save:
			// Phone is checked before email, so only the first invalid field is reported.
			if (!StringUtil.isMobileNO(mPhoneInput.getText().toString())) {
				Toast.makeText(EditFriendActivity.this, R.string.text_require_valid_mobile, Toast.LENGTH_LONG).show();
			} else if (!StringUtil.isEmail(mEmailInput.getText().toString())) {
				Toast.makeText(EditFriendActivity.this, R.string.text_require_valid_email, Toast.LENGTH_LONG).show();
			} else {
				UpdateFriendTask updateFriendTask = new UpdateFriendTask();
				registerAsyncTask(updateFriendTask);
				updateFriendTask.execute(updateFriend());
				consumed = true;
			}
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem save = menu.findItem(R.id.action_save);
		// Values are trimmed, so a field holding only spaces, such as "  ", counts as empty and
		// keeps Save disabled.
		save.setEnabled(!mNameInput.getText().toString().trim().equals("") &&
						!mPhoneInput.getText().toString().trim().equals("") && 
						!mEmailInput.getText().toString().trim().equals(""));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result that yields a file replaces the chosen file; a photo's result keeps it.
		FileUtil.FileHolder fileHolder = FileUtil.getFilePath(requestCode, resultCode, data);
		if (fileHolder != null) {
			// A picked file replaces any earlier pick and takes over the resume row, hiding the
			// select button.
			mFileHolder = fileHolder;
			mResumeRow.setVisibility(View.VISIBLE);
		    mResumeIconImageView.setImageResource(FileUtil.getFileIcon(mFileHolder.name));
		    mResumeFileNameTextView.setText(mFileHolder.name);
		    mResumeSizeTextView.setText(StringUtil.humanReadableByte(mFileHolder.size));
		    mSelectResume.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Copies name, gender, phone and email into friend; city and industry were already written by
	 * the pickers. Gender is true only when the checked RadioButton's tag reads "male". The logo
	 * id changes only when a new picture resource exists, otherwise the existing logo is kept.
	 */
	private People updateFriend() {
		friend.setName(mNameInput.getText().toString());
		RadioButton radioButton = (RadioButton)findViewById(mGenderInput.getCheckedRadioButtonId());
		friend.setMale("male".equals(radioButton.getTag().toString()));
		friend.setContact(mPhoneInput.getText().toString());
		if (null != resource) {
			friend.setLogoId(resource.getResourceId());
		}
		friend.setEmail(mEmailInput.getText().toString());
		return friend;
	}
	
	/**
	 * Saves the friend in the background, first handling any resume upload; a non-null String from
	 * DataService.updateFriend counts as success.
	 */
	public class UpdateFriendTask extends UtuiActivityTask<People, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String doInBackground(People... params) {
			People people = params[0];
			String resumeId = null;
			// Only the first id in the array is used; a null or empty array means the friend has
			// no resume yet.
			if (people.getResumeId() != null && people.getResumeId().length > 0) {
				resumeId = people.getResumeId()[0];
			}
			if (mFileHolder != null) {
				try {
					// A resume is created only when none exists, and its new id is written back
					// into people so the final update links it.
					if (resumeId == null) {
						Resume resume = new Resume();
						resume.setName(mFileHolder.name);
						resumeId = DataService.createResume(resume);
						people.setResumeId(new String[]{resumeId});
					}
					
					// Order matters: the resume exists first, then the file's metadata is added as
					// a resource, then the bytes are streamed from the path joined with the name.
					Resource resource = new Resource();
					resource.setMimeType(mFileHolder.mimeType);
					resource.setSize(mFileHolder.size);
					resource.setName(mFileHolder.name);
					DataService.addResumeResource(resumeId, resource);
					DataService.uploadResume(resumeId, new FileInputStream(mFileHolder.path + mFileHolder.name), mFileHolder.name);
				} catch (FileNotFoundException e) {
					Log.e("", "Cannot find selected file", e);
				}
				
			} else if (updateResumeByEmail == true){
				if (resumeId == null) {
					Resume resume = new Resume();
					resumeId = DataService.createResume(resume);
				}
				if (people.getResume() != null && people.getResume().getResourceId() != null) {
					DataService.updateResumeByEmail(resumeId);
				} else {
					DataService.uploadResumeByEmail(resumeId, people.getName());
				}
				people.setResumeId(new String[]{resumeId});
			}
			
			// Runs in every case, even when the resume steps were skipped or failed.
			return DataService.updateFriend(people);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			dialog.dismiss();
			if (null != result) {
				Toast.makeText(EditFriendActivity.this, R.string.text_update_success, Toast.LENGTH_LONG).show();
				// After a successful save, resource is reset.
				resource = null;
				Intent intent = new Intent();
				intent.putExtra(Intent.EXTRA_INTENT, 0);
				// EXTRA_NEED_REFRESH is added only when a file upload was attempted, so the caller
				// can tell that resume content may have changed.
				if (mFileHolder != null) {
					intent.putExtra("EXTRA_NEED_REFRESH", true);
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(EditFriendActivity.this, R.string.error_update_failure, Toast.LENGTH_SHORT).show();
			}
		}
		

	}

	/**
	 * After the inherited handling, the resume row shows an email placeholder with an empty size,
	 * and the select button is hidden.
	 */
	protected void showMailUploadMessage() {
		super.showMailUploadMessage();
		
		mResumeRow.setVisibility(View.VISIBLE);
		mResumeIconImageView.setImageResource(R.drawable.ico_email_grey);
		mResumeFileNameTextView.setText(R.string.show_cv_uploading_email);
	    mResumeSizeTextView.setText("");

	    mSelectResume.setVisibility(View.GONE);

	}
	
	/**
	 * Deletes by friend id; only a non-null result whose isResult is true counts as success, which
	 * finishes with the -1 code.
	 */
	public class DeleteFriendTask extends UtuiActivityTask<String, Void, DeleteResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected DeleteResult doInBackground(String... params) {
			String id = params[0];
			return DataService.deleteFriend(id);
		}

		@Override
		protected void onPostExecute(DeleteResult result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (null != result && result.isResult()) {
				Toast.makeText(EditFriendActivity.this, R.string.text_delete_success, Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra(Intent.EXTRA_INTENT, -1);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(EditFriendActivity.this, R.string.error_delete_failure, Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
