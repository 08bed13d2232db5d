/*
 * Popup window whose cascading content is a CascadingCityForJobView, giving a city picker for job
 * locations.
 */
package com.pelvarex.zpclient.component;

import android.content.Context;

public class CascadingCityForJobPopWindow extends CascadingPopWindow {

    public CascadingCityForJobPopWindow(Context context) {
        super(context);
    }

	@Override
	protected CascadingView buildCascadingView(Context context) {
		return new CascadingCityForJobView(context);
	}

}
