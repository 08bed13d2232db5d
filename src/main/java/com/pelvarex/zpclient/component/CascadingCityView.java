/*
 * Two-level city picker that inflates one layout holding a province list and a city list.
 * Subclasses only choose the category passed to the loading task.
 */
package com.pelvarex.zpclient.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.pelvarex.zpclient.R;

public abstract class CascadingCityView extends CascadingView {

	protected View mView;

	public CascadingCityView(Context context) {
		super(context);
	}

	public CascadingCityView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Runs first from the base-class constructor through the list getters. With attachToRoot true,
	 * inflate returns this view itself. mView keeps that value only because it has no field
	 * initializer; adding one would reset it after super() and inflate the layout again.
	 */
	public View getView() {
		if (mView == null) {
			mView = mInflater.inflate(R.layout.view_city, this, true);
		}
		return mView;
	}

	@Override
	protected ListView getFirstListView() {
		return (ListView) getView().findViewById(R.id.provinceList);
	}

	@Override
	protected ListView getSecondListView() {
		return (ListView) getView().findViewById(R.id.cityList);
	}

}
