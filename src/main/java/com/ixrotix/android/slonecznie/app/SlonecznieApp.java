/*
 * Application subclass that owns the one Service and one Model shared by the app, handing them out
 * through IApplication. Both are created in the constructor, and the Model is given the
 * application itself. model.init() runs only in onCreate, after super.onCreate. The constructor
 * runs before Android attaches a base context to the Application, so work that needs the context
 * belongs in init. The other lifecycle overrides only log when DebugStatus.DEBUG is set, then
 * defer to the superclass.
 */
package com.ixrotix.android.slonecznie.app;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.model.Model;
import com.ixrotix.android.slonecznie.service.IService;
import com.ixrotix.android.slonecznie.service.Service;

public class SlonecznieApp extends Application implements IApplication {
	private final static String CLASS_NAME = "SlonecznieApp";

	/* Models */
	private IModel model;

	/* Services */
	private IService service;

	public SlonecznieApp() {
		if (DebugStatus.DEBUG)
			Log.i(CLASS_NAME, "#constructor SlonecznieApp() called");
		service = new Service();
		// At this point the application has no base context yet, so the Model should only keep the
		// reference here.
		model = new Model(this);
	}

	public IModel getModel() {
		return model;
	}

	public IService getService() {
		return service;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (DebugStatus.DEBUG)
			Log.i(CLASS_NAME, "#onConfigurationChanged() called");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		if (DebugStatus.DEBUG)
			Log.i(CLASS_NAME, "#onCreate() called");
		super.onCreate();

		// Called after super.onCreate, when the application context is usable.
		model.init();
	}

	@Override
	public void onLowMemory() {
		if (DebugStatus.DEBUG)
			Log.i(CLASS_NAME, "#onLowMemory() called");
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		if (DebugStatus.DEBUG)
			Log.i(CLASS_NAME, "#onTerminate() called");
		super.onTerminate();
	}
}
