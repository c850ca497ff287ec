/*
 * Lists the model's search results and pages more results in as the user scrolls to the bottom.
 * runInOnCreate registers the screen as a model observer and adds a loading footer row, and
 * updateViewFromModel binds a new adapter to the model's list. When the last row becomes visible,
 * requestMoreItems sets loadingMore and starts a GROUPS query; updateData then appends only the
 * rows the adapter lacks and clears the flag. The observer is removed in onDestroy.
 */
package com.ixrotix.android.slonecznie.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.adapters.SearchResultsAdapter;
import com.ixrotix.android.slonecznie.app.IApplication;
import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.model.IModelObserver;
import com.ixrotix.android.slonecznie.service.ServiceQueryType;
import com.ixrotix.android.slonecznie.vo.SearchResultVO;

import java.util.ArrayList;

public class SearchResultsView extends BaseListView 
	implements AbsListView.OnScrollListener , IModelObserver {
	
	private static final String CLASS_NAME = "(Slonecznie)SearchResultsView";	
	private IModel model;
	private SearchResultsAdapter listadapter;
	/**
	 * True from the start of a GROUPS query until its result is handled, so repeated onScroll
	 * calls don't start duplicate queries.
	 */
	protected boolean loadingMore = false;
	/**
	 * Footer row shown while more results load; it is removed once every offer is listed.
	 */
	private View loadingMoreView;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
	
	@Override
	protected void updateViewFromModel() {
		
		ArrayList<SearchResultVO> dataprovider = model.getSearchResultsList();
		
		if( DebugStatus.DEBUG ) Log.i( CLASS_NAME , "updateFromModel( ), dataprovider.length=" + dataprovider.size() );
		
		// A new adapter is built on each call and replaces the previous one.
		listadapter = new SearchResultsAdapter( this , R.layout.search_results_row , dataprovider );
		setListAdapter( listadapter );
		
		getListView().setOnScrollListener( this );
	
	}
	
	@Override
	protected void runInOnCreate() {
		
		
		model = ( (IApplication)getApplication() ).getModel();
		model.registerObserver( this );
		
		LayoutInflater inflater =  ( LayoutInflater ) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// The footer is added here, before updateViewFromModel sets the adapter, because older
		// Android ListViews accepted footers only before setAdapter.
		loadingMoreView = inflater.inflate( R.layout.loading_row_light, null, false );
		getListView().addFooterView( loadingMoreView );
		
		super.runInOnCreate();
		
		m_oHome.setVisibility( View.GONE );
		
	}
	
	@Override
	protected void onListItemClick( ListView l , View v , int position , long id )
	{
		
		// A click on the loading row is only logged.
		if( v.getId() == R.id.resRowLoadingMainLayout )
		{
			if( DebugStatus.DEBUG ) Log.i( CLASS_NAME , "View=" + v );
			if( DebugStatus.DEBUG ) Log.i( CLASS_NAME , "id=" + id );
		}
		else
		{
			
			SearchResultsAdapter data = (SearchResultsAdapter) getListAdapter();
			// The row is marked visited and the list is redrawn; the same position is then used
			// both as the details index and as the model's current group index.
			data.getItem( position ).setVisited( true );
			listadapter.notifyDataSetChanged();
			
			Intent i = new Intent( this, ResultDetailsView.class );
			i.putExtra( ResultDetailsView.KEY_SEARCH_RESULT_INDEX, position );
			
			model.setCurrentGroupIndex( position );
			
			startActivity( i );
		
		}
	
	}
	

	@Override
	protected void onDestroy() {

		if( DebugStatus.DEBUG ) Log.i( CLASS_NAME , "onDestroy()" );
		
		if( model != null )
		{
			model.removeObserver( this );
			model = null;
		}
		
		super.onDestroy();
		
	}
	
	@Override
	public void onBackPressed() {
		
		// Back returns to Main, reusing it and clearing the screens above it, instead of going to
		// the previous screen.
		Intent intent = new Intent( this, Main.class);
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
		startActivity( intent );
		finish();
		
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// totalItemCount includes the footer, so, for example, first 10 plus 5 visible equals 15
		// total exactly when the footer comes into view.
		int last = firstVisibleItem + visibleItemCount;
		
		if( last == totalItemCount )
		{
			// we have reached the end of data (last visible item = last item in dp)
			requestMoreItems();
		}
		
	}


	protected void requestMoreItems() {
		
		// Paging needs no request in flight, a model that is still set and a nonzero offers count.
		if( (loadingMore == false) && ( model != null ) && ( model.getOffersCount() != 0 ) )
		{
			
			int offersCount = model.getOffersCount();
			int listCount = 0;
			if( listadapter != null )
			{
				listCount = listadapter.getCount();
			}
			
			// All offers are already listed, for example 40 offers and 40 rows, so the footer is
			// dropped and nothing is requested.
			if( offersCount <= listCount )
			{
				// exit code: no items to update
				if( getListView().getFooterViewsCount() > 0 )
				{
					getListView().removeFooterView( loadingMoreView );
				}
				return;
			}
			else
			{
				loadingMore = true;

				// show the loading footer while more items are fetched:
				if( getListView().getFooterViewsCount() == 0 )
					getListView().addFooterView( loadingMoreView );

				model.runServiceQuery( ServiceQueryType.GROUPS, true );
			}

		}
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	
	@Override
	public void updateData(String dataType) {
		
		if( DebugStatus.DEBUG ) Log.i( CLASS_NAME , "updateData(String dataType=" + dataType + ")" );
		
		// Thumbnails that have arrived are drawn by redrawing the existing rows.
		if( dataType.equals( ServiceQueryType.THUMBNAILS_LOADED ) )
		{
			
			listadapter.notifyDataSetChanged();
			
		}
		
		/**
		 * Now - check if the event applies to this view - i.e. the "more" items
		 * request returned
		 */
		
		if( dataType.equals( ServiceQueryType.GROUPS ) && ( loadingMore == true ) )
		{
			
	        ArrayList<SearchResultVO> dataprovider = model.getSearchResultsList();
	        
			// Only the rows from listCount to length are added, for example an adapter with 20
			// rows and a list of 40 appends items 20 to 39.
			int listCount = (listadapter!=null)?(listadapter.getCount()):(0);
			int length = (dataprovider!=null)?(dataprovider.size()):(0);
			
            // The first visible position is saved and restored after appending, so the list
            // doesn't jump.
            int pos = getListView().getFirstVisiblePosition();
			
			if( DebugStatus.DEBUG ) Log.i( CLASS_NAME , "listCount=" + listCount );
            if( DebugStatus.DEBUG ) Log.i( CLASS_NAME , "length=" + length );
            if( DebugStatus.DEBUG ) Log.i( CLASS_NAME , "pos=" + pos );
            
            
            // add only the items not yet present in the adapter:
            for( int i=listCount ; i<length ; i++ )
            {
            	listadapter.add( dataprovider.get(i) );
            }
            
            getListView().setSelection( pos );
            
            listadapter.notifyDataSetChanged( );
            
            // Clearing the flag lets the next scroll to the bottom request another page.
            loadingMore = false;
            
		}

		
	}
	
	

}
