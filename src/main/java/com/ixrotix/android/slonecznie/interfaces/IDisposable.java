/*
 * Single destroy method for objects that can be torn down explicitly.
 */
package com.ixrotix.android.slonecznie.interfaces;

public interface IDisposable {
	public void destroy();
}
