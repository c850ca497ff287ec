/*
 * Declares what the views and adapters can ask of the model: they read and set the search
 * criteria, get the lists to pick them from, run service queries, read results and send a booking.
 * The setters and runServiceQuery overloads return nothing, so a caller reads the new state
 * afterwards through the getters. Observers registered here take part in this through updateData.
 * The tests wait on this state: needReloadSettings turns false once settings load, and
 * getCurrentDestinationData is null after a booking has been sent.
 */
package com.ixrotix.android.slonecznie.model;

import android.graphics.drawable.Drawable;

import com.ixrotix.android.slonecznie.model.vo.BaseVO;
import com.ixrotix.android.slonecznie.model.vo.DateVO;
import com.ixrotix.android.slonecznie.model.vo.DestinationVO;
import com.ixrotix.android.slonecznie.vo.SearchResultVO;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * The model as the views and adapters see it: search criteria, config lists, results and
 * queries. Model implements it.
 */
public interface IModel {
	public abstract void init();
	/**
	 * BookingTest waits for this to turn false before it checks Main's defaults, when BookedView
	 * was started with no splash screen before it.
	 */
	public abstract boolean needReloadSettings();
	public abstract void reset();

	/**
	 * Registered observers get updateData calls carrying the type of data that changed.
	 */
	public abstract void registerObserver(IModelObserver o);
	public abstract void removeObserver(IModelObserver o);

	public abstract String getSelectedString(String targetData);
	public abstract boolean checkAllRequiredFields();

	public abstract DestinationVO getCurrentDestinationData();
	public abstract ArrayList<DestinationVO> getDestinationList();
	/**
	 * Two overloads narrow the destinations, one by a DestinationVO and one by a country string;
	 * getCountry gives a region's country title.
	 */
	public abstract ArrayList<DestinationVO> getDestinationList(DestinationVO data);
	public abstract ArrayList<DestinationVO> getDestinationList(String country);
	public abstract void setCurrentDestination(DestinationVO item);

	public abstract ArrayList<BaseVO> getCategoryList();
	public abstract void setCurrentCategory(BaseVO item);
	public abstract ArrayList<BaseVO> getDurationList();
	public abstract void setCurrentDuration(BaseVO item);
	public abstract ArrayList<BaseVO> getFoodServiceList();
	public abstract void setCurrentFoodService(BaseVO item);
	public abstract ArrayList<BaseVO> getAdultsList();
	public abstract BaseVO getCurrentAdults();
	public abstract void setCurrentAdults(BaseVO item);
	public abstract ArrayList<BaseVO> getChildrenList();
	public abstract BaseVO getCurrentChildren();
	/**
	 * Picking index 1 of the children list shows "Dzieci: 1" on the booking form in BookingTest.
	 */
	public abstract void setCurrentChildren(BaseVO item);
	public abstract ArrayList<BaseVO> getDepartureList();
	public abstract void setCurrentDeparture(BaseVO item);

	public abstract DateVO getFromDate();
	/**
	 * Dates go in as epoch milliseconds and come back as DateVO, which gives both the yyyyMMdd
	 * query form and the dd.MM.yyyy text.
	 */
	public abstract void setFromDate(long date);
	public abstract DateVO getToDate();
	public abstract void setToDate(long date);
	public abstract long getFromTodayOffset();
	public abstract long getFromStartTripOffset();

	public abstract int getOffersCount();
	public abstract int getAvailableDatesCount();
	public abstract boolean searchResultsChanged();
	public abstract ArrayList<SearchResultVO> getSearchResultsList();
	public abstract ArrayList<SearchResultVO> getAvailableDatesList();
	public abstract void setCurrentGroupIndex(int position);
	public abstract int getCurrentGroupIndex();
	public abstract void setCurrentOfferId(String p_sOfferId);
	public abstract SearchResultVO getCurrentOffer();
	public abstract Drawable getImageDrawable(String url);

	/**
	 * The overloads take, by signature, a query type alone, with a paging flag, with an object
	 * code, flag and limit, or with an offer id and tour operator; isQueryRunning is asked by that
	 * same type string.
	 */
	public abstract void runServiceQuery(String serviceQueryType);
	public abstract void runServiceQuery(String serviceQueryType, boolean nextAvailablePage);
	public abstract void runServiceQuery(String serviceQueryType, String objCode, boolean nextAvailablePage, int limit);
	public abstract void runServiceQuery(String p_sQueryType, String p_sOfferId, String p_sTourOp);
	public abstract boolean isQueryRunning(String serviceQueryType);

	/**
	 * The form's fields go in as name-value pairs; the stub's record in BookingTest shows them
	 * with the offer's details, tab-separated.
	 */
	public abstract void sendBookingInfo(ArrayList<NameValuePair> params);
	public abstract String getSendBookingInfoStatus();

	public abstract String getPriceCurrencySymbol();
	public abstract String getPriceCurrencySymbol(String currencyCode);
	public abstract String getResultPriceTag();
	public abstract String getOfferPriceTag();
	public abstract String getTotalPriceTag();
	public abstract String getFoodServiceTag();
	public abstract String getTravelPeriodTag();
	public abstract String getOperatorTag();
	public abstract String getDepartureTag();
	public abstract String getAdultsTag();
	public abstract String getChildrenTag();
}
