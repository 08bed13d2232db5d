/*
 * Popup window whose cascading content is a CascadingCityForResidentView, giving a city picker for
 * places of residence.
 */
package com.pelvarex.zpclient.component;

import android.content.Context;

public class CascadingCityForResidentPopWindow extends CascadingPopWindow {

	public CascadingCityForResidentPopWindow(Context context) {
		super(context);
	}

	@Override
	protected CascadingView buildCascadingView(Context context) {
		return new CascadingCityForResidentView(context);
	}

}
