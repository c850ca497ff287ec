/*
 * Receives the type key of service data that has just been stored.
 */
package com.ixrotix.android.slonecznie.service;

public interface IServiceObserver {
	public abstract void updateServiceData(String dataType);
}
