/*
 * Builds a dialog listing download options for a recommended candidate's resume. Choice 0 queues a
 * file download of the resume from its resource URL. Choice 1 runs a background task that asks
 * DataService to send the resume by email and then shows a toast.
 */
package com.pelvarex.zpclient.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import com.pelvarex.zpclient.R;
import com.pelvarex.zpclient.UtuiTask;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.util.DownloadUtil;
import com.pelvarex.zpclient.util.FileUtil;

import java.util.List;

import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.Recommend;
import me.pelvarex.client.api.model.Resume;

public class DownloadDialog {

	/**
	 * One builder serves every getInstance call, and each call replaces the item click handler on
	 * it.
	 */
	AlertDialog.Builder mBuilder;
	Context mContext;

	public DownloadDialog(Context context, int resId) {
		mContext = context;
		mBuilder = new AlertDialog.Builder(mContext, resId);
	}

	/**
	 * fileTypeFrag and personNameFrag are passed on to DownloadUtil along with a path-safe form of
	 * the job title.
	 */
	public AlertDialog getInstance(final Recommend recommend, final String fileTypeFrag, final String personNameFrag) {
		mBuilder.setItems(R.array.items_download_cv,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						People candidate = recommend.getCandidate();
						Resume resume = candidate.getResume();
						switch (which) {
						case 0:
							String contentType = resume.getMimeType();
							// If the MIME type has no known extensions, ext stays empty.
							String ext = "";
							List<String> exts = FileUtil.MimeType.getFromName(contentType)
									.getExtensions();
							if (!exts.isEmpty()) {
								ext = exts.get(0);
							}
							// The file name is formatted from the candidate's name and the first
							// listed extension.
							String fileName = mContext.getResources().getString(
									R.string.fmt_cv_filename_of_candidate,
									candidate.getName(), ext);
							String job = recommend.getJob().getTitle();
							DownloadUtil download = new DownloadUtil(
									mContext, resume.getResourceURL(),
									fileName, contentType,
									Environment.DIRECTORY_DOWNLOADS,
									fileTypeFrag,FileUtil.getValidPath(job),
									personNameFrag);
							// The download goes into the public Downloads directory.
							download.enqueue();
							break;
						case 1:
							// Emailing the resume is a network call, so it runs through a
							// background task and not on the click thread.
							new DownloadResumeTask().execute(candidate);
							break;
						default:
							break;
						}
						// The dialog closes whatever item was chosen, including any index without
						// a matching case.
						dialog.dismiss();
					}
				});
		return mBuilder.create();
	}

	/**
	 * Inner class, so it uses the enclosing dialog's context for both getContext and the toast.
	 */
	public class DownloadResumeTask extends UtuiTask<People, Void, Void> {

		@Override
		protected Context getContext() {
			return mContext;
		}

		@Override
		protected Void doInBackground(People... params) {
			People candidate = params[0];
			Resume resume = candidate.getResume();
			String resumeForName = candidate.getRealName();
			// Uses the real name when it is present; a null or empty real name falls back to
			// getName, so "" never reaches the email call.
			if (resumeForName == null || resumeForName.isEmpty()) {
				resumeForName = candidate.getName();
			}
			DataService.downloadResumeToByEmail(resume.getResumeId(), resumeForName);
			return null;
		}

		/**
		 * Runs on the UI thread once the request returns. The toast shows whenever doInBackground
		 * finishes.
		 */
		@Override
		protected void onPostExecute(Void result) {
			Toast.makeText(
					mContext,
					R.string.cv_downloading_email_is_sent,
					Toast.LENGTH_LONG).show();
		}

	}

}
