/*
 * Lists people with an optional single-choice radio button, used to pick one person.
 * mSelectedPosition holds the chosen row, and -1 means none is chosen yet. People whose id is in
 * mRecommendedList show a tip instead of a radio button. setCanSelect(false) hides every radio
 * button. While selection is on, setRecommendedList must have supplied a list before rows are
 * bound, because getView calls contains on it. Tapping a radio button stores that row's position
 * and redraws every row, so only one button stays checked.
 */
package com.pelvarex.zpclient.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvarex.zpclient.R;
import com.pelvarex.zpclient.util.ImageUtil;

import java.util.List;

import me.pelvarex.client.api.model.People;

public class PeopleAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<People> mPeopleList;
    private List<String> mRecommendedList;
    private DisplayImageOptions options;
    /**
     * -1 means nothing is selected; getView then lets the first selectable row it binds claim the
     * selection.
     */
    private int mSelectedPosition = -1;

    private OnItemSelectListener mOnItemSelectListener;
    /**
     * Defaults to true, so radio buttons are shown unless setCanSelect(false) is called.
     */
    private boolean canSelect = true;

    public PeopleAdapter(Context context, List<People> peopleList) {
        this.mContext = context;
        this.mPeopleList = peopleList;
        this.options = ImageUtil.getCircleDisplayOptions();
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setRecommendedList(List<String> recommendIdList) {
        this.mRecommendedList = recommendIdList;
    }

    public void setPeopleList(List<People> peopleList) {
        this.mPeopleList = peopleList;
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mPeopleList == null ? 0 : mPeopleList.size();
    }

    @Override
    public People getItem(int position) {
        return mPeopleList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.select_friend_list_item, parent, false);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView contact = (TextView) convertView.findViewById(R.id.phone);
        TextView email = (TextView) convertView.findViewById(R.id.email);
        TextView city = (TextView) convertView.findViewById(R.id.city);
        TextView recommendTotal = (TextView) convertView.findViewById(R.id.recmd_total);
        TextView recommendSuccess = (TextView) convertView.findViewById(R.id.recmd_success);
        ImageView resumeNo = (ImageView) convertView.findViewById(R.id.resume_no);
        RadioButton radio = (RadioButton) convertView.findViewById(R.id.radio);
        TextView recommendTipTextView = (TextView) convertView.findViewById(R.id.recommended_tip);

        People people = mPeopleList.get(position);

        // The no-resume marker is hidden only when a resume exists and has a resource id.
        if (people.getResume() != null && people.getResume().getResourceId() != null) {
            resumeNo.setVisibility(View.GONE);
        } else {
            resumeNo.setVisibility(View.VISIBLE);
        }

        if (canSelect) {
            radio.setVisibility(View.VISIBLE);
            // The person's id is matched against the recommended id strings; a match hides the
            // radio button and clears its tag so that no position is carried.
            if (mRecommendedList.contains(people.getId())) {
                radio.setEnabled(false);
                radio.setTag(null);
                radio.setVisibility(View.GONE);
                recommendTipTextView.setVisibility(View.VISIBLE);
            } else {
                recommendTipTextView.setVisibility(View.GONE);
                radio.setEnabled(true);
                // the first selectable person is selected by default
                if (mSelectedPosition < 0) {
                    mSelectedPosition = position;
                }
                // The tag carries this row's position to the click listener, since a recycled
                // radio button can move between positions.
                radio.setTag(position);
                radio.setChecked(position == mSelectedPosition);
                radio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping row 5 while row 2 is selected sets mSelectedPosition to 5.
                        // notifyDataSetChanged then rebinds the rows, so row 2 is unchecked and
                        // row 5 is checked.
                        mSelectedPosition = (Integer) v.getTag();
                        notifyDataSetChanged();
                    }
                });

            }
        } else {
            radio.setVisibility(View.GONE);
        }

        name.setText(people.getName());
        contact.setText(people.getContact());
        email.setText(people.getEmail());

        // The counts are turned into Strings, because setText(int) would treat them as resource
        // ids.
        recommendTotal.setText(people.getRecmdCount() + "");
        recommendSuccess.setText(people.getRecmdSuccessCount() + "");
        city.setText(people.getCity());

        // When there is no avatar URL, the pending load for this recycled view is cancelled first,
        // so a late image cannot replace the placeholder.
        if(!TextUtils.isEmpty(people.getAvatar()))
        {
            ImageLoader.getInstance().displayImage(people.getAvatar(), avatar, options);
        }
        else
        {
            ImageLoader.getInstance().cancelDisplayTask(avatar);
            avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.photo_round));
        }
        return convertView;
    }

    /**
     * Stores the given listener in mOnItemSelectListener.
     */
    public void setOnItemClickListener(OnItemSelectListener OnItemSelectListener){
        this.mOnItemSelectListener = OnItemSelectListener;
    }


    /**
     * Callback that takes the selected row's view and its position.
     */
    public static interface OnItemSelectListener{
        public abstract void onItemSelect(View v, int position);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Setting the position redraws every row. Passing -1 clears the selection, so the first
     * selectable row bound afterwards claims it again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
