/*
 * City picker view that keeps the parent's province and city lists and gives its loading task the
 * LOCATION_RESIDENT category.
 */
package com.pelvarex.zpclient.component;

import android.content.Context;
import android.util.AttributeSet;

public class CascadingCityForResidentView extends CascadingCityView {

	public CascadingCityForResidentView(Context context) {
		super(context);
	}

	public CascadingCityForResidentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CATEGORY category() {
		return CATEGORY.LOCATION_RESIDENT;
	}

}
