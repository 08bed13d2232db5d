/*
 * Two-level picker whose first list holds industries and whose second list holds functions, built
 * from one lazily inflated layout and loaded under the INDUSTRY category.
 */
package com.pelvarex.zpclient.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.pelvarex.zpclient.R;

public class CascadingIndustryView extends CascadingView {

	private View mView;

	public CascadingIndustryView(Context context) {
		super(context);
	}

	public CascadingIndustryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * First called from the base-class constructor. It works because the inflater is already set
	 * by then and mView has no initializer that would clear it afterwards. With attachToRoot true,
	 * inflate returns this view.
	 */
	public View getView() {
		if (mView == null) {
			mView = mInflater.inflate(R.layout.view_industry, this, true);
		}
		return mView;
	}

	@Override
	protected CATEGORY category() {
		return CATEGORY.INDUSTRY;
	}

	@Override
	protected ListView getFirstListView() {
		return (ListView) getView().findViewById(R.id.industryList);
	}

	@Override
	protected ListView getSecondListView() {
		return (ListView) getView().findViewById(R.id.functionList);
	}

}
