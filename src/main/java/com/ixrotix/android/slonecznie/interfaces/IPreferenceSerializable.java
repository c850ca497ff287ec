/*
 * Objects that load and save their settings through a supplied Context.
 */
package com.ixrotix.android.slonecznie.interfaces;

import android.content.Context;

public interface IPreferenceSerializable {
	public void readSettings(Context context);

	public void writeSettings(Context context);
}
