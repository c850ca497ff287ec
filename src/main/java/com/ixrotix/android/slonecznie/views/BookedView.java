package com.ixrotix.android.slonecznie.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.app.SlonecznieApp;
import com.ixrotix.android.slonecznie.interfaces.IPreferenceSerializable;
import com.ixrotix.android.slonecznie.model.IModel;

/**
 * Class responsible for displaying order message. 
 * There's no functional logic here, just information
 * message displayed to the user. Only button is Home button.
 *
 */
public class BookedView extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booked_view);
		Button home = (Button)this.findViewById(R.id.booked_home_btn);
		home.setOnClickListener(this);     // listen for the Home button
		SlonecznieApp app = (SlonecznieApp)getApplication();
		IModel model = app.getModel();     // get access to shared model
		// Clearing the model and saving settings makes a completed booking start from a fresh
		// state.
		model.reset();                     // reset all data in model
		IPreferenceSerializable modelPref = (IPreferenceSerializable)model;
		if (modelPref != null) {
			modelPref.writeSettings(getApplicationContext());
		}
	}

	@Override 
	public void onBackPressed() {
		// Back behaves exactly like Home, so the user cannot return into the finished booking
		// flow.
		this.goHome();                     // propagate all back key events to home button
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.booked_home_btn) {
			this.goHome();
		}
	}

	protected void goHome() {
		Intent intent = new Intent(this, Main.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing Main and drops the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		this.finish();
	}
	
}
