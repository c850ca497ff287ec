/*
 * Lets the user pick a destination from a two-level list, countries first and then regions, backed
 * by the model's destination lists. The mode in m_nDisplayRegion comes from the intent in
 * runInOnCreate and decides what updateViewFromModel loads. It is switched to region mode when a
 * picked item has sub-entries, and back resets it to country mode. Picking an item without
 * sub-entries stores it as the model's current destination and finishes with RESULT_OK.
 */
package com.ixrotix.android.slonecznie.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.adapters.DestinationAdapter;
import com.ixrotix.android.slonecznie.app.SlonecznieApp;
import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.model.vo.DestinationVO;

import java.util.ArrayList;

public class DestinationsView extends BaseListView
{
	private static final String CLASS_NAME = "(Slonecznie)DestinationsView";
	
	public static final int DISPLAY_COUNTRY = 0;
	public static final int DISPLAY_REGION = 1;
	
	public static final String KEY_DISPLAY_REGION = "com.ixrotix.android.slonecznie.views.display_region";
	public static final String KEY_SELECTED_COUNTRY = "com.ixrotix.android.slonecznie.views.selected_country";
	
	/**
	 * Current list level: DISPLAY_COUNTRY hides the home button and DISPLAY_REGION shows it.
	 * onBackPressed relies on the region value being the larger one.
	 */
	private int m_nDisplayRegion = DISPLAY_COUNTRY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		if(DebugStatus.DEBUG)
		{
			Log.i(CLASS_NAME, "#onCreate() called");
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void runInOnCreate()
	{
		if(DebugStatus.DEBUG)
		{
			Log.i(CLASS_NAME, ">>m_nDisplayRegion="+ m_nDisplayRegion);
		}
		
		// The mode is taken from the intent before the base implementation runs, and defaults to
		// the country list when the extra is absent.
		m_nDisplayRegion = getIntent().getIntExtra(KEY_DISPLAY_REGION, DISPLAY_COUNTRY);
		
		if(DebugStatus.DEBUG)
		{
			Log.i(CLASS_NAME, ">>m_nDisplayRegion="+ m_nDisplayRegion);
		}
		
		super.runInOnCreate();
	}
	
	@Override
	protected void updateViewFromModel()
	{
		Button home = (Button)findViewById(R.id.list_view_home_btn);
		
		if(DebugStatus.DEBUG)Log.i(CLASS_NAME, "home btn: "+ home);
		
		ArrayList<DestinationVO> _dataprovider = new ArrayList<DestinationVO>();
		IModel _model = ((SlonecznieApp)getApplication()).getModel();
		switch(m_nDisplayRegion)
		{
			case DISPLAY_COUNTRY:
					_dataprovider = _model.getDestinationList();
					setTitle("Wybierz kraj");
					
					home.setVisibility(View.GONE);
				break;
			case DISPLAY_REGION:
				
				// Region mode opened from an intent lists the entries for the country name passed
				// in KEY_SELECTED_COUNTRY, with duplicates removed.
				String _sSelectedCountry = getIntent().getStringExtra(KEY_SELECTED_COUNTRY);
				_dataprovider = _model.getDestinationList(_sSelectedCountry);
				removeDestinationDuplicates(_dataprovider);
				setTitle("Wybierz region kraju: "+ _sSelectedCountry);
				
				home.setVisibility(View.VISIBLE);
				
				break;
		}
		
		if(DebugStatus.DEBUG)Log.i(CLASS_NAME, "home.getVisibility(): "+ home.getVisibility());
		
		DestinationAdapter _adapter = new DestinationAdapter(this, R.layout.list_view_row, _dataprovider);
		setListAdapter(_adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		final DestinationAdapter _adapter = (DestinationAdapter)getListAdapter();
		final DestinationVO _selectedData = _adapter.getItem(position);
		
		// Separator rows do nothing when tapped.
		if(!_selectedData.isSeparator())
		{
			// Has subcategories?
			IModel _model = ((SlonecznieApp)getApplication()).getModel();
			ArrayList<DestinationVO> _dataprovider = _model.getDestinationList(_selectedData);
			// No more subcategories of currently selected category
			if(_dataprovider == null)
			{
				// A null sub-list marks a leaf: the choice is stored in the model and the starting
				// intent is returned with RESULT_OK.
				_model.setCurrentDestination(_selectedData);
				// Collect and return current path
				Intent i = getIntent();
				
				setResult(RESULT_OK, i);
				finish();
			}
			// There are further subcategories of currently selected category
			else
			{
				_model.setCurrentDestination(_selectedData);
				
				m_nDisplayRegion = DISPLAY_REGION;
				
				setTitle("Wybierz region kraju: "+ _selectedData.getTitle());
				
				Button _home = (Button)findViewById(R.id.list_view_home_btn);
				_home.setVisibility(View.VISIBLE);
				
				// Drilling down replaces the adapter in place instead of starting a new activity,
				// which is why back must restore the country list itself.
				removeDestinationDuplicates(_dataprovider);
				DestinationAdapter _adapter2 = new DestinationAdapter(this, R.layout.list_view_row, _dataprovider);
				setListAdapter(_adapter2);
			}
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		if(DebugStatus.DEBUG)
		{
			Log.i(CLASS_NAME, "#onStart() called");
		}
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if(DebugStatus.DEBUG)
		{
			Log.i(CLASS_NAME, "#onRestart() called");
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(DebugStatus.DEBUG)
		{
			Log.i(CLASS_NAME, "#onResume() called");
		}
	}
	
	@Override
	protected void onPause()
	{
		if(DebugStatus.DEBUG)
		{
			Log.i(CLASS_NAME, "#onPause() called");
		}
		
		super.onPause();
	}
	
	@Override
    protected void onStop()
	{
		if(DebugStatus.DEBUG)
		{
			Log.i(CLASS_NAME, "#onStop() called");
		}
		
        super.onStop();
    }
    
	@Override
    protected void onDestroy()
	{
		if(DebugStatus.DEBUG)
		{
			Log.i(CLASS_NAME, "#onDestroy() called");
		}
		
        super.onDestroy();

    }
	
	@Override
	public void onBackPressed()
	{
		if(DebugStatus.DEBUG)
		{
			Log.i(CLASS_NAME, "#onBackPressed() called");
		}
		
		// From region level, back reloads the country list in this activity; only from country
		// level does it close the screen.
		if(m_nDisplayRegion > DISPLAY_COUNTRY)
		{
			m_nDisplayRegion = DISPLAY_COUNTRY;
			updateViewFromModel();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	/**
	 * Remove destination duplicates
	 * @param p_list
	 */
	protected void removeDestinationDuplicates(ArrayList<DestinationVO> p_list)
	{
		// O(n^2)
		if(p_list != null && p_list.size() != 0)
		{
			// Walking from the end and comparing each index with the first index of an equal item
			// keeps the first occurrence, and removals only shift items already visited. Example:
			// [A, B, A] drops the last A at i = 2, then keeps B and the first A.
			int i = p_list.size();
			while(--i >= 0)
			{
				DestinationVO _item = p_list.get(i);
				int j = p_list.indexOf(_item);
				if(j != i)
				{
					p_list.remove(i);
				}
			}
		}
	}
}
