/*
 * Splash activity that loads the app's settings before the main screen opens. onCreate starts a
 * SettingsTask on the settings URL from the application's service and registers this activity as
 * its completion listener. A non-null Document is handed to the service as init data, then Main
 * replaces this activity. A null result shows a connection error dialog whose only button closes
 * the activity. Both onTaskComplete overloads lead to the same handling, and onDestroy asks any
 * pending task to cancel.
 */
package com.ixrotix.android.slonecznie.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.app.IApplication;
import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.interfaces.AsyncTaskCompleteListener;
import com.ixrotix.android.slonecznie.tasks.SettingsTask;

import org.w3c.dom.Document;

public class SplashScreen extends Activity implements
		AsyncTaskCompleteListener<Document> {
	
    private static final String CLASS_NAME = "(Slonecznie)SplashScreen";
    private static final int CONNECTION_ERROR_DLG = 0;
    /**
     * Kept so onDestroy can cancel the fetch; it is set to null once cancelled.
     */
    private SettingsTask m_oTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.splashscreen);
        
        if (DebugStatus.DEBUG) Log.i( CLASS_NAME, "onCreate()" );
        
        IApplication app = (IApplication) getApplication();

        
        m_oTask = new SettingsTask( this );
        // Starts the fetch; the outcome comes back through one of the onTaskComplete methods.
        m_oTask.execute( app.getService().getSettingsURL() );
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	
    }
    
    @Override
    protected void onDestroy() {
    	if (DebugStatus.DEBUG) Log.i( CLASS_NAME, "onDestroy()" );
    	
    	if ( m_oTask != null ) {
    		m_oTask.cancel( true );
    		m_oTask = null;
    	}
    	
    	super.onDestroy();
    }

	public void onTaskComplete(Document result) {
		// A null Document is treated as a failed load, whatever the cause.
		if ( result != null ) {
			IApplication app = (IApplication) getApplication();
			app.getService().setInitData( result );
			startMainActivity();
		} else {
			// Managed dialog: onCreateDialog builds it on first use, and onPrepareDialog runs
			// before each showing.
			showDialog( CONNECTION_ERROR_DLG );
		}
	}
    
    @Override
    protected Dialog onCreateDialog( int id ) {
    	Dialog dialog = null;
    	AlertDialog.Builder alertDlg = null;
    	View alertView = null;
    	switch (id) {
    	case CONNECTION_ERROR_DLG:
    		// Inflated without a parent because the AlertDialog attaches the view itself through
    		// setView.
    		alertView = LayoutInflater.from( this ).inflate( R.layout.connection_error_layout, null );
    		alertDlg = new AlertDialog.Builder( this );
    		alertDlg
	    		.setTitle( R.string.connection_error_dlg_title )
	    		.setView(alertView)
	    		.setIcon( android.R.drawable.ic_dialog_alert )
	    		.setPositiveButton( R.string.connection_error_dlg_btn_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Closes the splash screen; no other screen has been started at this
						// point.
						finish();
					}
				} );
    		dialog = alertDlg.create();
    		break;
    	default:
			break;
    	}
    	// Any id other than CONNECTION_ERROR_DLG returns null.
    	return dialog;
    }
    
    @Override
    protected void onPrepareDialog( int id, Dialog dialog ) {
    	switch (id) {
    	case CONNECTION_ERROR_DLG:
    		AlertDialog alertDlg = (AlertDialog) dialog;
    		// The message is set here rather than at creation, and the lookup can return null if
    		// the inflated layout lacks that id, hence the check.
    		TextView tv = (TextView) alertDlg.findViewById( R.id.tv_dlgMessage );
    		if ( tv != null ) {
    			tv.setText( R.string.connection_error_msg );
    		}
    		break;
		default:
			break;
    	}
    }
    
    // ##########################
    // # RELATED TO INTERFACES
    // ##########################
    // ############
    // # AsyncTaskCompleteListener<Document>
    // ############
    public void onTaskComplete( Document result, String type ) {
    	// The type argument is ignored, so both callback forms behave the same.
    	onTaskComplete( result );
    }
    
    // ##########################
    // # OTHER FUNCTIONS
    // ##########################
    private void startMainActivity() {
    	Intent intent = new Intent();
		intent.setClass( this, Main.class );
		
		startActivity(intent);
	    // Finishing removes the splash from the back stack, so Back from Main does not return
	    // here.
	    finish();
	}
}
