package com.ixrotix.android.slonecznie.interfaces;

/**
 * Adds progress reports to completion callbacks: either a count against a maximum or a typed
 * value, each optionally with a message.
 */
public interface AsyncTaskProgressListener<T> extends
		AsyncTaskCompleteListener<T> {

	public void onTaskProgress(int progress, int max, String message);

	public void onTaskProgress(int progress, int max);

	public void onTaskProgress(T progress, String message);

	public void onTaskProgress(T progress);

}
