/*
 * Popup window whose cascading content is a CascadingIndustryView, giving an
 * industry-then-function picker.
 */
package com.pelvarex.zpclient.component;

import android.content.Context;

public class CascadingIndustryPopWindow extends CascadingPopWindow {

	public CascadingIndustryPopWindow(Context context) {
		super(context);
	}

	@Override
	protected CascadingView buildCascadingView(Context context) {
		return new CascadingIndustryView(context);
	}

}
