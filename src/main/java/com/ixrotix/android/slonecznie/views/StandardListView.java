/*
 * List screen for picking one option into the shared model, with the option kind taken from the
 * KEY_DATA_TYPE string extra of the launching intent. updateViewFromModel maps that string through
 * ModelDataType.getId to an id from 3 to 8 and shows the matching model list. A tap on a
 * non-separator row stores the item as the model's current value for the same id, returns
 * RESULT_OK and finishes. The click handler reads the extra again rather than remembering what was
 * shown, so both switches must map ids identically.
 */
package com.ixrotix.android.slonecznie.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.adapters.BaseVOAdapter;
import com.ixrotix.android.slonecznie.app.SlonecznieApp;
import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.model.ModelDataType;
import com.ixrotix.android.slonecznie.model.vo.BaseVO;

import java.util.ArrayList;

public class StandardListView extends BaseListView {
	private static final String CLASS_NAME = "(Slonecznie)StandardListView";
	
	public static final String KEY_DATA_TYPE = "com.ixrotix.android.slonecznie.views.standard_list_view.data_type";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		if (DebugStatus.DEBUG) Log.i( CLASS_NAME, "#onCreate() called" );
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void updateViewFromModel() {
		// Stays an empty list when the id matches no case, so the screen then shows no rows.
		ArrayList<BaseVO> dataprovider = new ArrayList<BaseVO>();
		IModel model = ( (SlonecznieApp) getApplication() ).getModel();
		
		String dataType = getIntent().getStringExtra( KEY_DATA_TYPE );
		if (DebugStatus.DEBUG) Log.i( CLASS_NAME, "dataType="+dataType );
		if (DebugStatus.DEBUG) Log.i( CLASS_NAME, "ModelDataType.getId( dataType )="+ModelDataType.getId( dataType ) );
		// For example, an id of 5 shows the adults list, and the click handler then calls
		// setCurrentAdults.
		switch (ModelDataType.getId( dataType )) {
		case 3:
			dataprovider = model.getFoodServiceList();
			break;
		case 4:
			dataprovider = model.getChildrenList();
			break;
		case 5:
			dataprovider = model.getAdultsList();
			break;
		case 6:
			dataprovider = model.getDurationList();
			break;
		case 7:
			dataprovider = model.getCategoryList();
			break;
		case 8:
			dataprovider = model.getDepartureList();
			break;
		}
		
		// A new adapter is built on every call, so each refresh reflects the model's current
		// lists.
		setListAdapter( new BaseVOAdapter(this, R.layout.list_view_row, dataprovider) );
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		BaseVOAdapter data = (BaseVOAdapter) getListAdapter();
		// Position comes from the same adapter, so the lookup matches the row that was
		// tapped.
		BaseVO item = data.getItem( position );
		// separator rows are not selectable
		if ( item.isSeparator() ) return;
		IModel model = ( (SlonecznieApp) getApplication() ).getModel();
		
		String dataType = getIntent().getStringExtra( KEY_DATA_TYPE );
		// Must mirror the switch in updateViewFromModel so the tapped item lands in the list it
		// came from.
		switch (ModelDataType.getId( dataType )) {
		case 3:
			model.setCurrentFoodService( item );
			break;
		case 4:
			model.setCurrentChildren( item );
			break;
		case 5:
			model.setCurrentAdults( item );
			break;
		case 6:
			model.setCurrentDuration( item );
			break;
		case 7:
			model.setCurrentCategory( item );
			break;
		case 8:
			model.setCurrentDeparture( item );
			break;
		default:
			// Nothing is stored for an unmatched id, yet the screen still finishes with RESULT_OK
			// below.
			if (DebugStatus.DEBUG) Log.e( CLASS_NAME, "invalid dataType="+dataType+", can't match to int check ModelDataType.getId - missing?" );
		}
		
		Intent intent = getIntent();
		// The launching intent is returned as result data, so the caller can read KEY_DATA_TYPE to
		// learn which selection changed.
		setResult( RESULT_OK, intent );
		finish();
	}

	@Override
	protected void onDestroy() {
		if (DebugStatus.DEBUG) Log.i( CLASS_NAME, "#onDestroy() called" );
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		if (DebugStatus.DEBUG) Log.i( CLASS_NAME, "#onBackPressed() called" );
		
		super.onBackPressed();
	}
	
	@Override
	protected void runInOnCreate() {
		super.runInOnCreate();
		
		// Runs after the base setup so the home control, created there, exists and stays hidden on
		// this screen.
		m_oHome.setVisibility( View.GONE );
	}
}
