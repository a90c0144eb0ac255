/* Stand-in for the Aviary SDK's AviaryAsyncTask (not served by any registry here): only the members the app calls. */
package com.aviary.android.feather.common.utils.os;

import android.os.AsyncTask;

/**
 * An AsyncTask whose steps are named PreExecute and PostExecute: PreExecute runs on the main thread
 * before doInBackground, PostExecute on the main thread with its result.
 */
public abstract class AviaryAsyncTask<Params, Progress, Result> {

	private final AsyncTask<Params, Progress, Result> mTask = new AsyncTask<Params, Progress, Result>() {
		@Override
		protected void onPreExecute() {
			PreExecute();
		}

		@Override
		protected Result doInBackground(Params... params) {
			return AviaryAsyncTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Result result) {
			PostExecute(result);
		}
	};

	protected abstract void PreExecute();

	protected abstract Result doInBackground(Params... params);

	protected abstract void PostExecute(Result result);

	@SafeVarargs
	public final void execute(Params... params) {
		mTask.execute(params);
	}
}
