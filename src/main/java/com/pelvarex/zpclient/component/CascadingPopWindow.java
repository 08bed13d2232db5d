/*
 * Full-screen, focusable popup that hosts a cascading picker view and starts that view's loading
 * task as soon as it is built. Subclasses choose the view in buildCascadingView. A selection made
 * in the task's lists is passed to the listener set through setMenuViewOnSelectListener, and then
 * the popup closes itself.
 */
package com.pelvarex.zpclient.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.pelvarex.zpclient.R;
import com.pelvarex.zpclient.listener.CascadingMenuViewOnSelectListener;
import com.pelvarex.zpclient.model.SimpleItem;
import com.pelvarex.zpclient.task.CascadingLoadTask;

public abstract class CascadingPopWindow extends PopupWindow {

	protected CascadingView mCascadingView;
	protected CascadingMenuViewOnSelectListener menuViewOnSelectListener;

	/**
	 * Building the view inside the constructor means buildCascadingView runs before subclass
	 * fields are initialised. The shown subclasses use only the context they are given.
	 */
	public CascadingPopWindow(Context context) {
		super(context);
		mCascadingView = buildCascadingView(context);
		init(context);
	}

	protected abstract CascadingView buildCascadingView(Context context);

	/**
	 * Must run after mCascadingView is set, because it both shows that view and starts its task.
	 */
	public void init(Context context) {
		setContentView(mCascadingView);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // With MATCH_PARENT in both directions, this translucent background covers the whole
        // screen behind the picker.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.translucentBlack)));
        setAnimationStyle(android.R.style.Animation_Dialog);
		// The task is started here, one time per popup. The selection listener is attached right
		// after execute, so it is not in place when loading begins.
		CascadingLoadTask task = mCascadingView.getCascadingLoadTask();
		task.execute("");
        task.setCascadingMenuViewOnSelectListener(new CascadingMenuViewOnSelectListener() {
            @Override
            public void getValue(SimpleItem parentMenuItem, SimpleItem menuItem) {
                // If no listener has been set, the selection is dropped and the popup stays open.
                if (menuViewOnSelectListener != null) {
                	menuViewOnSelectListener.getValue(parentMenuItem, menuItem);
					dismiss();
                }
            }
        });
	}

	public void setMenuViewOnSelectListener(
			CascadingMenuViewOnSelectListener menuViewOnSelectListener) {
		this.menuViewOnSelectListener = menuViewOnSelectListener;
	}

}
