/*
 * Shows the text description of one search result from the application's shared model, chosen by
 * an index passed in the launching intent. If the model says settings must be reloaded, it returns
 * to Main and closes. Otherwise it inflates the layout, fills the description and wires the back
 * button. The description is built as simple HTML from the result's subject/content pairs and
 * rendered through Html.fromHtml.
 */
package com.ixrotix.android.slonecznie.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.app.IApplication;
import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.vo.SearchResultVO;
import com.ixrotix.android.slonecznie.vo.TextEntry;

import java.util.ArrayList;

public class HotelDescriptionView extends Activity implements View.OnClickListener
{
	private static final String CLASS_NAME = "(Slonecznie)HotelDescriptionView";

	/**
	 * Intent extra holding an int index into the model's search results list. When the extra is
	 * absent the lookup below reads -1.
	 */
	public static final String KEY_SEARCH_RESULT_INDEX = "com.ixrotix.android.slonecznie.views.hotel_description_view.key_search_result_index";


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		IApplication application = (IApplication) getApplication();
		IModel model = application.getModel();

		// Reload case: no layout is inflated, so nothing else in this activity touches views.
		if ( model.needReloadSettings() )
		{
	        Intent intent = new Intent( this, Main.class );
	        // CLEAR_TOP with SINGLE_TOP brings an existing Main to the front and drops the
	        // activities above it, instead of stacking a new Main.
	        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
	        startActivity( intent );
	        finish();
		}
		else
		{
			setContentView(R.layout.hotel_description);

			// Must follow setContentView, because updateDetails looks up its TextView by id.
			updateViewFromModel();

			Button back = (Button) findViewById( R.id.list_view_back_btn );
			back.setOnClickListener( this );
		}
	}

	/**
	 * shows the search result selected by the index passed in the intent
	 */
	private void updateViewFromModel()
	{
		IApplication application = (IApplication) getApplication();
		IModel model = application.getModel();
		ArrayList< SearchResultVO > list = model.getSearchResultsList();
		int position = getIntent().getIntExtra( KEY_SEARCH_RESULT_INDEX, -1 );

		// -1 means the extra was not supplied, so the screen closes without showing anything. Any
		// other value is used directly as a list index.
		if ( position == -1 )
		{
            if ( DebugStatus.DEBUG )
                Log.e(CLASS_NAME, "Item not found for index:" + position );

            finish();
		}
		else
		{
			updateDetails( list.get( position ) );
			return;
		}
	}

	/**
	 * sets the data to be shown
	 *
	 * @param data
	 */
	protected void updateDetails(final SearchResultVO data)
	{
		int length = 0;
		String boldStart = "<b>";
		String boldStop = "</b>";

		StringBuilder hotelDescription = new StringBuilder();

		final TextView tv = (TextView) findViewById( R.id.details_view_description );
		if ( tv != null )
		{
			ArrayList< TextEntry > list = data.getDescriptionData();
			// A null list counts as zero entries, so the TextView ends up with empty text.
			length = ( list != null ) ? list.size() : 0;

			for ( int i = 0 ; i < length ; i++ )
			{
				TextEntry textEntry = data.getDescriptionData().get( i );
				// Skips null entries and null subjects, plus subjects equal to KATEGORIA or REGION
				// in any letter case, e.g. "Region".
				if ( textEntry != null &&
						textEntry.subject != null &&
						!textEntry.subject.toUpperCase().equals( "KATEGORIA" ) &&
						!textEntry.subject.toUpperCase().equals( "REGION" ) )
				{
					// An empty or single-space subject drops the whole entry, content included.
					// Content is shown only under a kept subject.
					if ( !"".equals( textEntry.subject ) &&
							!" ".equals( textEntry.subject ) )
					{
						// For subject "A" and content "B" this appends "<b>A</b><br /><br />B<br
						// /><br />". Subject and content go in unescaped, so any markup in them is
						// interpreted by Html.fromHtml.
						hotelDescription.append( boldStart + textEntry.subject + boldStop );
						hotelDescription.append( "<br />" );
						hotelDescription.append( "<br />" );

						if ( textEntry.content != null &&
								!"".equals( textEntry.content ) &&
								!" ".equals( textEntry.content ) )
						{
							hotelDescription.append( textEntry.content );
							hotelDescription.append( "<br />" );
							hotelDescription.append( "<br />" );
						}
					}
				}
			}

			tv.setText( Html.fromHtml( hotelDescription.toString() ) );
		}
	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
		// The layout's back button acts like the system back key.
		case R.id.list_view_back_btn:
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
