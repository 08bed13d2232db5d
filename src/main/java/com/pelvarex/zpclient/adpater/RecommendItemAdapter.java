/*
 * Builds each row of a job's recommendation list and lets the user reject or accept a
 * recommendation from it. getView binds the status tag, the recommender and candidate details, the
 * resume area, and either the action buttons or a status-comment link. The reject and accept
 * popups are built once in the constructor and shared by all rows. A row's button stores the
 * chosen recommendation in currentRecommend and opens a popup, whose OK button copies its text
 * into comment and starts RejectTask or BidTask. Each task sends the call through DataService,
 * shows a toast and asks the listener to refresh the list.
 */
package com.pelvarex.zpclient.adpater;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.pelvarex.zpclient.R;
import com.pelvarex.zpclient.UtuiTask;
import com.pelvarex.zpclient.component.DownloadDialog;
import com.pelvarex.zpclient.component.ExpandTextView;
import com.pelvarex.zpclient.component.SimplePopupWindow;
import com.pelvarex.zpclient.data.DataService;
import com.pelvarex.zpclient.listener.RefreshListViewListener;
import com.pelvarex.zpclient.util.DateUtil;
import com.pelvarex.zpclient.util.FileUtil;
import com.pelvarex.zpclient.util.ImageUtil;
import com.pelvarex.zpclient.util.StringUtil;

import java.util.List;

import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.Recommend;
import me.pelvarex.client.api.model.Resume;

/**
 * Adapter for the list of recommends of a job.
 * Bind the date to the list item.
 *
 */
public class RecommendItemAdapter extends BaseAdapter {

    /**
     * Used for inflating, for resources and toasts, and handed to each task through getContext.
     */
    private Context mContext;
    /**
     * Every bound recommendation is given this job, and its status decides whether downloads and
     * action buttons are offered; getView dereferences it, so it must be set before rows are
     * drawn.
     */
    private Job mJob;
    private List<Recommend> mRecommendList;
    private LayoutInflater mInflater = null;
    // Hide 'Show comment' text link when we shown the action button group.
    private ViewGroup mActionBtnGroupView;
    // Show 'Show comment' link only when we hide the action button group.
    private TextView mShowComment;
    // Refresh recommendation list.
    private RefreshListViewListener refreshListViewListener;

    /**
     * Set by a row's reject or bid click just before its popup opens, and read by whichever task
     * that popup starts; the row clicked last decides which recommendation is sent.
     */
    private Recommend currentRecommend;
    private SimplePopupWindow mRejectPopupWindow;
    private SimplePopupWindow mBidPopupWindow;
    /**
     * Filled from the open popup's comment box when OK is pressed and then sent by the task; both
     * popups write this same field.
     */
    private String comment;
    private DisplayImageOptions options;

    public RecommendItemAdapter(Context context, List<Recommend> list,
                                Job job, final RefreshListViewListener refreshListViewListener) {
        mContext = context;
        mRecommendList = list;
        mJob = job;
        this.refreshListViewListener = refreshListViewListener;

        // The circle display options are computed once and reused for both avatars on every row.
        options = ImageUtil.getCircleDisplayOptions();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both popups are inflated once here and reused for every row, so their views, and any
        // text typed into them, persist between openings.
        View rejectPopupView = mInflater.inflate(R.layout.popup_recommend_reject, null);
        mRejectPopupWindow = new SimplePopupWindow(rejectPopupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        View bidPopupView = mInflater.inflate(R.layout.popup_recommend_bid, null);
        mBidPopupWindow = new SimplePopupWindow(bidPopupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        Button reject = (Button) rejectPopupView.findViewById(R.id.ok);
        final EditText rejectComment = (EditText) rejectPopupView.findViewById(R.id.recmd_comment);
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed and its text read before the task starts, so comment already
                // holds this text when the background call runs.
                mRejectPopupWindow.dismiss();
                comment = rejectComment.getText().toString();

                RejectTask task = new RejectTask();
                task.execute();
            }
        });
        Button cancelReject = (Button) rejectPopupView.findViewById(R.id.cancel);
        cancelReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRejectPopupWindow.dismiss();
            }
        });
        Button bid = (Button) bidPopupView.findViewById(R.id.ok);
        final EditText bidComment = (EditText) bidPopupView.findViewById(R.id.recmd_comment);
        // The accept popup follows the same order as the reject one but starts a BidTask.
        bid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBidPopupWindow.dismiss();
                comment = bidComment.getText().toString();

                BidTask task = new BidTask();
                task.execute();
            }
        });
        Button cancelBid = (Button) bidPopupView.findViewById(R.id.cancel);
        cancelBid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBidPopupWindow.dismiss();
            }
        });
    }

    public void setRecommendList(List<Recommend> recommendList) {
        // Only the reference is replaced; nothing here notifies the list view of the change.
        this.mRecommendList = recommendList;
    }

    public Job getJob() {
        return mJob;
    }

    public void setJob(Job job) {
        this.mJob = job;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id names a slot in the list rather than a
        // particular recommendation.
        return position;
    }

    @Override
    public int getCount() {
        return mRecommendList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecommendList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Recommend recommend = mRecommendList.get(position);
        // Attaches the adapter's job to the recommendation object, which is later handed to the
        // download dialog.
        recommend.setJob(mJob);

        // A new row is inflated on every call and convertView is not used, so each row starts from
        // layout defaults and gets its own listeners.
        View recmdView = mInflater.inflate(R.layout.item_job_recommend, null);

        final TextView referrerNameTextView = (TextView) recmdView.findViewById(R.id.referrer_name);
        final TextView publishDateTextView = (TextView) recmdView.findViewById(R.id.publish_date);
        final TextView phoneTextView = (TextView) recmdView.findViewById(R.id.phone);
        final TextView emailTextView = (TextView) recmdView.findViewById(R.id.email);
        final TextView recommendSuccessCountTextView = (TextView) recmdView.findViewById(R.id.rec_success_count);
        final TextView totalMoneyTextView = (TextView) recmdView.findViewById(R.id.total_money);

        final TextView candidateNameTextView = (TextView) recmdView.findViewById(R.id.candidate_name);
        final ImageView candidateStatusImageView = (ImageView) recmdView.findViewById(R.id.candidate_status);
        final ExpandTextView recommentCommmentTextView = (ExpandTextView) recmdView.findViewById(R.id.recommend_comment);

        //候选人信息，包括简历，简历有无，简历文件类型， tilte+time
        final ImageView referrerAvatarImageView = (ImageView) recmdView.findViewById(R.id.referrer_avatar);
        final ImageView candidateAvatarImageView = (ImageView) recmdView.findViewById(R.id.candidate_avatar);

        // Any status not listed in the switch, such as DRAFT, keeps the approve tag set here.
        int recmdStatusResId = R.drawable.tag_approve;
        switch (recommend.getStatus()) {
            case APPROVE:
                recmdStatusResId = R.drawable.tag_approve;
                break;
            case SUCCESS:
                recmdStatusResId = R.drawable.tag_bid;
                break;
            case REJECT:
                recmdStatusResId = R.drawable.tag_reject;
                break;
        }
        Drawable statusDrawable = mContext.getResources().getDrawable(recmdStatusResId);
        candidateStatusImageView.setImageDrawable(statusDrawable);


        //设置推荐人的信息
        final People referrer = recommend.getRecommender();
        // With no recommender, the name, contact fields, counts, avatar and publish date all keep
        // the layout's defaults.
        if (referrer != null) {
            referrerNameTextView.setText(referrer.getName());
            phoneTextView.setText(referrer.getContact());
            emailTextView.setText(referrer.getEmail());
            // Appending an empty string turns each value into its text form for the TextView.
            recommendSuccessCountTextView.setText(referrer.getRecmdSuccessCount() + "");
            totalMoneyTextView.setText(referrer.getEarn() + "");
            // A null or empty avatar URL shows the round placeholder drawable instead of loading
            // an image.
            if (!TextUtils.isEmpty(referrer.getAvatar())) {
                ImageLoader.getInstance().displayImage(referrer.getAvatar(), referrerAvatarImageView, options);
            } else {
                referrerAvatarImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.photo_round));
            }
            publishDateTextView.setText(DateUtil.formatCreatedDate(recommend.getCreatedAt()));
        }
        //设置被推荐人的信息
        People candidate = recommend.getCandidate();
        // Everything below, including the resume area, the comment link and the action buttons, is
        // bound only when the recommendation has a candidate.
        if (candidate != null) {
            candidateNameTextView.setText(candidate.getName());
            recommentCommmentTextView.getContentTextView().setText(recommend.getComment());
            if (!TextUtils.isEmpty(candidate.getAvatar())) {
                ImageLoader.getInstance().displayImage(candidate.getAvatar(), candidateAvatarImageView, options);
            } else {
                candidateAvatarImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.photo_round));
            }

            ViewGroup noCV = (ViewGroup) recmdView.findViewById(R.id.noCV);
            ViewGroup downloadCV = (ViewGroup) recmdView.findViewById(R.id.downloadCV);

            Resume resume = candidate.getResume();
            // A resume counts as present only if it has a resource id; otherwise the no-resume box
            // replaces the download box.
            if (resume == null || resume.getResourceId() == null) { // 无简历的时候的显示
                noCV.setVisibility(View.VISIBLE);
                downloadCV.setVisibility(View.GONE);
            } else { // 有简历时的显示
                noCV.setVisibility(View.GONE);
                downloadCV.setVisibility(View.VISIBLE);

                // Job status is compared by id. When the job is not in progress, the download box
                // is still shown but has no click handler, and the download icon keeps its layout
                // visibility.
                if (mJob.getJobStatus().getId() == Job.Status.IN_PROGRESS.getId()) {
                    downloadCV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A new dialog is created on each click, using the recommendation
                            // captured when this row was bound.
                            DownloadDialog dialog = new DownloadDialog(
                                    mContext, R.style.CustomDialogStyle
                            );
                            // The recommender's name is the last folder; with no recommender
                            // DownloadUtil leaves that folder out.
                            dialog.getInstance(
                                    recommend,
                                    mContext.getResources().getString(R.string.folder_received_recommends),
                                    referrer == null ? null : referrer.getName()
                            ).show();
                        }
                    });

                    ImageView cvDownloadIcon = (ImageView) recmdView.findViewById(R.id.cv_download_icon);
                    cvDownloadIcon.setVisibility(View.VISIBLE);
                }

                ImageView cvTypeImageView = (ImageView) recmdView.findViewById(R.id.cv_type);
                // The resume's MIME type string is mapped through FileUtil.MimeType to the icon
                // drawable for that file kind.
                int cvIconId = FileUtil.MimeType.getFromName(resume.getMimeType()).getDrawableId();
                Drawable cvIcon = mContext.getResources().getDrawable(cvIconId);
                cvTypeImageView.setImageDrawable(cvIcon);

                TextView cvNameTextView = (TextView) recmdView.findViewById(R.id.cv_name);
                String cvName = mContext.getResources().getString(
                        R.string.fmt_cv_name_of_candidate,
                        candidate.getName()
                );
                cvNameTextView.setText(cvName);

                TextView cvSizeTextView = (TextView) recmdView.findViewById(R.id.cv_size);
                cvSizeTextView.setText(StringUtil.humanReadableByte(resume.getSize()));
            }

            // 设置显示评论
            mShowComment = (TextView) recmdView.findViewById(R.id.showComment);
            // mShowComment must be assigned before this call, because refreshShowComment works
            // only on that field.
            refreshShowComment(recommend);

            // Show action button group only when the status of the job is IN_PROGRESS
            // and the recommend is APPROVE or DRAFT
            mActionBtnGroupView = (ViewGroup) recmdView.findViewById(R.id.actionBtnGroup);
            // For example, on an in-progress job a DRAFT recommendation shows the buttons, but the
            // same recommendation on a job with any other status shows the link.
            if (mJob.getJobStatus().getId() == Job.Status.IN_PROGRESS.getId()
                    && (recommend.getStatus().getId() == Recommend.Status.APPROVE.getId()
                    || recommend.getStatus().getId() == Recommend.Status.DRAFT.getId())) {
                // Show action button group, hide 'Show comment' text link
                mShowComment.setVisibility(View.GONE);
                mActionBtnGroupView.setVisibility(View.VISIBLE);
            } else {
                // Show 'Show comment' text link, hide action button group
                mShowComment.setVisibility(View.VISIBLE);
                mActionBtnGroupView.setVisibility(View.GONE);
            }

            // The click handlers below are attached even when the button group is hidden.
            ViewGroup rejectGroupView = (ViewGroup) recmdView.findViewById(R.id.reject);
            ViewGroup bidGroupView = (ViewGroup) recmdView.findViewById(R.id.bid);

            rejectGroupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The recommendation is looked up by position when the button is clicked, so
                    // after setRecommendList it refers to the new list's entry at that position.
                    currentRecommend = mRecommendList.get(position);
                    mRejectPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
            });

            bidGroupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentRecommend = mRecommendList.get(position);
                    mBidPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
            });
        }

        return recmdView;
    }

    /**
     * Initialize the 'Show comment' link.
     * Show comment link only when we hide the action button group.
     *
     * @param recommend the recommend whose status comment is shown
     */
    private void refreshShowComment(Recommend recommend) {
        // Works on whichever row getView assigned to mShowComment just before calling this method.
        String statusComment = recommend.getStatusComment();
        // For APPROVE or DRAFT, the link text is cleared and no click handler is attached.
        if (recommend.getStatus().getId() == Recommend.Status.APPROVE.getId()
                || recommend.getStatus().getId() == Recommend.Status.DRAFT.getId()) {

            mShowComment.setText("");

        } else if (StringUtils.isEmpty(statusComment)) {

            // Set 'No comment' and make it not linkable
            mShowComment.setText(R.string.no_comment_on_recommend);
            mShowComment.setTextColor(mContext.getResources().getColor(R.color.grey));

        } else {

            // A separate popup holding this row's status comment is built each time such a row is
            // bound.
            final View showCommentView = mInflater.inflate(R.layout.popup_show_comment, null);
            final SimplePopupWindow popupShowComment =
                    new SimplePopupWindow(
                            showCommentView,
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT
                    );

            TextView commentView = (TextView) showCommentView.findViewById(R.id.comment);
            commentView.setText(statusComment);

            Button ok = (Button) showCommentView.findViewById(R.id.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupShowComment.dismiss();
                }
            });

            // Clicking the link opens this row's popup, centred on the link view.
            mShowComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupShowComment.showAtLocation(v, Gravity.CENTER, 0, 0);
                }
            });

            mShowComment.setText(R.string.show_comment_on_recommend);
            // Set 'Show comment' color
            mShowComment.setTextColor(mContext.getResources().getColor(R.color.blue));
        }
    }

    /**
     * Sends a rejection with the shared comment, then refreshes the list as BidTask does.
     */
    private class RejectTask extends UtuiTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // The dialog comes from UtuiTask and stays up until onPostExecute dismisses it.
            dialog.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Uses currentRecommend and comment as they stand when this background step runs.
            DataService.rejectRecommend(currentRecommend, comment);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            Toast.makeText(
                    mContext,
                    R.string.recommend_is_rejected,
                    Toast.LENGTH_LONG)
                    .show();

            // Rows rebuilt from the server; mShowComment is the row bound last, not this one.
            if (refreshListViewListener != null) {
                // With a null listener the refresh is skipped and the rows keep their current
                // state.
                refreshListViewListener.refresh();
            }

            super.onPostExecute(result);
        }
        @Override
        protected Context getContext() {
            // Supplies the adapter's context to UtuiTask.
            return mContext;
        }
    }

    /**
     * Sends an acceptance with the shared comment through DataService.acceptRecommend, then toasts
     * and refreshes the list in the same way RejectTask does.
     */
    private class BidTask extends UtuiTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            DataService.acceptRecommend(currentRecommend, comment);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            Toast.makeText(
                    mContext,
                    R.string.recommend_is_success_bid,
                    Toast.LENGTH_LONG)
                    .show();

            // Show 'Show comment' text link, hide action button group
            mShowComment.setVisibility(View.VISIBLE);
            // Like mShowComment, mActionBtnGroupView holds the view of the row that getView bound
            // last.
            mActionBtnGroupView.setVisibility(View.GONE);

            // Refresh list view
            if (refreshListViewListener != null) {
                // With a null listener the refresh is skipped, and only the visibility change
                // above is applied.
                refreshListViewListener.refresh();
            }

            super.onPostExecute(result);
        }
        @Override
        protected Context getContext() {
            // Supplies the adapter's context to UtuiTask, as RejectTask does.
            return mContext;
        }
    }

}
