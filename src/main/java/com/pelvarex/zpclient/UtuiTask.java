/*
 * Wraps a private AsyncTask and forwards its lifecycle callbacks to overridable methods, adding a
 * progress dialog, a bound diagnostic context and error routing. doInBackground runs with
 * ContextHolder bound to getContext() and unbinds it afterwards. An exception is stored and then,
 * on the main thread, sent to onError in place of onPostExecute. Status, cancel and execute go
 * straight to the wrapped task, so each instance can run once.
 */
package com.pelvarex.zpclient;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.umeng.analytics.MobclickAgent;
import com.pelvarex.zpclient.exception.ExceptionHandler;

import me.pelvarex.diagnostic.context.ContextHolder;

public abstract class UtuiTask<Params, Progress, Result> {
    
    private Exception exception = null;
	/**
	 * Built in a field initializer, so getContext() runs during construction and must already
	 * return a context then; nothing in this class shows the dialog.
	 */
	protected ACProgressFlower dialog = new ACProgressFlower.Builder(getContext())
			.direction(ACProgressConstant.DIRECT_CLOCKWISE)
			.themeColor(Color.WHITE)
			.text(getContext().getResources().getString(R.string.in_submitting))
			.fadeColor(Color.DKGRAY).build();

	private AsyncTask task = new AsyncTask<Params, Progress, Result>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UtuiTask.this.onPreExecute();
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
            // A stored exception takes precedence over the null result that doInBackground
            // returned.
            if (exception != null) {
                onError(exception);
            } else {
                UtuiTask.this.onPostExecute(result);
            }
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			UtuiTask.this.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Progress... values) {
			super.onProgressUpdate(values);
			UtuiTask.this.onProgressUpdate(values);
		}

		@Override
		protected Result doInBackground(Params... params) {
            try {
                ContextHolder.bindContext(getContext());
                return UtuiTask.this.doInBackground(params);
            } catch (Exception e) {
                exception = e;
            } finally {
                // Unbinding in finally clears the context after both success and failure.
                ContextHolder.unbindContext();
            }
            return null;
		}
	};

    /**
     * Default handling passes the exception to ExceptionHandler and reports it to analytics;
     * overriding replaces both.
     */
    protected void onError(Exception exception) {
        ExceptionHandler.handle(getContext(), exception);
        MobclickAgent.reportError(getContext(), exception);
    }

	protected void onPreExecute() {

	}

	protected void onPostExecute(Result result) {

	}

    protected abstract Context getContext();

	protected abstract Result doInBackground(Params... params);

	public void execute(Params... params) {
		// AsyncTask allows one execute per instance; a second call throws IllegalStateException.
		task.execute(params);
	}

	protected void onProgressUpdate(Progress... values) {

	}

	/**
	 * When the task is cancelled, AsyncTask calls this instead of onPostExecute, so onError is not
	 * reached either.
	 */
	protected void onCancelled() {

	}

	public AsyncTask.Status getStatus() {
		return task.getStatus();
	}

	public void cancel(boolean mayInterruptIfRunning) {
		task.cancel(mayInterruptIfRunning);
	}

	public boolean isCancelled() {
		return task.isCancelled();
	}
}
