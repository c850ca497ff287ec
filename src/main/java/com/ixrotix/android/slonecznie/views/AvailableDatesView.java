/*
 * Lists the available dates of the chosen hotel and pages more in as the user scrolls. The
 * inherited onCreate calls runInOnCreate, which fetches the model and adds a loading footer before
 * the base wiring calls updateViewFromModel to build the adapter. Reaching the end calls
 * requestMoreItems, which registers as a model observer and starts an OFFERS query. updateData
 * then appends the new tail and unregisters. loadingMore keeps one page request in flight at a
 * time.
 */
package com.ixrotix.android.slonecznie.views;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.adapters.SearchResultsAdapter;
import com.ixrotix.android.slonecznie.app.IApplication;
import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.model.IModelObserver;
import com.ixrotix.android.slonecznie.service.ServiceQueryType;
import com.ixrotix.android.slonecznie.vo.SearchResultVO;

import java.util.ArrayList;

public class AvailableDatesView extends BaseListView 
		implements AbsListView.OnScrollListener, IModelObserver {
	
	private static final String CLASS_NAME = "(Slonecznie)AvailableDatesView";
	
	public static final String KEY_SEARCH_RESULT_INDEX = 
		"com.ixrotix.android.slonecznie.views.available_dates_view.key_search_result_index";
	
	private IModel model;
	private SearchResultsAdapter listadapter;
	private String m_sObjCode;
	
	protected boolean loadingMore = false;
	private View loadingMoreView;
	
	@Override
	protected void updateViewFromModel() {
		this.m_oHome.setVisibility(View.GONE);
		ArrayList<SearchResultVO> dataprovider = model.getAvailableDatesList();
		if (DebugStatus.DEBUG && dataprovider != null) {
			Log.i(CLASS_NAME, "updateFromModel( ), dataprovider.length=" + dataprovider.size());
		}
		if (dataprovider != null) {
			if (dataprovider.size() > 0) {
				// The header shows the first row's hotel name. m_sObjCode comes from the
				// search-result group currently selected in the model and is the key used to
				// request further pages.
				String _sHotelName = dataprovider.get(0).getHotelName();
				m_sObjCode = model.getSearchResultsList().get(model.getCurrentGroupIndex()).getObjCode();
				TextView tv = (TextView)findViewById(R.id.tv_list_view_header);
				tv.setVisibility(View.VISIBLE);
				tv.setText(_sHotelName);
			}
		}
		listadapter = new SearchResultsAdapter(this,
				R.layout.available_dates_results_row, dataprovider);
		setListAdapter(listadapter);
		getListView().setOnScrollListener(this);
	}
	
	
	@Override
	protected void onDestroy() {
		// Removing the observer stops a pending OFFERS reply from reaching this destroyed
		// activity.
		if (model != null) {
			model.removeObserver(this);
			model = null;
		}
		if (loadingMoreView != null) {
			loadingMoreView = null;
		}
		if (listadapter != null) {
			listadapter = null;
		}
		super.onDestroy();
	}
	
	
	
	@Override
	protected void onListItemClick(ListView l, View v,
			int position, long id) {
		if (v.getId() == R.id.resRowLoadingMainLayout) {
			if (DebugStatus.DEBUG) {
				Log.i(CLASS_NAME, "View=" + v);
			}
			if (DebugStatus.DEBUG) {
				Log.i(CLASS_NAME, "id=" + id);
			}
		} else {
			SearchResultsAdapter data = (SearchResultsAdapter)this.getListAdapter();
			SearchResultVO item = data.getItem(position);
			// The row is marked visited and redrawn, and its offer becomes the model's current
			// one. The CHECK query starts before LoadingView opens with the same query type.
			item.setVisited(true);
			listadapter.notifyDataSetChanged();
			model.setCurrentOfferId(item.getOfferId());
			Intent i = new Intent(this, LoadingView.class);
			i.putExtra(LoadingView.KEY_SEARCH_TYPE, 
					ServiceQueryType.CHECK);
			model.runServiceQuery(
					ServiceQueryType.CHECK, 
					item.getOfferId(), 
					item.getTourOp()
			);
			startActivity(i);
		}
	}

	
	@Override
	public void onBackPressed() {
		// Back always returns to ResultDetailsView with clear-top and single-top flags and
		// finishes this list.
		Intent intent = new Intent(this, ResultDetailsView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		this.finish();
	}
	

	@Override
	protected void runInOnCreate() {
		IApplication app = (IApplication)this.getApplication();
		model = app.getModel();
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// create footer progress bar (loading...)
		loadingMoreView = inflater.inflate(R.layout.loading_row_light, null, false);
		getListView().addFooterView(loadingMoreView);
		super.runInOnCreate();
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer row, so the end counts as reached when the footer
		// shows. For example, first 10 plus 8 visible equals a total of 18, which triggers a
		// request.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if (lastInScreen == totalItemCount) {
			requestMoreItems();
		}
	}

	// used to load more data
	private void requestMoreItems() {

		if (!loadingMore) {
			if (model != null) {
				if (model.getOffersCount() != 0) {

					int offersCount = model.getAvailableDatesCount();
					int listCount = listadapter!=null?listadapter.getCount():0;

					// A page is requested only while the model reports more dates than the adapter
					// holds, e.g. 45 against 20 rows. Otherwise the footer is removed, since
					// nothing is left to load.
					if ( offersCount > listCount ){

						loadingMore = true;
						if (getListView().getFooterViewsCount() == 0) {
							getListView().addFooterView(loadingMoreView);
						}

						// The observer is registered per request and removed in updateData, so
						// this view listens only while a page is pending.
						model.registerObserver(this);
						model.runServiceQuery(
								ServiceQueryType.OFFERS,
								m_sObjCode,
								true,
								20 // offers for page
						);

					} else {
						if (getListView().getFooterViewsCount() > 0) {
							getListView().removeFooterView(loadingMoreView);
						}
					}
				}
			}
		}
	}

	@Override
	public void updateData(String dataType) {
		if (DebugStatus.DEBUG) {
			Log.i(CLASS_NAME, "updateData(String dataType=" + dataType +")");
		}
		if (dataType.equals(ServiceQueryType.OFFERS)) {
			if (loadingMore) {
				model.removeObserver(this);
				ArrayList<SearchResultVO> data = model.getAvailableDatesList();

				int  listCount = listadapter!=null?listadapter.getCount():0;
				int length = data!=null?data.size():0;

				int pos = getListView().getFirstVisiblePosition();

				if (DebugStatus.DEBUG) {
					Log.i(CLASS_NAME, "listCount=" + listCount);
				}
				if (DebugStatus.DEBUG) {
					Log.i(CLASS_NAME, "length=" + length);
				}
				if (DebugStatus.DEBUG) {
					Log.i(CLASS_NAME, "pos=" + pos);
				}

				// Only the tail past the adapter's count is appended: with 20 rows and 40 in the
				// model, items 20 to 39 are added. The saved first visible position is then
				// restored so the list keeps its place.
				for (int i=listCount; i<length; i++) {
					listadapter.add(data.get(i));
				}

				getListView().setSelection(pos);
				listadapter.notifyDataSetChanged();
				loadingMore = false;
			}
		}

	}

}
