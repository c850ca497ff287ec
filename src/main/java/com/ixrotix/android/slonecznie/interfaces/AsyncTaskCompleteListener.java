/*
 * Callback for a background task's result, with or without an accompanying message.
 */
package com.ixrotix.android.slonecznie.interfaces;

public interface AsyncTaskCompleteListener<T> {

	public void onTaskComplete(T result, String message);

	public void onTaskComplete(T result);

}
