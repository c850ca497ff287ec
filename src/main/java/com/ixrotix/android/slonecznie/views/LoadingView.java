/*
 * Shows an animated loading screen while a service query of the type named in the intent runs,
 * then opens the screen for that type's results. In onCreate it asks the shared model whether the
 * query is still running. If so, it registers as a model observer and waits. If not, it forwards
 * at once. updateData is the observer callback: it reacts only to its own type or the error type,
 * unregisters, and routes the same way, with extra status checks for the booking form and booking
 * send. The observer is also removed in onDestroy and onBackPressed. The animation runs between
 * onStart and onStop.
 */
package com.ixrotix.android.slonecznie.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.app.SlonecznieApp;
import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.model.IModelObserver;
import com.ixrotix.android.slonecznie.service.IService;
import com.ixrotix.android.slonecznie.service.ServiceQueryType;
import com.ixrotix.android.slonecznie.utils.QueryUtils;
import com.ixrotix.android.slonecznie.vo.StatusVO;

import org.w3c.dom.Document;

public class LoadingView extends Activity implements IModelObserver
{
	private static final String CLASS_NAME = "(Slonecznie)LoadingView";

	public static final String KEY_SEARCH_TYPE = "com.ixrotix.android.slonecznie.views.loading_view.key_search_type";

	/**
	 * Query type string read from the intent in onCreate. updateData compares incoming
	 * notifications against it.
	 */
	private String m_sDataType;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		SlonecznieApp application = (SlonecznieApp) getApplication();
		IModel model = application.getModel();

		if ( model.needReloadSettings() )
		{
	        Intent intent = new Intent( this, Main.class );
	        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
	        startActivity( intent );
	        finish();
		}
		else
		{
			setContentView(R.layout.loading_view);

			Intent intent = getIntent();
			m_sDataType = intent.getStringExtra( KEY_SEARCH_TYPE );

			if ( DebugStatus.DEBUG )
				Log.i( CLASS_NAME, "m_sDataType=" + m_sDataType );

			if ( DebugStatus.DEBUG )
				Log.i( CLASS_NAME, "ServiceQueryType( m_sDataType )=" + ServiceQueryType.getId( m_sDataType ) );

			if ( DebugStatus.DEBUG )
				Log.w( CLASS_NAME, "isQueryRunning=" +
						model.isQueryRunning( m_sDataType ) );

			// Types whose id is not 2, 3, 5 or 6 fall through. The activity then keeps showing the
			// loading screen with no observer registered.
			switch ( ServiceQueryType.getId( m_sDataType ) )
			{
				// available dates
				case 2:
					// Still running: wait for updateData instead of opening the next screen now.
					if ( model.isQueryRunning( m_sDataType ) )
						model.registerObserver( this );
					else
					{
						intent = new Intent( this, AvailableDatesView.class );
						startActivity( intent );
						finish();
					}
					break;

				// search results
				case 3:
					if ( model.isQueryRunning( m_sDataType ) )
						model.registerObserver( this );
					else
					{
						intent = new Intent( this, SearchResultsView.class );
						startActivity( intent );
						finish();
					}
					break;

				// booking form data
				case 5:
					if ( model.isQueryRunning( m_sDataType ) )
						model.registerObserver( this );
					else
					{
						intent = new Intent( this, BookingFormView.class );
						startActivity( intent );
						finish();
					}
					break;

				// sending the booking
				case 6:
					if ( model.isQueryRunning( m_sDataType ) )
						model.registerObserver( this );
					else
					{
						// Only the exact status "OK" leads to BookedView. Any other value shows an
						// error toast and returns to the booking form. The activity finishes in
						// both cases.
						if ( model.getSendBookingInfoStatus().equals( "OK" ) )
						{
							intent = new Intent( this, BookedView.class );
							startActivity( intent );
						}
						else
						{
							Toast.makeText( getApplicationContext(), getResources().getString( R.string.connection_error_message_try_again_later ), Toast.LENGTH_LONG).show();
							intent = new Intent( this, BookingFormView.class );
							// CLEAR_TOP removes the activities above the existing BookingFormView,
							// so the user lands back on the form they submitted.
							intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
							intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
							startActivity( intent );
						}

						finish();
					}
					break;
			}
		}
	}

	/** Called when the activity is started */
	@Override
	protected void onStart()
	{
		super.onStart();
		startAnimation();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		stopAnimation();
	}

	private void stopAnimation()
	{
		final ImageView imgView = (ImageView) findViewById( R.id.loadingImg );
		// Assumes startAnimation already set the animated drawable as background. Otherwise this
		// cast fails.
		final AnimationDrawable frameAnimation = (AnimationDrawable) imgView.getBackground();

		if ( frameAnimation.isRunning() )
			frameAnimation.stop();
	}

	private void startAnimation()
	{
		// Get the ImageView and set it's visibility to VISIBLE
		final ImageView imgView = (ImageView) findViewById( R.id.loadingImg );
		imgView.setVisibility( View.VISIBLE );

		// Set the background to the ImageView as the animation. Then create
		// an AnimationDrawable for the background, then start the animation
		// by calling the post() method.
		imgView.setBackgroundResource( R.drawable.animated_loading );
		final AnimationDrawable frameAnimation = (AnimationDrawable) imgView.getBackground();
		// Starting is posted to the view's message queue, so it runs after the current lifecycle
		// callback returns, not during it.
		imgView.post( new Runnable() {
			public void run() {

				// Restarts only a stopped animation, from its first frame, so repeated onStart
				// calls do not restart one that is already playing.
				if ( frameAnimation.isRunning() == false )
				{
					frameAnimation.stop();
					frameAnimation.start();
				}
			}
		} );
	}

	@Override
	protected void onDestroy()
	{
		SlonecznieApp application = (SlonecznieApp) getApplication();
		IModel model = application.getModel();
		// Unregistering keeps the model from calling back into a destroyed activity.
		model.removeObserver( this );
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		SlonecznieApp application = (SlonecznieApp) getApplication();
		IModel model = application.getModel();
		// Unregistering also covers leaving during a wait, so a late result does not open a screen
		// after the user went back.
		model.removeObserver( this );
		super.onBackPressed();
	}

	@Override
	public void updateData( String dataType )
	{
		// Notifications for other query types are ignored. The error type is also handled, so a
		// failed query does not leave the screen waiting forever.
		if ( dataType.equals( m_sDataType ) ||
				dataType.equals( ServiceQueryType.ERROR ) )
		{
			SlonecznieApp application = (SlonecznieApp) getApplication();
			IModel model = application.getModel();
			IService service = application.getService();
			// Removed before navigating, so a second notification cannot trigger the routing
			// again.
			model.removeObserver( this );

			if ( DebugStatus.DEBUG )
				Log.i( CLASS_NAME, "updateData(String dataType=" + dataType + ")" );

			if ( DebugStatus.DEBUG )
				Log.i( CLASS_NAME, "m_sDataType=" + m_sDataType );

			if ( DebugStatus.DEBUG )
				Log.w( CLASS_NAME, "isQueryRunning=" +
						model.isQueryRunning( dataType ) );

			switch ( ServiceQueryType.getId( dataType ) )
			{
				// Id 8 simply leaves the loading screen. onBackPressed unregisters again, which is
				// harmless here.
				case 8:
					onBackPressed();
					break;

				// available dates
				case 2:
					Intent intent = new Intent( this, AvailableDatesView.class );
					startActivity( intent );
					finish();
					break;

				// search results
				case 3:
					intent = new Intent( this, SearchResultsView.class );
					startActivity( intent );
					finish();
					break;

				// booking form data
				case 5:
					// The booking form is opened only if the status parsed from the returned
					// document is not STATUS_ERROR. On error, a toast is shown and the activity
					// goes back.
					Document doc = service.getDocumentData( dataType );
					StatusVO status = QueryUtils.getStatus( doc );

					if ( status.getStatus().equals( StatusVO.STATUS_ERROR ) )
					{
						Toast.makeText( getApplicationContext(), getResources().getString( R.string.connection_error_message_try_again_later ), Toast.LENGTH_LONG).show();
						onBackPressed();
					}
					else
					{
						intent = new Intent( this, BookingFormView.class );
						startActivity( intent );
						finish();
					}
					break;

				// sending the booking
				case 6:
					// Same outcome check as the one in onCreate: only "OK" opens BookedView, and
					// any other value returns to the form with a toast.
					if ( model.getSendBookingInfoStatus().equals( "OK" ) )
					{
						intent = new Intent( this, BookedView.class );
						startActivity( intent );
					}
					else
					{
						Toast.makeText( getApplicationContext(), getResources().getString( R.string.connection_error_message_try_again_later ), Toast.LENGTH_LONG).show();
						intent = new Intent( this, BookingFormView.class );
						intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
						intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
						startActivity( intent );
					}

					finish();
					break;
			}

		}
	}
}
