/*
 * Runs doInBackground on a ThreadPoolUtils thread and then posts onPostExecute back through a
 * Handler. The Handler is created with the task, so it is bound to the Looper of the constructing
 * thread. execute stores the params, runs onPreExecute on the caller's thread, and then submits
 * the task.
 */
package net.cybelia.star.util;

import android.os.Handler;

public abstract class AbstractAsyncTask<T, V> implements Runnable {

	/**
	 * Created at construction time, so the task must be built on a thread that has a Looper,
	 * usually the main thread.
	 */
	private Handler  mHandler = new Handler();

	private T[]      mParams;

	private void onInBackground(T... t) {

		final V result = doInBackground(t);

		mHandler.post(new Runnable() {

			@Override
			public void run() {

				onPostExecute(result);
			}
		});
	}

	protected abstract V doInBackground(T... t);

	public AbstractAsyncTask<T, V> execute(T... t) {

		// The params are stored in a field because run() takes no arguments, and the pool thread
		// reads them from here.
		mParams = t;

	    onPreExecute();

		ThreadPoolUtils.execute(this);

		return this;
	}

	@Override
	public void run() {

		onInBackground(mParams);
	}

	protected void onPreExecute() {}

	protected void onPostExecute(V v) {}
}
