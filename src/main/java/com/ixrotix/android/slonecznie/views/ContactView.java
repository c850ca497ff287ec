/*
 * Shows the contact layout with a back button whose click listener is attached in onResume and
 * removed in onPause, so clicks are handled only while the screen is in the foreground.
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

public class ContactView extends Activity implements View.OnClickListener
{
	@Override
	public void onBackPressed()
	{
		IApplication _app = (IApplication)getApplication();
		IModel _model = _app.getModel();
		// Back goes to Main when the model needs its settings reloaded; otherwise it behaves as
		// the default back.
		if(_model.needReloadSettings())
		{
			Intent intent = new Intent(this, Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    startActivity(intent);
		    finish();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setContentView(R.layout.contact);
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.go_back_btn:
				onBackPressed();
			break;
		}
	}
	
	@Override
    protected void onPause()
	{
		Button _home = (Button)findViewById(R.id.go_back_btn);
		_home.setOnClickListener(null);
		
		super.onPause();
    }
	
	@Override
    protected void onResume()
	{
		super.onResume();
		
		Button _home = (Button)findViewById(R.id.go_back_btn);
		_home.setOnClickListener(this);
    }
}
