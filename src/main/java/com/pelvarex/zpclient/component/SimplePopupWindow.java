package com.pelvarex.zpclient.component;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.pelvarex.zpclient.R;

/**
 * Focusable pop-up with a translucent background that is dismissed by a touch outside it.
 */
public class SimplePopupWindow extends PopupWindow {
	
	public SimplePopupWindow(View contentView) {
		// A size of 0 by 0 means the size must be set before the window is shown.
		this(contentView, 0, 0);
	}
	
	public SimplePopupWindow(int width, int height) {
		this(null, width, height);
	}

	public SimplePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
        setOutsideTouchable(true);
        // Without a content view there is no context to read the colour from, so the background is
        // left to the caller.
        if (contentView != null) {
            setBackgroundDrawable(new ColorDrawable(contentView.getContext().getResources().getColor(R.color.translucentBlack)));
        }
        setAnimationStyle(android.R.style.Animation_Dialog);
        setTouchable(true);
	}

}
