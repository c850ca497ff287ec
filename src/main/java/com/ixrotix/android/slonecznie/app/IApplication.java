/*
 * Lets code holding the Application reach the shared service and model.
 */
package com.ixrotix.android.slonecznie.app;

import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.service.IService;

public interface IApplication {
	IService getService();

	IModel getModel();
}
