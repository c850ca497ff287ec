/*
 * Shows the about screen and sends its go-back button through the back-key handling. On back, if
 * the shared model reports that settings need reloading, it starts Main with clear-top and
 * single-top flags and finishes itself instead of the normal pop. The button listener is set in
 * onResume and cleared in onPause.
 */
package com.ixrotix.android.slonecznie.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.app.IApplication;
import com.ixrotix.android.slonecznie.model.IModel;

/**
 * This activity is responsible for displaying the about screen.
 *
 */
public class AboutView extends Activity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.go_back_btn) {
			// The button goes through onBackPressed so the settings-reload check applies to it
			// too.
			this.onBackPressed();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		IApplication app = (IApplication)this.getApplication();
		IModel model = app.getModel();

		if (model.needReloadSettings()) {
			Intent i = new Intent(this, Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			this.finish();
		} else {
			super.onBackPressed();
		}
	}

	
	@Override
	protected void onPause() {
		Button b = (Button)findViewById(R.id.go_back_btn);
		b.setOnClickListener(null);
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		Button b = (Button)findViewById(R.id.go_back_btn);
		b.setOnClickListener(this);
	}

	
}
