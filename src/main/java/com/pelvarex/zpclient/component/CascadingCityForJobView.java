/*
 * City picker view that keeps the parent's province and city lists and gives its loading task the
 * LOCATION_JOB category.
 */
package com.pelvarex.zpclient.component;

import android.content.Context;
import android.util.AttributeSet;

public class CascadingCityForJobView extends CascadingCityView {

	public CascadingCityForJobView(Context context) {
		super(context);
	}

	public CascadingCityForJobView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CATEGORY category() {
		return CATEGORY.LOCATION_JOB;
	}

}
