/*
 * Runs a subclass's doInBackground on one shared worker thread, then posts the result to the main
 * looper, where onPostExecute runs. onPreExecute runs synchronously on whichever thread calls
 * execute, so execute belongs on the main thread. Tasks from anywhere in the process queue behind
 * each other.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A task whose doInBackground runs off the main thread. Tasks run one at a time, in the order
 * they were executed; onPreExecute and onPostExecute run on the main thread.
 */
public abstract class BackgroundTask {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * One thread for every task in the process, so a task that blocks in doInBackground holds back
	 * every task queued after it.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * volatile makes a write from the main thread visible to reads on any other thread.
	 */
	public volatile Status status = Status.PENDING;

	protected abstract Object doInBackground();

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}

	public final void execute() {
		// status becomes RUNNING before onPreExecute, and FINISHED only after onPostExecute has
		// returned on the main thread.
		status = Status.RUNNING;
		onPreExecute();
		// The handler is bound to the main looper, so the result is posted there whichever thread
		// finishes doInBackground.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
						status = Status.FINISHED;
					}
				});
			}
		});
	}
}
