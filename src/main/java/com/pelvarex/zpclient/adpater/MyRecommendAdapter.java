/*
 * Shows the user's recommendations grouped by job. Each MyRecommend row shows one job, with a
 * tappable job block, and under it one candidate sub-view per Recommend. The candidate sub-views
 * are rebuilt from scratch on every bind. Each candidate shows a status icon and, for finished
 * recommendations, an entry that opens the status comment in a popup. It also shows a resume
 * download entry, or an upload entry when no resume is stored, plus the avatar, date and recommend
 * comment. The upload path casts the adapter's Context to Activity, so the adapter must be built
 * with an Activity for that tap to work.
 */
package com.pelvarex.zpclient.adpater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.pelvarex.zpclient.EditFriendActivity;
import com.pelvarex.zpclient.JobDetailActivity;
import com.pelvarex.zpclient.R;
import com.pelvarex.zpclient.component.DownloadDialog;
import com.pelvarex.zpclient.component.ExpandTextView;
import com.pelvarex.zpclient.component.SimplePopupWindow;
import com.pelvarex.zpclient.model.MyRecommend;
import com.pelvarex.zpclient.util.DateUtil;
import com.pelvarex.zpclient.util.FileUtil;
import com.pelvarex.zpclient.util.ImageUtil;
import com.pelvarex.zpclient.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import me.pelvarex.client.api.model.Job;
import me.pelvarex.client.api.model.People;
import me.pelvarex.client.api.model.Recommend;
import me.pelvarex.client.api.model.Resume;

public class MyRecommendAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MyRecommend> mMyRecommendList;
    private Context mContext;
    private DisplayImageOptions options;

    public MyRecommendAdapter(Context context, List<MyRecommend> myRecommendList) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mMyRecommendList = myRecommendList;
        // Circular display options, used for every candidate avatar.
        this.options = ImageUtil.getCircleDisplayOptions();
    }

    public void setMyRecommendList(List<MyRecommend> myRecommendList) {
        this.mMyRecommendList = myRecommendList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mMyRecommendList.size();
    }

    @Override
    public MyRecommend getItem(int position) {
        // Returns the MyRecommend directly instead of Object, so callers need no cast.
        return mMyRecommendList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without adding the row to the parent here.
            convertView = mInflater.inflate(R.layout.item_my_recommend, parent, false);
        }

        ViewGroup jobRow = (ViewGroup) convertView.findViewById(R.id.job_row);
        TextView jobTitle = (TextView) convertView.findViewById(R.id.job_title);
        TextView jobReward = (TextView) convertView.findViewById(R.id.job_reward);
        TextView jobSalary = (TextView) convertView.findViewById(R.id.job_salary);
        TextView jobWorkExperience = (TextView) convertView.findViewById(R.id.job_work_experience);
        TextView jobCity = (TextView) convertView.findViewById(R.id.job_city);
        TextView companySimpleName = (TextView) convertView.findViewById(R.id.company_simple_name);

        MyRecommend myRecommend = mMyRecommendList.get(position);
        // final so that the click listener below can capture the job bound to this row.
        final Job job = myRecommend.getJob();
        jobTitle.setText(job.getTitle());
        jobReward.setText(StringUtil.getRewardString(mContext, job.getReward()));
        jobSalary.setText(StringUtil.getSalaryString(mContext, job.getSalaryMin(), job.getSalaryMax()));
        jobWorkExperience.setText(job.getWorkingExperienceName());
        jobCity.setText(job.getLocationName());
        companySimpleName.setText(job.getCompanyShortName());

        // The listener is replaced on every bind, so a recycled row always opens the job it
        // currently shows.
        jobRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // JobDetailActivity receives an id list under the EXTRA_INTENT key; this row
                // passes a list with a single id.
                ArrayList<String> jobIdList = new ArrayList<String>();
                jobIdList.add(job.getJobId());
                Intent intent = new Intent(mContext, JobDetailActivity.class);
                intent.putStringArrayListExtra(Intent.EXTRA_INTENT, jobIdList);
                mContext.startActivity(intent);
            }
        });

        LinearLayout candidateListView = (LinearLayout) convertView.findViewById(R.id.candidate_list);
        // A recycled row still holds the previous item's candidate views; without clearing them,
        // each bind would append another set.
        candidateListView.removeAllViews();
        final List<Recommend> recommendList = myRecommend.getRecommendList();
        for (int i = 0; i < recommendList.size(); i++) {
            final Recommend recommend = recommendList.get(i);
            // Inflated against candidateListView for its layout params but not attached; addView
            // at the end of the loop adds it.
            View subView = mInflater.inflate(R.layout.item_my_recommend_candidate, candidateListView, false);
            ImageView candidateAvatar = (ImageView) subView.findViewById(R.id.candidate_avatar);
            TextView candidateName = (TextView) subView.findViewById(R.id.candidate_name);
            ImageView candidateStatus = (ImageView) subView.findViewById(R.id.candidate_status);
            final TextView showComment = (TextView) subView.findViewById(R.id.showComment);
            TextView recommendDate = (TextView) subView.findViewById(R.id.recommend_date);
            ExpandTextView recommendComment = (ExpandTextView) subView.findViewById(R.id.recommend_comment);

            final People candidate = recommend.getCandidate();
            candidateName.setText(candidate.getName());
            // The status supplies a drawable name that is looked up at runtime. getIdentifier
            // returns 0 when no drawable has that name, and the status image is then left unset.
            int resId = mContext.getResources().getIdentifier(recommend.getStatus().getDrawable(), "drawable", mContext.getPackageName());
            if (resId != 0) candidateStatus.setImageDrawable(mContext.getResources().getDrawable(resId));

            // Only SUCCESS and REJECT get a comment entry; every other status hides it.
            if (recommend.getStatus() == Recommend.Status.SUCCESS || recommend.getStatus() == Recommend.Status.REJECT) {
                showComment.setVisibility(View.VISIBLE);
                String statusComment = recommend.getStatusComment();
                // An empty comment shows the grey no-comments text and gets no click listener.
                if (StringUtils.isEmpty(statusComment)) {
                    showComment.setText(R.string.no_comments_on_recommend);
                    showComment.setTextColor(mContext.getResources().getColor(R.color.grey));
                } else {
                    // The popup is built when the row is bound, one per candidate with a comment.
                    // It fills the screen, is shown centred when showComment is tapped, and is
                    // closed by its ok button.
                    final View showCommentView = mInflater.inflate(R.layout.popup_show_comment, null);
                    final SimplePopupWindow popupShowComment = new SimplePopupWindow(showCommentView,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    TextView commentView = (TextView) showCommentView.findViewById(R.id.comment);
                    commentView.setText(statusComment);
                    Button ok = (Button) showCommentView.findViewById(R.id.ok);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupShowComment.dismiss();
                        }
                    });
                    showComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupShowComment.showAtLocation(v, Gravity.CENTER, 0, 0);
                        }
                    });
                    // The entry's label depends on the status, and the blue color set below marks
                    // it as tappable.
                    if (recommend.getStatus() == Recommend.Status.SUCCESS) {
                        showComment.setText(R.string.show_success_comment_on_recommend);
                    } else {
                        showComment.setText(R.string.show_reject_comment_on_recommend);
                    }
                    showComment.setTextColor(mContext.getResources().getColor(R.color.blue));
                }
            } else {
                showComment.setVisibility(View.GONE);
            }

            ViewGroup noCV = (ViewGroup) subView.findViewById(R.id.noCV);
            TextView uploadCV = (TextView) subView.findViewById(R.id.uploadCV);
            ViewGroup downloadCV = (ViewGroup) subView.findViewById(R.id.downloadCV);

            Resume resume = candidate.getResume();
            // A resume counts as present only if it exists and has a resource id; otherwise the
            // upload entry is shown instead.
            if (resume != null && resume.getResourceId() != null) {
                noCV.setVisibility(View.GONE);
                downloadCV.setVisibility(View.VISIBLE);
                downloadCV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is given the recommend, the folder name from
                        // folder_my_recommends, and the candidate's name.
                        DownloadDialog dialog = new DownloadDialog(mContext, R.style.CustomDialogStyle);
                        dialog.getInstance(recommend, mContext.getResources().getString(R.string.folder_my_recommends), candidate.getName()).show();
                    }
                });
                ImageView cvTypeImageView = (ImageView) subView.findViewById(R.id.cv_type);
                // The icon is chosen from the resume's MIME type through
                // FileUtil.MimeType.getFromName.
                int cvTypeId = FileUtil.MimeType.getFromName(resume.getMimeType()).getDrawableId();
                Drawable cvTypeImage = mContext.getResources().getDrawable(cvTypeId);
                cvTypeImageView.setImageDrawable(cvTypeImage);

                TextView cvNameTextView = (TextView) subView.findViewById(R.id.cv_name);
                String cvName = mContext.getResources().getString(R.string.fmt_cv_name_of_candidate, candidate.getName());
                cvNameTextView.setText(cvName);

                TextView cvSizeTextView = (TextView) subView.findViewById(R.id.cv_size);
                // The byte size is shown in readable form by StringUtil.humanReadableByte.
                cvSizeTextView.setText(StringUtil.humanReadableByte(resume.getSize()));
            } else {
                downloadCV.setVisibility(View.GONE);
                noCV.setVisibility(View.VISIBLE);
                uploadCV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A deleted candidate cannot be edited, so a long toast is shown instead
                        // of opening EditFriendActivity.
                        if (candidate.isDeleted()) {
                            Toast.makeText(mContext, R.string.reject_deleted_friend_cv_uploading, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(mContext, EditFriendActivity.class);
                            // The candidate is passed as the extra and the activity is started for
                            // a result with request code 0; mContext must be an Activity here or
                            // the cast throws.
                            intent.putExtra(Intent.EXTRA_INTENT, candidate);
                            ((Activity) mContext).startActivityForResult(intent, 0);
                        }
                    }
                });
            }

            // An empty avatar URL shows the photo_round placeholder instead of loading an image.
            if (!TextUtils.isEmpty(candidate.getAvatar())) {
                ImageLoader.getInstance().displayImage(candidate.getAvatar(), candidateAvatar, options);
            } else {
                candidateAvatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.photo_round));
            }

            recommendDate.setText(DateUtil.formatCreatedDate(recommend.getCreatedAt()));
            // The comment goes into the content TextView held by ExpandTextView rather than into
            // the ExpandTextView itself.
            recommendComment.getContentTextView().setText(recommend.getComment());

            // the last candidate has no connecting line below it
            if (i == recommendList.size() - 1) {
                View line = subView.findViewById(R.id.vertical_line2);
                line.setVisibility(View.GONE);
            }

            candidateListView.addView(subView);
        }

        return convertView;
    }
}
