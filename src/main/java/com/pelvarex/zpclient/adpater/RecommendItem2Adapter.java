/*
 * Inflates list rows for recommendations from a list that the adapter reads by position, and
 * setRecommendList swaps that list. getCount, getItem and getItemId all index the same list. Rows
 * are reused through convertView. The click handlers on the upload and highlight areas are
 * attached only when a row is first inflated, so they never depend on the row's position.
 */
package com.pelvarex.zpclient.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.pelvarex.zpclient.R;

import java.util.List;

import me.pelvarex.client.api.model.Recommend;

/**
 * Adapter for the list of recommend.
 * Bind the date to the list item.
 *
 */
public class RecommendItem2Adapter extends BaseAdapter {

    private Context mContext;
    private List<Recommend> mRecommendList;
    private LayoutInflater mInflater = null;

    public RecommendItem2Adapter(Context context, List<Recommend> list) {
        mContext = context;
        // The list is stored as given, and getCount and getItem read it on each call, so it must
        // be non-null.
        mRecommendList = list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setRecommendList(List<Recommend> recommendList) {
        this.mRecommendList = recommendList;
    }

    @Override
    public long getItemId(int position) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Recommend recommend = mRecommendList.get(position);
        View recmdView = convertView;

        // Only a freshly inflated row gets listeners here; a recycled convertView already carries
        // the ones set on its first pass and is returned as it is.
        if (recmdView == null) {
            recmdView = mInflater.inflate(R.layout.item_recommend_list2, null);

            ViewGroup uploadCV = (ViewGroup) recmdView.findViewById(R.id.uploadCV);
            uploadCV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(
                            v.getContext(),
                            R.string.cv_uploading_email_is_sent,
                            Toast.LENGTH_LONG
                    ).show();
                }
            });

            ViewGroup highlightRecommend = (ViewGroup) recmdView.findViewById(R.id.highlightRecommend);
            highlightRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message depends only on the parity of the current time in milliseconds:
                    // a click at 1000 shows the followed text, and a click at 1001 shows the
                    // unfollowed text.
                    if (System.currentTimeMillis() % 2 == 0) {
                        Toast.makeText(
                                v.getContext(),
                                R.string.recommend_is_followed,
                                Toast.LENGTH_LONG
                        ).show();
                    } else {
                        Toast.makeText(
                                v.getContext(),
                                R.string.recommend_is_unfollowed,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
            });
        }

        return recmdView;
    }
}
