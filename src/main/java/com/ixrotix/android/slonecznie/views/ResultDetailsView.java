/*
 * Shows the details of one search result, picked by an index that the launching intent carries
 * into the shared model's search results list. onCreate first checks whether the model needs its
 * settings reloaded and, if so, hands control back to Main without building anything. Otherwise it
 * inflates the layout, routes the four buttons to onClick and fills the views through
 * updateViewFromModel and updateDetails. The gallery, description and available-dates buttons each
 * pass the same index on to the next screen, and the dates button also starts an offers query
 * before the loading screen opens.
 */
package com.ixrotix.android.slonecznie.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.app.IApplication;
import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.model.vo.ObjRatingVO;
import com.ixrotix.android.slonecznie.service.ServiceQueryType;
import com.ixrotix.android.slonecznie.vo.SearchResultVO;
import com.ixrotix.android.slonecznie.vo.TextEntry;

import java.util.ArrayList;

public class ResultDetailsView extends Activity implements View.OnClickListener {
	
	
	private static final String CLASS_NAME = "(Slonecznie)ResultDetailsView";
	/**
	 * Intent extra holding a position in the model's getSearchResultsList; when the extra is
	 * absent it reads as -1.
	 */
	public static final String KEY_SEARCH_RESULT_INDEX = "com.ixrotix.android.slonecznie.views.result_details_view.key_search_result_index";


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		
		super.onCreate(savedInstanceState);
		
		IApplication app = (IApplication) getApplication();
		IModel model = app.getModel();
		// When settings must be reloaded the screen is not built: Main is brought forward,
		// activities above it are cleared and an existing Main instance is reused, and this one
		// finishes; the return keeps the rest of onCreate from touching an unset layout.
		if( model.needReloadSettings() )
		{
			Intent intent = new Intent( this, Main.class);
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
			startActivity( intent );
			finish();
			return;
		}
		
		setContentView( R.layout.result_details );
		
        Button backBtn = (Button) findViewById(R.id.list_view_back_btn);
        Button hotelDescBtn = (Button) findViewById( R.id.details_view_hotel_desc_btn );
        Button availDatesBtn = (Button) findViewById( R.id.details_view_avail_dates_btn );
        Button gallery = (Button) findViewById( R.id.details_view_gallery_btn );
        
        // Each button is wired only if the layout contains it, and every one of them is dispatched
        // by id in onClick.
        if( backBtn != null )
        	backBtn.setOnClickListener( this );
       
        if( hotelDescBtn != null )
        	hotelDescBtn.setOnClickListener( this );
        
        if( availDatesBtn != null )
        	availDatesBtn.setOnClickListener( this );
        
        if( gallery != null )
        	gallery.setOnClickListener(this);
        
		updateViewFromModel();
		
		
	}

	
	private void updateViewFromModel() 
	{
		
		IApplication app = (IApplication) getApplication();
		IModel model = app.getModel();
		
		ArrayList<SearchResultVO> dataprovider = model.getSearchResultsList();

		int displayIndex = getIntent().getIntExtra( KEY_SEARCH_RESULT_INDEX, -1 );
		
		// -1 means the launching intent gave no index, so the screen closes instead of showing
		// details.
		if( displayIndex == -1 )
		{
			// item not found:
			if( DebugStatus.DEBUG ) Log.e( CLASS_NAME , "Item not found for index:" + displayIndex );
			
			// finish this interface:
			finish();
		}
		else
		{
			updateDetails( dataprovider.get( displayIndex ) );
		}
		
		
	}

	
	/**
	 * Fills the name, dates, HTML description, star bar, destination and price, then shows or
	 * hides the gallery and description buttons; null data returns early and leaves the layout's
	 * own values.
	 */
	protected void updateDetails( SearchResultVO data )
	{
		if( data == null )
			return;
		
		IApplication app = (IApplication) getApplication();
		IModel model = app.getModel();
		
		
		TextView text = (TextView) findViewById( R.id.resRowHotelName );
		text.setText( data.getHotelName() );

		text = (TextView)findViewById( R.id.resRowDates );
		text.setText( data.getPeriod() );
		
		text = (TextView)findViewById( R.id.details_view_description );
		
		StringBuilder hotelDescription = new StringBuilder();
		
		// parse the rating string:
		ObjRatingVO rating = new ObjRatingVO( data.getRating() );
		
		if( DebugStatus.DEBUG ) Log.i( CLASS_NAME , "data.getRating()=" + data.getRating() );
		
		String ratingTitle = getResources().getString( R.string.rate_a );
		// The rating is looked up under 'a' first and then 'A'; -1 means neither was found, and
		// the rating block is left out, while a value such as 8.5 is written as "8.5 / 10".
		float ratingValue = rating.getRating( 'a' );
		if( ratingValue == -1 )
		{
			ratingValue = rating.getRating( 'A' );
		}
		
		if( ratingValue != -1 )
		{
			hotelDescription.append( "<b>" + ratingTitle + "</b>" );
			hotelDescription.append( "<br />" );
			hotelDescription.append( "<br />" );
			hotelDescription.append( ratingValue + " / 10" );
			hotelDescription.append( "<br />" );
			hotelDescription.append( "<br />" );
		}
		
		// nLength stays 0 when the description list is null, so the loop below is skipped.
		int nLength = 0;
		ArrayList<TextEntry> descrAllEntries = data.getDescriptionData();
		if( descrAllEntries != null )
		{
			nLength = descrAllEntries.size();
		}
		
		TextEntry entry = null;
		
		for( int j=0 ; j<nLength ; j++ )
		{
			
			entry = data.getDescriptionData().get( j );
			
			if( entry != null )
			{

				// Only entries whose subject matches one of the four listed subjects, ignoring
				// case, are added with a bold heading and blank lines around the content; every
				// other entry is skipped.
				if( entry.subject.toLowerCase().equalsIgnoreCase( "opis" ) || entry.subject.toLowerCase().equalsIgnoreCase( "hotel" ) || entry.subject.toLowerCase().equalsIgnoreCase( "nazwa hotelu" ) || entry.subject.toLowerCase().equalsIgnoreCase( "lokalizacja" ) )
				{
					
					hotelDescription.append( "<b>" + entry.subject + "</b>" );
					hotelDescription.append( "<br />" );
					hotelDescription.append( "<br />" );
					hotelDescription.append( entry.content );
					hotelDescription.append( "<br />" );
					hotelDescription.append( "<br />" );
					
				}
				
			}

		}
		
		// Html.fromHtml turns the collected markup into styled text; with no rating and no
		// matching entries the field is set to empty text.
		text.setText( Html.fromHtml( hotelDescription.toString() ) );
		
		RatingBar rtb = (RatingBar)findViewById( R.id.resRowHotelStandard );
		if( rtb != null )
		{
			// The bar's maximum is forced to 50 so the star count is read on a 0 to 50 scale, for
			// example a count of 35 fills 35 of the 50 steps.
			if( rtb.getMax() != 50 )
				rtb.setMax( 50 );
			rtb.setProgress( data.getStarCount() );
		}
		
		text = (TextView)findViewById( R.id.resRowDestination );
		text.setText( data.getCountry() );
		
		// The price tag and the price are separated by a space, but the currency symbol follows
		// the price directly, for example tag "From", price 1200 and symbol "$" give "From 1200$".
		String priceStr = "" + model.getResultPriceTag() + " " + data.getPrice() + model.getPriceCurrencySymbol();
		
		text = (TextView)findViewById( R.id.resRowPrice );
		text.setText( priceStr );
		
		// check if can use thumbnails gallery:
		
		
		Button gallery = (Button)findViewById( R.id.details_view_gallery_btn );
		// GONE removes the button and its space from the layout, so it appears only when the
		// result has at least one gallery item.
		if( data.galleryLength() > 0 )
		{
			gallery.setVisibility( View.VISIBLE );
		}
		else
		{
			gallery.setVisibility( View.GONE );
		}
		
		// The same variable is reused for the description button, which is shown only when the
		// result has description entries.
		gallery = (Button)findViewById( R.id.details_view_hotel_desc_btn );
		if( data.descriptionEntriesLength() > 0 )
		{
			gallery.setVisibility( View.VISIBLE );
		}
		else
		{
			gallery.setVisibility( View.GONE );
		}
		
		if( DebugStatus.DEBUG ) Log.w( CLASS_NAME, "Gallery length:" + data.galleryLength() );
		if( DebugStatus.DEBUG ) Log.w( CLASS_NAME, "Description length:" + data.descriptionEntriesLength() );
		
		
	}
	
    /**
     * Opens the gallery for the thumbnails layout with the same result index; clicks from any
     * other view are ignored.
     */
    public void onViewClick(View v)
    {
    	
    	switch( v.getId() )
    	{
    		
    		case R.id.details_view_thumbs_layout:
    		{

    			// no conditions, open the gallery view right away:
    			
        		Intent i = new Intent( this, GalleryWebView.class );
    			int index = getIntent().getIntExtra( KEY_SEARCH_RESULT_INDEX, -1 );
    			i.putExtra( GalleryWebView.KEY_SEARCH_RESULT_INDEX , index );
    			startActivity( i );
    			
    			break;
    		}
    		
    		
    		default:
    		{
    			break;
    		}
    		
    	}
    	
    	
    }


	@Override
	public void onClick(View v) {

		
		switch( v.getId() )
		{
			
			case R.id.list_view_back_btn:
			{
				// The back button behaves like the system back action.
				onBackPressed();
				break;
			}
			

			case R.id.details_view_gallery_btn:
			{
				
        		Intent i = new Intent( this, GalleryWebView.class );
    			// The index is read again from this screen's intent, so the next screen resolves
    			// the same model entry.
    			int index = getIntent().getIntExtra( KEY_SEARCH_RESULT_INDEX , -1 );
    			i.putExtra( GalleryWebView.KEY_SEARCH_RESULT_INDEX , index );
    			startActivity( i );
    			
    			break;
    			
			}
			
			case R.id.details_view_hotel_desc_btn:
			{
				
        		Intent i = new Intent( this, HotelDescriptionView.class );
    			int index = getIntent().getIntExtra( KEY_SEARCH_RESULT_INDEX , -1 );
    			i.putExtra( HotelDescriptionView.KEY_SEARCH_RESULT_INDEX , index );
    			startActivity( i );
    			
    			break;
    			
			}
			
			
			case R.id.details_view_avail_dates_btn:
			{
				
				
				IApplication app = (IApplication) getApplication();
				IModel model = app.getModel();
				
				// first - display loading interface:
				int index = getIntent().getIntExtra( KEY_SEARCH_RESULT_INDEX , -1 );
				
        		// LoadingView is told that the pending query type is OFFERS.
        		Intent i = new Intent( this, LoadingView.class );
    			i.putExtra( LoadingView.KEY_SEARCH_TYPE, ServiceQueryType.OFFERS );
    			
    			// get ObjCode attribute:
    			// The service query is started before the loading screen opens, using the object
    			// code of the result at this index and the values false and 20.
    			model.runServiceQuery( ServiceQueryType.OFFERS , model.getSearchResultsList().get( index ).getObjCode() , false , 20 );
    			
    			// start loading interface:
    			startActivity( i );
				
				break;
			}
			
			
			default:
			
			break;
			
		}

		
	}

	

}
