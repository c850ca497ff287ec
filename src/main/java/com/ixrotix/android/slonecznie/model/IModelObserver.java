package com.ixrotix.android.slonecznie.model;

/**
 * Observer of the model: told the type of data that changed (a ModelDataType key or a
 * ServiceDataType name).
 */
public interface IModelObserver {
	public abstract void updateData(String dataType);
}
