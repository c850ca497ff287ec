/*
 * Base list screen that subclasses extend through hooks that onCreate calls in order:
 * setupContentView, then runInOnCreate, which calls updateViewFromModel. If the model needs its
 * settings reloaded, onCreate goes to Main and finishes without building any view. It also handles
 * the back and home buttons and saves the model's settings on destroy.
 */
package com.ixrotix.android.slonecznie.views;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.app.IApplication;
import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.interfaces.IPreferenceSerializable;
import com.ixrotix.android.slonecznie.model.IModel;

public class BaseListView extends ListActivity implements View.OnClickListener {
	
	private static final String CLASS_NAME = "(Slonecznie)BaseListView";
	
	protected Button m_oBack;
	protected Button m_oHome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IApplication app = (IApplication)this.getApplication();
		IModel model = app.getModel();
		// On this path no hook runs, so a subclass's runInOnCreate is skipped while the activity
		// redirects.
		if (model.needReloadSettings()) {
			Intent i = new Intent(this, Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			this.finish();
		} else {
			setupContentView();
			runInOnCreate();
		}		
	}


	protected void setupContentView() {
		this.setContentView(R.layout.list_view);
	}


	/**
	 * Overrides must call super, since this wires both buttons and triggers updateViewFromModel.
	 */
	protected void runInOnCreate() {
		this.m_oBack = (Button)this.findViewById(R.id.list_view_back_btn);
		this.m_oHome = (Button)this.findViewById(R.id.list_view_home_btn);
		m_oBack.setOnClickListener(this);
		m_oHome.setOnClickListener(this);
		updateViewFromModel();
	}


	protected void updateViewFromModel() {

	}


	@Override
	protected void onDestroy() {
		if (DebugStatus.DEBUG) {
			Log.i(CLASS_NAME, "onDestroy()");
		}
		IApplication app = (IApplication)this.getApplication();
		IModel model = app.getModel();
		// The cast requires the model to implement IPreferenceSerializable. Settings are written
		// whenever any list screen is destroyed.
		IPreferenceSerializable modelPref = (IPreferenceSerializable)model;
		if (modelPref != null) {
			modelPref.writeSettings(getApplicationContext());
		}
		super.onDestroy();
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	
	/**
	 * This method manages the logic between two buttons:
	 * R.id.list_view_back_btn: returns the user to the previous view
	 * R.id.list_view_home_btn: return the user to the home view
	 */
	@Override
	public void onClick(View v) {
		if (DebugStatus.DEBUG) {
			Log.i(CLASS_NAME, "CLICK ON: " + v);
		}
		switch (v.getId()) {
		case R.id.list_view_back_btn:
			// Back goes through onBackPressed so a subclass override also governs the button.
			this.onBackPressed();
			break;
		case R.id.list_view_home_btn:
			// Home hands RESULT_OK and the launching intent back to the caller, then finishes.
			Intent i = this.getIntent();
			this.setResult(RESULT_OK, i);
			this.finish();
			break;
		default: 
			break;
		}		
	}

	
}
