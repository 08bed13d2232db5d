/*
 * Base layout for a two-level picker. During construction it creates the inflater and then a
 * CascadingLoadTask bound to the subclass's category and its two ListViews. The popup later reads
 * that task to start loading and to receive selections.
 */
package com.pelvarex.zpclient.component;

import android.app.Service;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvarex.zpclient.task.CascadingLoadTask;

public abstract class CascadingView extends LinearLayout {

	/**
	 * Tells CascadingLoadTask which data set the two lists show.
	 */
	public enum CATEGORY {
		LOCATION_JOB, LOCATION_RESIDENT, INDUSTRY
	}

	protected LayoutInflater mInflater;
	protected CascadingLoadTask mTask;

	public CascadingView(Context context) {
		super(context);
		init();
	}

	public CascadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Runs from both constructors, before any subclass field is initialised. The inflater has to
	 * be set before the task is built, because the shown subclasses inflate their layout inside
	 * getFirstListView and getSecondListView.
	 */
	private void init() {
		mInflater = (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		mTask = new CascadingLoadTask(getContext(), category(), getFirstListView(), getSecondListView());
	}

	public CascadingLoadTask getCascadingLoadTask() {
		return mTask;
	}

	protected abstract CATEGORY category();

	protected abstract ListView getFirstListView();

	protected abstract ListView getSecondListView();

}
