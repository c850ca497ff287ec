package com.ixrotix.android.slonecznie.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.app.SlonecznieApp;
import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.interfaces.AsyncTaskCompleteListener;
import com.ixrotix.android.slonecznie.interfaces.AsyncTaskProgressListener;
import com.ixrotix.android.slonecznie.interfaces.IPreferenceSerializable;
import com.ixrotix.android.slonecznie.model.vo.BaseVO;
import com.ixrotix.android.slonecznie.model.vo.DateVO;
import com.ixrotix.android.slonecznie.model.vo.DestinationVO;
import com.ixrotix.android.slonecznie.model.vo.OperatorVO;
import com.ixrotix.android.slonecznie.service.IService;
import com.ixrotix.android.slonecznie.service.IServiceObserver;
import com.ixrotix.android.slonecznie.service.ServiceQuery;
import com.ixrotix.android.slonecznie.service.ServiceQueryType;
import com.ixrotix.android.slonecznie.tasks.BatchImageDownloader;
import com.ixrotix.android.slonecznie.tasks.SendBookingInfoTask;
import com.ixrotix.android.slonecznie.utils.QueryUtils;
import com.ixrotix.android.slonecznie.utils.StringUtils;
import com.ixrotix.android.slonecznie.vo.SearchResultVO;
import com.ixrotix.android.slonecznie.vo.StatusVO;
import com.ixrotix.android.slonecznie.vo.TextEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.NameValuePair;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class responsible for keeping data. 
 *  
 * */
public class Model implements IModel, IServiceObserver, AsyncTaskCompleteListener<String>, AsyncTaskProgressListener<String>, IPreferenceSerializable {
	
public static final String CLASS_NAME = "Slonecznie_Model";		 // tag for log
private static final String MODEL_PREFERENCE_KEY="slonecznie_model"; // name of shared preferences file

private Hashtable<String, BaseVO> selected = new Hashtable<String, BaseVO>(); // user's selected search parameters
private ArrayList<IModelObserver> observers = new ArrayList<IModelObserver>(); // hold list of observers of this class
private IService service; // service to use
private SlonecznieApp mainApp; // main app instance
private XPath xpath; // xpath instance

private ArrayList<OperatorVO> m_vAllTourOperators; //!< list of all tour operators

private BatchImageDownloader m_oImageDownloader=null; //!< image downloader
private SendBookingInfoTask m_oAsyncSendBookingInfoTask; //!< booking task

private HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>(64); //!< image cache for thumbnails
private static final int REQUEST_COUNT_LIMIT = 15; //!< max results per request

// cache of search results, filled page by page
private ArrayList<SearchResultVO> m_vResultCache_GroupOffersList = new ArrayList<SearchResultVO>(); // cache group
private ArrayList<SearchResultVO> m_vResultCache_OffersList = new ArrayList<SearchResultVO>(); // cache offers
private int m_nOffersCount = -1; // count of group offers
private int m_nAvailableDatesCount = 0; // count of offers (available dates)
private String m_sCurrentOfferId; // currently selected offer id
private int m_nSelectedGroupIndex = -1; // index of currently selected group
private int m_nCurrentOfferIndex; // currently selected offer
private boolean m_bPreventDispatching=false; //!< prevents observer notification
private String m_sSendBookingInfoStatus;

private ArrayList<DestinationVO> m_vDestinations=null; //!< destinations, from config xml

// data having req/title pair
private ArrayList<BaseVO> m_vStandard=null; //!< standard, from config xml
private ArrayList<BaseVO> m_vDurations=null; //!< durations, from config xml
private ArrayList<BaseVO> m_vFoodServices=null; //!< food services, from config xml
private ArrayList<BaseVO> m_vAdultsCount=null; //!< adults count, from config xml
private ArrayList<BaseVO> m_vChildrenCount=null; //!< children count, from config xml
private ArrayList<BaseVO> m_vDepartures=null; //!< departures, from config xml

// manner in which data is retrieved from config xml
private String m_sDestinationsPath="/DATA/destinations/dest";
private String m_sCategoryPaths="/DATA/allStandard/standard";
private String m_sDurationPaths="/DATA/allDays/days";
private String m_sDeparturePaths="/DATA/allDepFrom/depFrom";
private String m_sAdultsPaths="/DATA/allAdults/adults";
private String m_sChildrenPaths="/DATA/allChildren/children";
private String m_sFoodPaths="/DATA/services/service";
private String m_sActiveOperators;
private String m_sActiveOperatorsPath="/DATA/activeOperators/activeOperators";
private String m_sAllOperatorsPath="/DATA/allOperators/operator";
private String m_sResponseCountPath="/response/count";

// cached string tags for UI
protected static final long DAY_IN_MS = 24*60*60*1000; //!< 1 day in ms
private String m_sCurrencySymbol=null;
private String m_sPriceResultTag=null;
private String m_sPriceOfferTag=null;
private String m_sFlyFromTag=null;
private String m_sOperatorNameTag=null;
private String m_sTravelPeriodTag=null;

private String m_sAdultsTag=null;
private String m_sChildrenTag=null;
private String m_sFoodServiceTag;
private String m_sTotalPriceTag;


/**
 * Constructor.
 * */
public Model(SlonecznieApp mainApp) {
	super();
	// keep reference to main app
	this.mainApp = mainApp;
}



// INITIALIZATION ============================================================

/**
 * Init method.
 * */
public void init() {
	if (DebugStatus.DEBUG) { // log
		Log.i(CLASS_NAME, "Model init ------------------------------------------------------");  
	}
	
	// get service from application
	service = mainApp.getService();
	
	// register as observers to service
	service.registerObserver(this);
}

/**
 * Return true if configuration file is not present.
 * */
public boolean needReloadSettings(){ // check if we need to reload settings
	// Returns false when init has not set the service yet, so a model that is not initialised
	// never asks for a reload.
	return ( ( service != null) && ( service.getDocumentData( ServiceQueryType.CONFIG_XML )==null ) );
}

/**
 * Reset model.
 *        
 * Reset model to initial state, cancel current tasks etc.
 * 
 * */
public void reset(){
	// reset everything
	// set values to -1
	m_sSendBookingInfoStatus=null;
	m_nOffersCount=-1;
	m_nCurrentOfferIndex=-1;
	m_nAvailableDatesCount=-1;
	m_nSelectedGroupIndex=-1;
	
	// clear cached images and results
	clearCache();
	resetSearchResultsList();
	
	// cancel ongoing tasks
	cancelBookingTask();
	cancelImageDownloadTask();
	
	// remove data
	selected.remove( ModelDataType.DESTINATION );
	selected.remove( ModelDataType.DATE_FROM );
	selected.remove( ModelDataType.DATE_TO );
	
	// The service is aborted after the local tasks are cancelled. The defaults below come from
	// lists already cached; if a list is still null, its selection becomes null.
	service.abort();
	
	// set defaults
	setCurrentFoodService(  findData(m_vFoodServices, null, null, "0")  );
	// findData returns null when no entry has id "0", so that selection is cleared.
	setCurrentChildren( findData( m_vChildrenCount, null, null, "0") );
	setCurrentAdults(  findData(m_vAdultsCount, null, null, "0")  );
	setCurrentDuration(   findData(m_vDurations, null, null, "0")   );
	setCurrentCategory(   findData(m_vStandard, null, null, "0")    );
	setCurrentDeparture(   findData(m_vDepartures, null, null, "0")    );
}

//cancel current image download task
protected void cancelImageDownloadTask(){
	if(m_oImageDownloader!=null){
		m_oImageDownloader.cancel(true);
		m_oImageDownloader=null;
	}
}

// cancel booking task
protected void cancelBookingTask(){
	if(m_oAsyncSendBookingInfoTask!=null){
		m_oAsyncSendBookingInfoTask.cancel(true);
		m_oAsyncSendBookingInfoTask=null;
	}	
}

// recycle and remove all cached bitmaps, keeping the same imageCache instance
protected void clearCache(){
	// clear imageCache
	if(DebugStatus.DEBUG){
		Log.i(CLASS_NAME, "clearCache()");
	}
	//clean
	 try {
		 if (imageCache!=null && imageCache.size()>0){
			 if(DebugStatus.DEBUG){
					Log.i(CLASS_NAME, ">imageCache.size()=" + imageCache.size());
			 }
			 Drawable d;
			 BitmapDrawable bd;
			 
			 for(Iterator<Map.Entry<String, Drawable>> it = imageCache.entrySet().iterator(); it.hasNext(); ) {
				 	d =   it.next().getValue();
		            if ( d!=null && (d instanceof BitmapDrawable) ){
		            	 bd = (BitmapDrawable)d;
		            	 // The bitmap is recycled before the entry is removed. A Drawable that
		            	 // callers got earlier from getImageDrawable becomes unusable after this.
		            	 bd.getBitmap().recycle();
		            }
		            // Removing through the iterator keeps the same map instance, which
		            // BatchImageDownloader also holds and fills.
		            it.remove();
		     } 
			 
			 if(DebugStatus.DEBUG){
					Log.i(CLASS_NAME, "<imageCache.size()=" + imageCache.size());
			 }			 
		 }
		
	} catch (Exception e){
		e.printStackTrace();
		
		if (DebugStatus.DEBUG) {
			Log.e(CLASS_NAME, "Can't clear cache!");
		}
	}
	
}

// USER SETTINGS ============================================================

/**
 * Return selected string value.
 * @param targetData ModeDataType , e.g. destination etc.
 * 
 * Creates string identifier.
 * 
 * */
public String getSelectedString(String targetData){
	if( selected.get(targetData) == null ){ // if not selected
		// custom string for particular data
		if (targetData == ModelDataType.DAY){
			// The word shown when nothing is chosen: duration gets its own text and every other
			// field shares one default. The comparison is by reference, so only the
			// ModelDataType.DAY constant matches.
			return "Dowolna";	 
		}else{
			return "WYBIERZ";
		}
	}else{ // otherwise return title of currently selected model data
		return selected.get(targetData).getTitle();
	}
}


/**
 * Return current destination.
 * 
 * */
public DestinationVO getCurrentDestinationData() {
	return (DestinationVO) selected.get(ModelDataType.DESTINATION);
}

/**
 * Return destination list.
 * 
 * Obtain list of destinations from config data.
 * 
 * */
public ArrayList<DestinationVO> getDestinationList() {
		
	if ( m_vDestinations == null ) {
		m_vDestinations = new ArrayList<DestinationVO>();
		Document doc = service.getDocumentData(ServiceQueryType.CONFIG_XML);
		
		if (xpath == null) {
			xpath = XPathFactory.newInstance().newXPath();
		} else {
			xpath.reset();
		}
	
		try { 
			NodeList nodes = (NodeList) xpath.evaluate( m_sDestinationsPath, doc, XPathConstants.NODESET);
			NamedNodeMap attr;
			Node title, id, req;
			
			for (int i = 0; i < nodes.getLength(); i++) {
				attr = nodes.item(i).getAttributes();
				if (attr != null) {
					
					title = attr.getNamedItem("title");
					
					id = attr.getNamedItem("id");
					req = attr.getNamedItem("req");
					
					// Every dest node needs title, req and id attributes. A missing one throws
					// NullPointerException, which the catch below turns into a null list that is
					// parsed again on the next call.
					m_vDestinations.add(new DestinationVO(title.getTextContent(), req.getTextContent(), id.getTextContent(), false, null));
				}
			}
		} catch (Exception e) {
			if (DebugStatus.DEBUG) {
				Log.e(CLASS_NAME, " error   " + e.toString() + "      " + e.getLocalizedMessage());	
			}
			// The list is left null rather than empty, so the next call tries to parse again.
			m_vDestinations = null;
		}
		
	}
	
	return m_vDestinations;
}


/**
 * Return destination list.
 * 
 * Return the regions for the country of given destination.
 * 
 * */
public ArrayList<DestinationVO> getDestinationList(DestinationVO  data) {
	if( m_vDestinations == null ){ // if destinations list is empty, fill it
		getDestinationList();
	}
	
	// Regions are looked up by the destination's title, so an item with an equal title but a
	// different req still selects that country.
	return ( data==null ) ? null : getDestinationList( data.getTitle() );
}

/**
 * Return destination list.
 * @param country country for which should list of regions be returned
 * 
 * Return the regions for given country.
 * 
 * */
public ArrayList<DestinationVO> getDestinationList( String country ) {

	if( m_vDestinations == null ){
		getDestinationList();
	}
	
	// gets country data
	DestinationVO currentItem = findDestinationData(country, null, null);

	if (currentItem == null) {
		return null;
	}
	

	ArrayList<DestinationVO> list = null;
	NodeList regions;
	try {
		// find regions of the given country
		regions = findNodes(m_sDestinationsPath + "[@title=\""+country+"\"]/region", service.getDocumentData(ServiceQueryType.CONFIG_XML));
		
		// check list conversion
		if (regions != null && regions.getLength() > 0) {
			list = nodesToArray(regions, currentItem.getTitle(), currentItem.getReq(), currentItem.getId(), currentItem.getTitle());
		}
		
	} catch( Exception e ) {
		if (DebugStatus.DEBUG) {
			Log.e(CLASS_NAME, "#getDestinationList(String country) " + e.toString() + " " + e.getStackTrace()[ 0 ]);
		}
		list = null;
	}
	
	return list;
}

/**
 * Set current destination
 * @param item DestinationVO containing new destination.
 * 
 * Set current destination and inform.
 * 
 * */
public void setCurrentDestination(DestinationVO item) {
	
	// if there is an object and it is not equal to the destination already selected
	if (item != null && (item == null || !item.equals(getCurrentDestinationData()))) {
		
		// Choosing the "any region" item selects the region's parent country, found by req,
		// instead of the region itself.
		if (item.isAnyRegion()) { // if is any region then it affects country
			BaseVO country = findDestinationData(null, item.getReq(), null);
			if (country != null) {
				// set country
				selected.put(ModelDataType.DESTINATION, country);
			} else {
				if (DebugStatus.DEBUG) {
					Log.e(CLASS_NAME, "There is no country for following region:" + item.getReq());
				}
			}
		} else {
			selected.put(ModelDataType.DESTINATION, item);
		}
		
		resetSearchResultsList();
		
		// notify
		notifyObservers(ModelDataType.DESTINATION);
	}
}


/**
 * Return category list.
 * 
 *  Assemble category list out of config data.
 * 
 * */
public ArrayList<BaseVO> getCategoryList() {
	
	if( m_vStandard==null ){			
		m_vStandard=new ArrayList<BaseVO>();
		
		try {
			Document doc=service.getDocumentData( ServiceQueryType.CONFIG_XML );
			NodeList nodes= findNodes(m_sCategoryPaths, doc);
			
			// if there is something
			if( nodes!=null && nodes.getLength() > 0 ){
				// parse into BaseVO
				m_vStandard = nodesToBaseVO(nodes);
			}
				
		} catch ( Exception e) {
			if( DebugStatus.DEBUG ){
				Log.e(CLASS_NAME, "#getCategoryList(y) " + e.toString() + " " + e.getStackTrace()[ 0 ]);
			}	
			m_vStandard=null;	
		}		
	}
	
	return m_vStandard;
	
}

/**
 * Return current category data.
 * 
 * */
public BaseVO getCurrentCategoryData() { // current data for category
	return selected.get( ModelDataType.STANDARD );
}

/**
 * Set current category. 
 * @param item BaseVO object of type standard to set
 * 
 * Set current category, reset search params, notify observers
 * 
 * */
public void setCurrentCategory(BaseVO item) {
	
	// A null item always clears the selection and notifies (a Hashtable holds no null), and
	// getReq() on it later throws in runServiceQuery. The same rule holds for every setter below.
	if (item == null || !item.equals(getCurrentCategoryData())) {
		if (item == null) selected.remove(ModelDataType.STANDARD); else selected.put(ModelDataType.STANDARD, item);
		resetSearchResultsList();
		notifyObservers( ModelDataType.STANDARD );
	}
}


/**
 * Return duration list.
 * 
 * Assemble duration list out of config data.
 * 
 * */
public ArrayList<BaseVO> getDurationList() {

	if( m_vDurations==null ){ // if list is null, fill it with config data
		
		m_vDurations=new ArrayList<BaseVO>();
		try {
			Document doc=service.getDocumentData( ServiceQueryType.CONFIG_XML );
			NodeList nodes= findNodes(m_sDurationPaths, doc) ;
			
			// if there is something
			if (nodes != null && nodes.getLength() > 0) {  
				// parse into BaseVO
				m_vDurations = nodesToBaseVO(nodes);
			}
				
		} catch ( Exception e) {
			if( DebugStatus.DEBUG ){
				Log.e(CLASS_NAME, "#getDurationList() " + e.toString() + " " + e.getStackTrace()[ 0 ]);
			}
			m_vDurations=null;	
		}	
	}

	return m_vDurations;
	
}

/**
 * Return current duration
 * 
 * */
public BaseVO getCurrentDuration() { // duration of travel, in days
	return selected.get( ModelDataType.DAY );
}
/**
 * Set current travel duration
 * 
 * Set current travel duration, reset search params, inform observers
 * 
 * */
public void setCurrentDuration(BaseVO item) {
	if (item == null || !item.equals(getCurrentDuration())) {
		if (item == null) selected.remove(ModelDataType.DAY); else selected.put(ModelDataType.DAY, item);
		
		resetSearchResultsList();
		notifyObservers( ModelDataType.DAY );
	}
}



/**
 * Return available food service options as a list.
 * 
 * */
public ArrayList<BaseVO> getFoodServiceList() {
	
	if(m_vFoodServices==null){
		
		m_vFoodServices=new ArrayList<BaseVO>();
		
		try {
			Document doc =service.getDocumentData( ServiceQueryType.CONFIG_XML );
			NodeList nodes= findNodes(m_sFoodPaths, doc) ;
			
			if( nodes!=null && nodes.getLength() > 0){
				m_vFoodServices = nodesToBaseVO(nodes);
			}
				
		} catch ( Exception e) {
			if(DebugStatus.DEBUG){
				Log.e( CLASS_NAME, "#getFoodServiceList() " + e.toString() + " " + e.getStackTrace()[0] );
			}
			m_vFoodServices=null;	
		}
	}
	
	return m_vFoodServices;
	
}
/**
 * Return current type of food service option.
 * 
 * */
public BaseVO getCurrentFoodService() { // current FOOD service option
	return selected.get(ModelDataType.SERVICE);
}
/**
 * Set current type of food service option.
 * 
 * Set current type of food service option, clean query results, inform observers
 * 
 * */
public void setCurrentFoodService(BaseVO item) {
	if (item == null || !item.equals(getCurrentFoodService())) {
		if (item == null) selected.remove(ModelDataType.SERVICE); else selected.put(ModelDataType.SERVICE, item);
		
		resetSearchResultsList();
		notifyObservers( ModelDataType.SERVICE );
	}
}

/**
 * Return number of adults.
 * 
 * Return a list of BaseVO representing possible number of adults. 
 * 
 * */
public ArrayList<BaseVO> getAdultsList() {
	
	if( m_vAdultsCount==null ){
		
		m_vAdultsCount=new ArrayList<BaseVO>();		
		
		try {
			Document doc=service.getDocumentData( ServiceQueryType.CONFIG_XML );
			NodeList nodes= findNodes(m_sAdultsPaths, doc);
			
			if( nodes!=null && nodes.getLength() > 0 ){
				m_vAdultsCount = nodesToBaseVO(nodes);
			}
				
		} catch ( Exception e) {
			if(DebugStatus.DEBUG){
				Log.e(CLASS_NAME, "#getAdultsList() " + e.toString() + " " + e.getStackTrace()[ 0 ]);
			}
			m_vAdultsCount=null;		
		}
	}
	
	return m_vAdultsCount;
	
}
/**
 * Return current adults count.
 * 
 * 
 * */
public BaseVO getCurrentAdults() { // current ADULTS count
	return selected.get( ModelDataType.ADULT );
}
/**
 * Set current adults count. 
 * 
 * */
public void setCurrentAdults(BaseVO item) {
	if (item == null || !item.equals(getCurrentAdults())) { // if item is not the same as item currently present using equals, then replace
		if (item == null) selected.remove(ModelDataType.ADULT); else selected.put(ModelDataType.ADULT, item);
		
		resetSearchResultsList();
		notifyObservers( ModelDataType.ADULT );
	}
}

/**
 * Return children count.
 * 
 * Return a list of BaseVO representing possible number of children. 
 * 
 * */
public ArrayList<BaseVO> getChildrenList() {
	
	if(m_vChildrenCount==null){
		m_vChildrenCount=new ArrayList<BaseVO>();	
		try {
			Document doc=service.getDocumentData( ServiceQueryType.CONFIG_XML );
			NodeList nodes= findNodes(m_sChildrenPaths, doc ) ;
			
			if( nodes!=null && nodes.getLength() > 0){
				m_vChildrenCount = nodesToBaseVO(nodes);
			}	
		} catch ( Exception e) {
			if(DebugStatus.DEBUG){
				Log.e(CLASS_NAME, "#getChildrenList() " + e.toString() + " " + e.getStackTrace()[ 0 ]);
			}
			m_vChildrenCount=null;	
		}		
		
	}
	
	return m_vChildrenCount;
	
}
/**
 * Return current children count.
 * 
 * */
public BaseVO getCurrentChildren() { // current children count
	return selected.get( ModelDataType.CHILDREN );
}
/**
 * Set new children count.
 * 
 * */
public void setCurrentChildren(BaseVO item) {
	if (item == null || !item.equals(getCurrentChildren())) {
		if (item == null) selected.remove(ModelDataType.CHILDREN); else selected.put(ModelDataType.CHILDREN, item);
		
		resetSearchResultsList();
		notifyObservers( ModelDataType.CHILDREN );
	}
}


/**
 * Return list of available departure points.
 * */
public ArrayList<BaseVO> getDepartureList() {
	
	if(m_vDepartures==null){
		
		m_vDepartures=new ArrayList<BaseVO>();
		
		try {
			Document doc=service.getDocumentData(ServiceQueryType.CONFIG_XML);
			NodeList nodes= findNodes(m_sDeparturePaths, doc);
			
			if(nodes!=null && nodes.getLength() > 0){
				m_vDepartures = nodesToBaseVO(nodes);
			}
		
		} catch ( Exception e) {
			if(DebugStatus.DEBUG){
				Log.e(CLASS_NAME, "#getDepartureList() " + e.toString() + " " + e.getStackTrace()[ 0 ]);
			}
			m_vDepartures=null;	
		}		
		
	}
	
	return m_vDepartures;
	
}
/**
 * Return current departure data.
 * 
 * */
public BaseVO getCurrentDeparture() {
	return selected.get( ModelDataType.DEPARTURE );
}
/**
 * Set current departure point.
 * 
 * */
public void setCurrentDeparture(BaseVO item) {
	if (item == null || !item.equals(getCurrentDeparture())) {
		if (item == null) selected.remove(ModelDataType.DEPARTURE); else selected.put(ModelDataType.DEPARTURE, item);
		
		resetSearchResultsList();
		notifyObservers( ModelDataType.DEPARTURE );
	}
}


/**
 * Set date for return flight. 
 * @param date long representing time beginning from jan 1st 1970 
 * 
 * Set date for return flight. 
 * 
 * */
public void setToDate(long date) {
	
	 // notify about changes
	boolean _bNewValue=false;
	DateVO d=(DateVO) selected.get( ModelDataType.DATE_TO );
	
	if( d==null){
		_bNewValue=true;
		selected.put( ModelDataType.DATE_TO, new DateVO(date) );
	}else if( date!=d.getTime() ){
		_bNewValue=true;
		d.setTimeInMillis(date);
	}
	
	if(_bNewValue){
		resetSearchResultsList();
		notifyObservers( ModelDataType.DATE_TO );
	}
	
}
/**
 * Return date of return flight.
 * 
 * */
public DateVO getToDate() {
	return (DateVO) selected.get( ModelDataType.DATE_TO );
}

/**
 * Return departure date.
 * 
 * 
 * */
public DateVO getFromDate() { // get time for departure
	return (DateVO) selected.get( ModelDataType.DATE_FROM );
}
/**
 * Set departure date.
 * 
 * Set departure date and notify observers when it changed.
 * */
public void setFromDate( long date ) { // set time for departure
	
	boolean _bNewValue=false;
	DateVO d=(DateVO) selected.get( ModelDataType.DATE_FROM );
	
	if( d==null){
		_bNewValue=true;
		selected.put( ModelDataType.DATE_FROM, new DateVO(date) );
	}else if( date!=d.getTime() ){
		_bNewValue=true;
		d.setTimeInMillis(date);
	}
	
	if(_bNewValue){
		resetSearchResultsList();
		notifyObservers( ModelDataType.DATE_FROM );
	}
	
}

/**
 * Return how many days, at least, has to pass till user can start travel
 * 
 * 
 * */
public long getFromTodayOffset() {
	return 2*DAY_IN_MS; // users will only be able to start date two days ahead from today
}

/**
 * Return offset between beginning of selected period and starting range of period, in ms.
 * 
 * 
 * */
public long getFromStartTripOffset(){
	return DAY_IN_MS;
}

/**
 * Return offers count.
 * 
 * 
 * */
public  int getOffersCount(){ // used for filling list with offers
	// -1 means the count is not known yet; callers that fill the list see it as 0.
	return m_nOffersCount>0?m_nOffersCount:0;
}

/**
 * Return available dates count.
 * 
 * 
 * */
public  int getAvailableDatesCount(){
	return m_nAvailableDatesCount;
}

/**
 * Checks if all fields were filled.
 * 
 * Check in basic approach if all fields were filled (but not their correctness).
 * 
 * */
public boolean checkAllRequiredFields(){ // check if all required were filled
	
	boolean destination = (selected.get( ModelDataType.DESTINATION) != null);
	boolean dateFrom = (selected.get( ModelDataType.DATE_FROM ) != null);
	boolean dateTo = (selected.get( ModelDataType.DATE_TO ) != null);
	
	return (destination && dateFrom && dateTo);
	
}


/**
 * Return symbol representing default currency.
 * 
 * */
public String getPriceCurrencySymbol(){ // get symbol of default currency
	
	if(m_sCurrencySymbol==null){
		m_sCurrencySymbol=mainApp.getResources().getString(R.string.currency_symbol);
	}
	
	return m_sCurrencySymbol;
	
}

/**
 * Return proper description for currency code.
 * @param currencyCode code of currency
 * 
 * Return proper symbol for currency code. 
 * 
 * */
public String getPriceCurrencySymbol(String currencyCode){ // get symbol for given currency code
	// The currency code must not be null. PLN maps to the app's own symbol; any other code is
	// shown as it is.
	return  ( (currencyCode.equals("PLN"))?getPriceCurrencySymbol():currencyCode  );
}

/**
 * Return result tag.
 * 
 * 
 * */
public String getResultPriceTag(){ // get description for price
	
	if(m_sPriceResultTag==null){
		m_sPriceResultTag=mainApp.getResources().getString(R.string.result_price_tag);
	}
	
	return m_sPriceResultTag;
	
}

/**
 * Return tag describing food service option.
 * 
 * 
 * */
public String getFoodServiceTag(){ // get Tag for food service
	
	if (m_sFoodServiceTag==null){
		m_sFoodServiceTag = mainApp.getResources().getString(R.string.food_service_tag);
	}
	
	return m_sFoodServiceTag;
}

/**
 * Return tag describing price per person.
 * 
 * 
 * */
public String getOfferPriceTag(){ // get Tag for price per person
	
	if(m_sPriceOfferTag==null){
		m_sPriceOfferTag=mainApp.getResources().getString(R.string.offer_price_tag);
	}
	
	return m_sPriceOfferTag;
}

/**
 * Return tag describing total price that has to be paid.
 * 
 * 
 * */
public String getTotalPriceTag(){ // get Tag for total price
	
	if (m_sTotalPriceTag==null){
		m_sTotalPriceTag= mainApp.getResources().getString(R.string.total_price_tag);
	}
	
	return m_sTotalPriceTag;
}

/**
 * Return a tag describing, how long travel takes.
 * 
 * 
 * */
public String getTravelPeriodTag(){ // get Tag describing period of travel
	
	if(m_sTravelPeriodTag==null){
		m_sTravelPeriodTag=mainApp.getResources().getString(R.string.travel_period_tag);
	}
	
	return m_sTravelPeriodTag;
	
}

/**
 * Return a Tag describing name of organizer giving offer.
 * 
 * 
 * */
public String getOperatorTag(){ // get Tag describing organizer name
	if(m_sOperatorNameTag==null){
		m_sOperatorNameTag=mainApp.getResources().getString(R.string.operator_name_tag);
	}
	
	return m_sOperatorNameTag;
}

/**
 * Return a Tag describing departure point.
 * 
 * 
 * */
public String getDepartureTag(){ // get Tag describing departure point
	if(m_sFlyFromTag==null){
		m_sFlyFromTag=mainApp.getResources().getString(R.string.fly_from_tag);
	}
	
	return m_sFlyFromTag;
}

/**
 * Return a Tag describing number of adults.
 * 
 * 
 * */
public String getAdultsTag(){ // get Tag describing number of adults
	
	if(m_sAdultsTag==null){
		m_sAdultsTag=mainApp.getResources().getString(R.string.adults_number_tag);
	}
	
	return m_sAdultsTag;
}

/**
 * Return a Tag describing number of children.
 * 
 * 
 * */
public String getChildrenTag(){ // get Tag describing number of children
	if(m_sChildrenTag==null){
		m_sChildrenTag=mainApp.getResources().getString(R.string.children_number_tag);
	}
	
	return m_sChildrenTag;
}

	
/**
 * Return offers list.
 * 
 * Return list of group offers.
 * 
 * */
public ArrayList<SearchResultVO> getSearchResultsList() {
	return m_vResultCache_GroupOffersList;
}
/**
 * Return another type offers list.
 * 
 * Return list of offers (available dates).
 * 
 * 
 * */
public ArrayList<SearchResultVO> getAvailableDatesList() {
	return m_vResultCache_OffersList;
}

/**
 * Tells if there are no search results.
 * 
 * Checks search results list and offers count.
 * 
 * 
 * */
public boolean searchResultsChanged() {
	if(DebugStatus.DEBUG){Log.d(CLASS_NAME, "searchResultsChanged()");}
	if(DebugStatus.DEBUG){Log.d(CLASS_NAME, "-- m_vResultCache_GroupOffersList == null - " + (m_vResultCache_GroupOffersList == null));}
	if(DebugStatus.DEBUG){Log.d(CLASS_NAME, "-- m_vResultCache_GroupOffersList.size() == 0 - " + ((m_vResultCache_GroupOffersList != null)?(m_vResultCache_GroupOffersList.size() == 0):null));}
	if(DebugStatus.DEBUG){Log.d(CLASS_NAME, "-- m_nOffersCount == -1 - " + (m_nOffersCount==-1));}
	// True only when the count is unknown and no groups are cached, which is the state right after
	// resetSearchResultsList.
	return ( (m_nOffersCount==-1) && ( (m_vResultCache_GroupOffersList==null) || (m_vResultCache_GroupOffersList.size()==0) ) );
}

/**
 * Store index of group of offers that user selected.
 * */
public void setCurrentGroupIndex(int position) {
	m_nSelectedGroupIndex=position;
}
/**
 * Return index of group of offers that user selected.
 * */
public int getCurrentGroupIndex() {
	return m_nSelectedGroupIndex;
}

// PROTECTED UTILITIES ========================================================
/**
 * Execute search with given query ( xpath, path ) under obj. 
 * 
 * Execute search with given query ( xpath, path ) under obj. 
 * 
 * */
protected NodeList findNodes(String p_sPath, Object source){ // execute search with given query ( xpath, path ) under obj.
	// create or reset XPath
	if (xpath == null) {
		xpath = XPathFactory.newInstance().newXPath();
	} else {
		xpath.reset();
	}
	
	NodeList list = null;
	try { 
		list = (NodeList) xpath.evaluate( p_sPath, source, XPathConstants.NODESET);
	} catch( Exception e ){
		if( DebugStatus.DEBUG ){
			Log.e( CLASS_NAME, "#findNodes(String p_sPath)   " + e.toString() + "      " + e.getLocalizedMessage() ); 
		}	
	}
	
	return list;
}

/**
 * Convert list of nodes to list of BaseVO.
 * 
 * Convert list of nodes to list of BaseVO.
 * 
 * */
protected ArrayList<BaseVO> nodesToBaseVO( NodeList nodes ) { // convert list of nodes to list of BaseVO
	if (nodes != null) {
		ArrayList<BaseVO> list = new ArrayList<BaseVO>();
		NamedNodeMap attr;
		Node title, id, req;
		
		String t, r, s;
		for (int n = 0; n < nodes.getLength(); n++) {
			attr = nodes.item(n).getAttributes();
			if (attr != null) {
				
				title = attr.getNamedItem("title");
				
				id = attr.getNamedItem("id");
				req = attr.getNamedItem("req");
				
				t = null;
				r = null;
				s = null;
				
				if (title != null) { // get title
					t = title.getTextContent();
				}
				
				
				if (req != null) { // get req
					r = req.getTextContent();
				}
				
				if (id != null) { // get <id>
					s = id.getTextContent();
				}
				
				// add to list
				list.add(new BaseVO(t, r, s));
			}
		}
		
		return list;
	}
	
	return null;
}

/**
 * Parse nodes into list of SearchResultVO.
 * 
 * Parse nodes into list of SearchResultVO.
 * 
 * */
protected void nodesToSearchResultVO( NodeList nodes, /* affects params[0]*/ ArrayList<SearchResultVO> list ) {
	
	// if data is no good
	if( nodes==null || list==null ){
		return;
	}
	
	// create or reset XPath
	if (xpath == null) {
		xpath = XPathFactory.newInstance().newXPath();
	} else {
		xpath.reset();
	}
	
	NodeList children;
	// These paths are relative to the obj node, while the evaluate calls below run on obj.
	String 	_sPathThumb = "hotelData/images/thumb";
	String 	_sPathPictures = "hotelData/images/pictures/picture";
	String	_sPathTexts = "hotelData/texts/text";
	ArrayList<String> picList;
	ArrayList<TextEntry> textList;
	Node ofr,id,price,tourOp,status,subject,content, obj,trp,hotelName,category,country,region,objCode,serviceDesc,hotelData,rating,depDate,rDepDate,depName;
	
	for (int n = 0; n < nodes.getLength(); n++) {
		
		SearchResultVO item = new SearchResultVO();
		
		// get child nodes and find <obj> node
		ofr= nodes.item(n);
		if(ofr!=null && ofr.hasChildNodes()){
			
			children = ofr.getChildNodes();
			obj=getNode("obj", children);
			trp=getNode("trp", children);
			

			if (obj != null) { // if offer xml has obj node
				NamedNodeMap attr = obj.getAttributes();
				if (attr != null) {
					
					//get elements from <obj> node
					hotelName = attr.getNamedItem("name");
					
					String hn="";
					if (hotelName != null) {
						hn = hotelName.getTextContent();
					}
					
					// collapse double spaces in hotel names
					hn=hn.replaceAll("  ", " ");
					hn=hn.replaceAll("  ", " ");

					category = attr.getNamedItem("category");
					
					String cat="0";
					if (category != null) {
						cat = category.getTextContent();
					}

					country = attr.getNamedItem("country");
					String cou=null;
					if (country != null) {
						cou = country.getTextContent();
					}
					
					region = attr.getNamedItem("region");
					String reg=null;
					if (region != null) {
						reg = region.getTextContent();
					}
					// With no country attribute the text starts with "null"; with no region
					// attribute nothing is appended.
					item.setCountry( (cou + ((reg != null)?", "+reg:"")).trim() );
					
					objCode = attr.getNamedItem("code");
					String obc=null;
					if (objCode != null) {
						obc = objCode.getTextContent();
					}
					
					item.setObjCode(obc);
					
					item.setHotelName(StringUtils.toTitleCase( hn ).trim());
					// The category must be a whole number; a missing attribute counts as "0", and
					// any other text throws NumberFormatException out of the whole parse.
					int stars = Integer.parseInt(cat);
					item.setStarCount(stars);
					
					serviceDesc = attr.getNamedItem("serviceDesc");
					//serviceDesc
					String foodService="";
					if (serviceDesc != null) {
						foodService = serviceDesc.getTextContent();
					}
					item.setFoodService( foodService );
					
					rating = attr.getNamedItem("rating");
					String hotelRating="";
					if (rating != null) {
						hotelRating = rating.getTextContent();
					}
					
					item.setRating( hotelRating );
					
					
				} else {
					if (DebugStatus.DEBUG) {
						Log.e(CLASS_NAME, "Node 'obj' is missing attributes.");
					}	
				}

				// get elements from <hotelData> node
				hotelData= getNode("hotelData", obj.getChildNodes());
				if(hotelData!=null){
					
					try {
						
						NodeList thumb = (NodeList) xpath.evaluate( _sPathThumb, obj,  XPathConstants.NODESET);
						
						if(thumb!=null && thumb.getLength() > 0){
							item.setThumbUrl(   thumb.item(0).getTextContent()  );
						}
						
						if(DebugStatus.DEBUG){
							Log.d(CLASS_NAME, "thumb url="+item.getThumbUrl() );
						}
					
					} catch (XPathExpressionException e) {
						e.printStackTrace();
					}				
					
					try {
						
						NodeList pics= (NodeList) xpath.evaluate( _sPathPictures, obj, XPathConstants.NODESET);
						
						if(pics!=null && pics.getLength() > 0){
							picList = new ArrayList<String>();
							
							for(int i = 0; i < pics.getLength(); i++){
								picList.add( pics.item(i).getTextContent() );
							}						
							
							item.setGalleryImages(picList);
						}
							
					} catch (XPathExpressionException e) {
						e.printStackTrace();
					}
					
					try {
						
						NodeList texts= (NodeList) xpath.evaluate( _sPathTexts, obj, XPathConstants.NODESET);
						TextEntry t;
						
						if(texts!=null && texts.getLength() > 0){
							textList = new ArrayList<TextEntry>();
							
							for(int i=0; i < texts.getLength(); i++){
								//fetch subject and content
								t=new TextEntry();
								
								subject=getNode("subject", texts.item(i).getChildNodes());
								if(subject!=null){
									t.subject=StringUtils.toTitleCase( subject.getTextContent() ).trim();
									// One pass turns each run of two spaces into one.
									t.subject=t.subject.replaceAll("  ", " ");
								}
								
								content=getNode("content", texts.item(i).getChildNodes());
								if(content!=null){
									t.content=StringUtils.fromHtmlEntities( content.getTextContent() ).trim();
									t.content=t.content.replaceAll("  ", " ");
								}								
								
								textList.add(t);
							}						
							
							item.setDescriptionData(textList);
						}
							
					} catch (XPathExpressionException e) {
						e.printStackTrace();
					}

				}
								
			}
			
			// get <trp> out of offer xml
			
			if(trp != null ){
				
				NamedNodeMap attr = trp.getAttributes();
				if (attr != null) {
					
					//get elements from <trp> node
					depDate = attr.getNamedItem("depDate");
					String dd="";
					if (depDate != null) {
						dd = depDate.getTextContent();
					}
					
					rDepDate = attr.getNamedItem("rDepDate");
					String rd="";
					if (rDepDate != null) {
						rd = rDepDate.getTextContent();
					}
					
					depName = attr.getNamedItem("depDesc");
					String s="";
					if (depName != null) {
						s = depName.getTextContent();
					}
					item.setDepDate(dd);
					item.setRetDate(rd);
					item.setDepDesc(s);
				}
			}
			
		}
		
		
		// get properties
		String _sId;
	
		// get attributes
		NamedNodeMap attr = ofr.getAttributes();
		if (attr != null) {
			
			//get elements 
			id = attr.getNamedItem("id");
			price = attr.getNamedItem("price");
			tourOp = attr.getNamedItem("tourOp");
			status = attr.getNamedItem("status");
			
			_sId = null;
			
			if (id != null) {
				_sId = id.getTextContent();
			}
			
			String p="0";
			if (price != null) {
				p = price.getTextContent();
			}
			
			String top=null;
			if (tourOp != null) {
				top = tourOp.getTextContent();
			}
			
			String s=null;
			if (status != null) {
				s = status.getTextContent();
			}
			
			// The id is the node's position within this page, not in the whole list, so it repeats
			// between pages.
			item.setId(n+"");
			item.setReq(_sId);
			item.setTitle(_sId);
			
			item.setOfferId(_sId);
			// The price must be a whole number ("0" when missing); a decimal or empty value throws
			// NumberFormatException.
			item.setPrice( Integer.parseInt(p) );
			item.setTourOp(top);
			// Operator names are resolved against the list built from the config; before the
			// config arrives they are null.
			item.setTourOpName( getTourOpName (top) );
			item.setStatus(s);
			
			// add SearchResultVO
			list.add(item);
		}
		
	}
	
}
/**
 * Return child node with nodeName.
 * 
 * 
 * */
protected Node getNode(String nodeName, NodeList list){
	
	if(list==null || list.getLength()==0){
		return null;
	}
	
	// Searching backwards means the last matching child wins when several share the name.
	for( int i = list.getLength() - 1; i >= 0; --i ){
		if(list.item(i).getNodeName().equals(nodeName)){
			return list.item(i);
		}
	}

	return null;
}

/**
 * Return list of DestinationVO out of node list.
 * @param nodes list of nodes with data
 * @param defaultTitle string to be used as title if title is not found
 * @param defaultReq string to be used as req if req is not found
 * @param defaultId string to be used as id if id is not found
 * @param regionsCountry string with name of country for which data applies
 * 
 * Return list of DestinationVO out of node list.
 * 
 * */
protected ArrayList<DestinationVO> nodesToArray(
		NodeList nodes, String defaultTitle,
		String defaultReq, String defaultId,
		String regionsCountry) { // convert list of nodes to list of DestinationVO
	
	if (nodes != null) { // if there is any data
		
		ArrayList<DestinationVO> list = new ArrayList<DestinationVO>();
		NamedNodeMap attr;
		Node title, id, req;
		boolean isRegion;
		String t, r, i;
		
		for (int n = 0; n < nodes.getLength(); n++) {
			
			attr = nodes.item(n).getAttributes();
			if (attr != null) {
				
				title = attr.getNamedItem("title");
				id = attr.getNamedItem("id");
				req = attr.getNamedItem("req");
							
				// Only nodes named "region" are marked as regions and get the country name
				// attached; empty title, id or req fall back to the parent's values.
				isRegion = (nodes.item(n).getNodeName().equalsIgnoreCase("region"));
				
				t = defaultTitle;
				i = defaultId;
				r = defaultReq;
				
				if (title != null) {
					try {
						t = title.getTextContent();	
					} catch (DOMException e) {
						t = defaultTitle;
					}
				}
				
				if (t!= null && t.equalsIgnoreCase("")) {
					t = defaultTitle;
				}
				
				if (id != null) {
					try {
						i = id.getTextContent();
					} catch (DOMException e) {
						i = defaultId;
					}
				}
				
				if (i!= null && i.equalsIgnoreCase("")) {
					i = defaultId;
				}
				
				if (req != null) {
					try {
						r = req.getTextContent();
					} catch (DOMException e) {
						r = defaultReq;
					}
				}
				
				if (r!= null && r.equalsIgnoreCase("")) {
					r = defaultReq;	
				}
				
				list.add(new DestinationVO(t, r, i, isRegion, (isRegion)?regionsCountry:null));
			}
		}
		
		return list;
	}
	
	return null;
}

/**
 * Return destination data, that can be identified with req, title or id of given type.
 * @param title string with title of destination looked for
 * @param req string with req pointing to destination looked for
 * @param id string with id of destination looked for
 * 
 * Return destination data, that can be identified with req, title or id of given type.
 * 
 * */
protected  DestinationVO findDestinationData( String title, String req, String id ){
	
	if( m_vDestinations==null ){
		getDestinationList();
	}
	
	return findDestinationData( m_vDestinations, title, req, id );

}

/**
 * Remove duplicate BaseVO objects.
 * 
 * Remove duplicate BaseVO objects.
 * 
 * */
protected void removeDuplicates( ArrayList<BaseVO> list ){// remove duplicate BaseVO objects
	 
	if(list==null || list.size()==0){
		return;
	}
	
	BaseVO item;
	int i= list.size();
	
	
	while( --i>=0 ){
		item = list.get(i);
		// The list is walked from the end, so the first occurrence (as judged by equals) is kept
		// and later copies are removed. Example: [A, B, A] becomes [A, B]. Each step calls
		// indexOf, so the cost grows with the square of the size.
		if( list.indexOf( item )!=i ){
			list.remove(i);
		}
	}
}

/**
 * Remove duplicate DestinationVO objects.
 * 
 * Remove duplicate DestinationVO objects.
 * 
 * */
protected  void removeDestinationDuplicates( ArrayList<DestinationVO> list ){ // remove duplicate DestinationVO objects

	if(list==null || list.size()==0){
		return;
	}
	
	DestinationVO item;
	int i= list.size();
	
	
	while( --i>=0 ){
		item = list.get(i);
		if( list.indexOf( item )!=i ){
			list.remove(i);
		}
	}
}

/**
 * Find destination data of given request or title or id in given list.
 * @param list list to look through
 * @param title string with title of destination looked for
 * @param req string with req pointing to destination looked for
 * @param id string with id of destination looked for
 * 
 * Find destination data of given request or title or id in given list.
 * 
 * */
protected DestinationVO findDestinationData( ArrayList<DestinationVO> list, String title, String req, String id ){
	
	if( list != null ){
		
		int i = list.size();
		
		// When several fields are given, an entry matching any of them counts. The list is walked
		// from the end, so the last match wins. Each entry must have a non-null title, req and id
		// for the field being compared.
		while (--i >= 0) {
			if (title != null && list.get(i).getTitle().equalsIgnoreCase(title) ) {
				return list.get(i);
			}

			if (req != null && list.get(i).getReq().equalsIgnoreCase(req) ) {
				return list.get(i);
			}

			if (id != null && list.get(i).getId().equalsIgnoreCase(id) ) {
				return list.get(i);
			}

		}		
		
	}
	
	return null;
	
}

/**
 * Find BaseVO data of given title or req or id in given list.
 * 
 * 
 * */
protected BaseVO findData(ArrayList<BaseVO> list, String title, String req, String id ){
	
	if( list != null ){
		
		int i = list.size();
		
		// Works like findDestinationData: any non-null argument can match, and the last match in
		// the list wins. A separator's missing req matches no req. The defaults use id "0", so
		// every config list is expected to hold an entry with that id.
		while (--i >= 0) {
			if (title != null && list.get(i).getTitle().equalsIgnoreCase(title) ) {
				return list.get(i);
			}

			if (req != null && req.equalsIgnoreCase(list.get(i).getReq()) ) {
				return list.get(i);
			}

			if (id != null && list.get(i).getId().equalsIgnoreCase(id) ) {
				return list.get(i);
			}

		}
		
	}
	
	return null;

}

/**
 * Clear offers cache and create new arraylist.
 * 
 * Clear offers cache and create new arraylist.
 * 
 * */
protected void resetSearchResultsList(){ // clear offers cache and create new arraylist
	
	// While settings are being restored (m_bPreventDispatching), results and thumbnails are kept,
	// so readSettings does not wipe the cache once for each restored field.
	if(!m_bPreventDispatching){ 
		m_nOffersCount=-1;
		
		// clearCache recycles the bitmaps, so any view still showing an old thumbnail must drop it
		// before drawing again.
		clearCache();
		
		
		if (m_vResultCache_GroupOffersList == null) {
			m_vResultCache_GroupOffersList = new ArrayList<SearchResultVO>();
		} else {
			m_vResultCache_GroupOffersList.clear();
		}
		
		resetOffersResultList();
	}
	
}

/**
 * Clear and recreate OffersResultList.
 * 
 * Clear and recreate OffersResultList.
 * 
 * */
protected void resetOffersResultList(){
	m_nAvailableDatesCount=-1;
	m_sCurrentOfferId=null;
	m_nCurrentOfferIndex=-1;
	
	if (m_vResultCache_OffersList == null) { // recreate
		m_vResultCache_OffersList = new ArrayList<SearchResultVO>();
	} else { // clear
		m_vResultCache_OffersList.clear();
	}	
	
}


protected void fetchThumbnails(ArrayList<SearchResultVO> urlSourceList) { // load thumbnails and put them to cache
	
	if (urlSourceList != null) {
		if(DebugStatus.DEBUG){
			Log.i(CLASS_NAME, "fetchThumbnails(ArrayList<SearchResultVO> urlSourceList(size)=" + urlSourceList.size() + ")");
		}
		// Only one downloader runs at a time. A new one is created only when none exists or the
		// previous one has FINISHED, because an AsyncTask can be executed only once.
		if( (m_oImageDownloader==null) || (m_oImageDownloader.getStatus().equals( AsyncTask.Status.FINISHED )) ){
			String url;
			m_oImageDownloader=new BatchImageDownloader(imageCache, ServiceQueryType.THUMBNAILS_LOADED,this);
			
			for (int i = 0; i < urlSourceList.size(); i++) {
				url = urlSourceList.get(i).getThumbUrl();
				m_oImageDownloader.addUrl(url);					
			}// for
			
		    m_oImageDownloader.execute();
			
		}else{
			
			if(DebugStatus.DEBUG){
				Log.e(CLASS_NAME, "fetchThumbnails() must wait.");
			}	
			
			// downloader is still running, append urls to it
			if (m_oImageDownloader != null) {
				String url;
				for (int i = 0; i < urlSourceList.size(); i++) {
					url = urlSourceList.get(i).getThumbUrl();
					m_oImageDownloader.addUrl(url);					
				}// for			
			}// if
		}//else
	}
	
}

/**
 * Return true if doc contains ERROR status.
 * 
 * Return true if doc contains ERROR status.
 * 
 * */
private boolean errorInResponse(Document doc) { // return true if doc contains ERROR status
	StatusVO status=QueryUtils.getStatus(doc);
	// QueryUtils.getStatus is expected to return a non-null status; a null status field throws
	// here.
	return ( status.getStatus().equals(StatusVO.STATUS_ERROR) );
}

// tour operators
/**
 * Return name of tour operator identified by suplied code.
 * 
 * Return name of tour operator identified by suplied code.
 * 
 * */
public String getTourOpName(String p_sCode) {

	if (m_vAllTourOperators != null && m_vAllTourOperators.size() > 0) {

		for (int i =  m_vAllTourOperators.size()-1; i >= 0; --i) {

			// Every operator in the list has a non-null code, because updateServiceData skips
			// empty codes. Returns null when the code is unknown or the config has not loaded.
			if (m_vAllTourOperators.get(i).getCode().equals(p_sCode)) {
				return m_vAllTourOperators.get(i).getName();
			}

		}

	}

	return null;
}

/**
 * Set current offer id and find its index in offers cache.
 * 
 * 
 * */
public void setCurrentOfferId(String p_sOfferId) {
	
	m_sCurrentOfferId=p_sOfferId;
	m_nCurrentOfferIndex=-1;

	// search for current offers in cache for list
	for (int i = 0; i < m_vResultCache_OffersList.size(); i++) {
		// The index is looked up only in the offers that are cached now. If the offer has not been
		// loaded, getCurrentOffer returns null while the id is still kept.
		if (m_vResultCache_OffersList.get(i).getOfferId() != null && m_vResultCache_OffersList.get(i).getOfferId().equals(p_sOfferId)) {
			m_nCurrentOfferIndex = i;
			break;
		}
	}
}

/**
 * Return current offer id.
 * 
 * Return current offer id.
 * 
 * */
public String getCurrentOfferId() {
	return m_sCurrentOfferId;
}
/**
 * Return current offer data.
 * 
 * Return current offer data.
 * 
 * */
public SearchResultVO getCurrentOffer() {
	return (m_vResultCache_OffersList != null && m_nCurrentOfferIndex >= 0 && m_vResultCache_OffersList.size() > m_nCurrentOfferIndex) ? m_vResultCache_OffersList.get(m_nCurrentOfferIndex) : null;
}

/**
 * Run service query.
 * @param serviceQueryType type of query
 * @param objCode code of particular object for which query should be ran
 * @param nextAvailablePage indicates if there should be used previous parameters for limits or not
 * @param limit not used
 * 
 * Initiate and run service query.
 * 
 * 
 * */
public void runServiceQuery(String serviceQueryType, String objCode,  boolean nextAvailablePage, int limit) {
	if (DebugStatus.DEBUG) {
		Log.i(	CLASS_NAME,
				"runServiceQuery(String serviceQueryType = "
						+ serviceQueryType + ", String objCode = " + objCode
						+ ", boolean nextAvailablePage = " + nextAvailablePage
						+ ", int limit = " + limit + ")");
	}
	
	if( service.isServiceBusy() ){
		if (DebugStatus.DEBUG) {
			Log.e(CLASS_NAME, "-- The query will not run as service is busy handling previous request.");	
		}
	}

	int limit_from = 1, // index of first requested result
		results_limit = REQUEST_COUNT_LIMIT; // max results number
	
	String obj_code="";
	
	// Query types are compared by reference with ==, so this only matches when the caller passes
	// the ServiceQueryType constant itself; a string built at runtime with equal text will not
	// match any branch here.
	if (serviceQueryType == ServiceQueryType.GROUPS && nextAvailablePage) {
		// Paging continues after the results already cached. Example: with 15 groups cached, the
		// next request starts at result 16.
		limit_from = m_vResultCache_GroupOffersList != null ? m_vResultCache_GroupOffersList.size() + 1 : 0 + 1;
	}
	
	if (serviceQueryType == ServiceQueryType.GROUPS_COUNT ) {
		// A GROUPS_COUNT request always starts at result 10000, whatever paging state there is.
		limit_from = 10000;
	}	
	
	if (serviceQueryType == ServiceQueryType.OFFERS ) {
		obj_code=objCode; // code of object for which offers are requested
		
		if(nextAvailablePage){ // get next set of results
			limit_from = m_vResultCache_OffersList != null ? m_vResultCache_OffersList.size() + 1 : 0 + 1;
		}else{ // otherwise reset
			// A fresh OFFERS query drops the offers cached so far, so the count is read again from
			// the next response (see the m_nAvailableDatesCount == -1 check in updateServiceData).
			m_nAvailableDatesCount=-1; // reset
			m_vResultCache_OffersList.clear(); // and clear cache of offers
		}
	}
	
	// run the service
	ServiceQuery _oSearchQuery = new ServiceQuery( 
			serviceQueryType, 
			selected.get(ModelDataType.DESTINATION).getReq(),  
			selected.get( ModelDataType.DATE_FROM ).getReq(),  
			selected.get( ModelDataType.DATE_TO ).getReq(),  
			selected.get( ModelDataType.ADULT ).getReq(),  
			selected.get( ModelDataType.CHILDREN ).getReq(), 
			selected.get( ModelDataType.SERVICE ).getReq(),  
			selected.get(ModelDataType.DAY).getReq(),  
			selected.get(ModelDataType.STANDARD).getReq(),
			selected.get(ModelDataType.DEPARTURE).getReq(),
			results_limit, 
			limit_from ,
			obj_code, 
			m_sActiveOperators );

	service.execute(_oSearchQuery);
	
}

/**
 * Run service query with default settings.
 * 
 * Run service query with default settings.
 * 
 * */
public void runServiceQuery( String serviceQueryType )  {
	// These overloads pass a limit that the main method ignores; the page size is always
	// REQUEST_COUNT_LIMIT.
	runServiceQuery( serviceQueryType, "", false, 1);
}

/**
 * Run service query.
 * @param serviceQueryType type of query
 * @param nextAvailablePage indicates if there should be used previous parameters for limits or not
 * 
 * Run variation of service query.
 * 
 * 
 * */
public void runServiceQuery( String serviceQueryType,  boolean nextAvailablePage )  {
	runServiceQuery( serviceQueryType, "", nextAvailablePage, 1);
}

/**
 * Run service query variation.
 * @param p_sQueryType query type
 * @param p_sOfferId code of offer checked
 * @param p_sTourOp code of tour operator
 * 
 * Run service query variation. 
 * 
 * */
public void runServiceQuery(	String p_sQueryType, String p_sOfferId,
								String p_sTourOp  ) {
	if (DebugStatus.DEBUG) {
		Log.i(	CLASS_NAME,
				"runServiceQuery(String p_sQueryType="
						+ p_sQueryType + ", String p_sOfferId=" + p_sOfferId
						+ ", String p_sTourOp =" + p_sTourOp + ")");
	}
	
	ServiceQuery query= new ServiceQuery( 
			p_sQueryType, 
			p_sOfferId,
			p_sTourOp ,
			selected.get( ModelDataType.ADULT ).getReq(),
			selected.get( ModelDataType.CHILDREN ).getReq()
	);
	
	service.execute(query);	
}


/**
 * Check the state of specific query.
 * 
 * Check the state of specific query.
 * 
 * */
public boolean isQueryRunning( String serviceQueryType ) {
	
		boolean _bStatus;
		
		if( serviceQueryType.equals(ServiceQueryType.SEND_BOOKING_INFO) ){
			_bStatus=!( (m_oAsyncSendBookingInfoTask==null) || m_oAsyncSendBookingInfoTask.getStatus().equals( AsyncTask.Status.FINISHED ) );
		}else{
			_bStatus=service.isQueryRunning(serviceQueryType);
		}
		
		if(DebugStatus.DEBUG){
			Log.i(CLASS_NAME, "isQueryRunning(String serviceQueryType=" + serviceQueryType + ")="+ _bStatus);
		}
		
		return _bStatus;
		
}

/**
 * Get result status of booking request.
 * 
 * Get result status of booking request.
 * 
 * */
public String getSendBookingInfoStatus(){
	
	 return m_sSendBookingInfoStatus;
	
}

/**
 * Send booking information.
 * 
 * Send booking information.
 * 
 * */
public void sendBookingInfo( ArrayList<NameValuePair> params ){
	
	// A new booking send starts only when no task exists or the previous one has FINISHED; a call
	// made while a send is running is dropped silently.
	if( (m_oAsyncSendBookingInfoTask==null) || (m_oAsyncSendBookingInfoTask.getStatus().equals( AsyncTask.Status.FINISHED )) ){
		m_oAsyncSendBookingInfoTask=new  SendBookingInfoTask(service.getBookingRequestURL(), this );
		m_oAsyncSendBookingInfoTask.execute(params);
	}
	
}

/**
 * Return image from cache identified by url.
 * @param url string with url identifying requested image
 * 
 * Return image from cache identified by url.
 * 
 * */
public Drawable getImageDrawable(String url) { // get image from cache
	return (imageCache!=null && imageCache.containsKey(url) ) ? imageCache.get(url) : null;
}

/**
 * Update service data.
 * @param serviceData type of data to update
 * 
 * Update service data.
 * 
 * 
 * */
public void updateServiceData(String serviceData) {// update service data
	

	if (DebugStatus.DEBUG) {
		Log.w(CLASS_NAME, "UPDATE SERVICE DATA: " + serviceData);
	}
	
	// create or reset XPath
	if (xpath == null) {
		xpath = XPathFactory.newInstance().newXPath();
	} else {
		xpath.reset();
	}
	
	// choose how to update data depending on serviceData parameter
	// .. case for config
	if (serviceData == ServiceQueryType.CONFIG_XML) { // update configuration data
		Document doc = service.getDocumentData(ServiceQueryType.CONFIG_XML);
		
		NodeList nodes;
		NodeList operators;
		int i;
		
		try {
			
			nodes = (NodeList) xpath.evaluate(m_sActiveOperatorsPath, doc, XPathConstants.NODESET);
			// The activeOperators node must exist. Without it item(0) is null and the exception
			// skips the rest of the config update, including the defaults and the CONFIG_XML
			// notification.
			m_sActiveOperators = nodes.item(0).getTextContent();

			operators = (NodeList) xpath.evaluate(m_sAllOperatorsPath, doc, XPathConstants.NODESET);
			
			
			if (operators != null && operators.getLength() > 0) {
				
				NamedNodeMap attr;
				Node _oCode, _oName;
				String _sCode, s;
				m_vAllTourOperators = new ArrayList<OperatorVO>();
				
				for (i = 0; i < operators.getLength(); i++) {

					attr = operators.item(i).getAttributes();
					
					if (attr != null) {

						_oCode = attr.getNamedItem("code");
						_sCode = null;
						if (_oCode != null) {
							_sCode = _oCode.getTextContent();
						}
						
						_oName = attr.getNamedItem("name");
						s = "";
						if (_oName != null) {
							s = _oName.getTextContent();
						}
						
						if (_sCode != null && !_sCode.equals("")) {
							m_vAllTourOperators.add(new OperatorVO(	_sCode, s));
						}

					}
				}
			}
			
			// food service
			getFoodServiceList();
			// Each list is built before its default is chosen, because findData on a null list
			// returns null and would clear the selection.
			setCurrentFoodService(  findData(m_vFoodServices, null, null, "0")  );
			
			// children count
			getChildrenList();
			setCurrentChildren( findData( m_vChildrenCount, null, null, "0") );
			
			// adults
			getAdultsList();
			setCurrentAdults(  findData(m_vAdultsCount, null, null, "0")  );
			
			// duration
			getDurationList();
			setCurrentDuration(   findData(m_vDurations, null, null, "0")   );				
			
			// standard
			getCategoryList();
			setCurrentCategory(   findData(m_vStandard, null, null, "0")    );
			
			// departure
			getDepartureList();
			setCurrentDeparture(    findData(m_vDepartures, null, null, "0")    );
			
			
			notifyObservers(ServiceQueryType.CONFIG_XML);
			
		} catch (Exception e) {
			if (DebugStatus.DEBUG) {
				Log.e(CLASS_NAME, " error   " + e.toString() + "      "
						+ e.getStackTrace()[0]);
			}
		}
	} else if( serviceData.equalsIgnoreCase(ServiceQueryType.GROUPS_COUNT) ) {
		// offers count arrived
		Document doc = service.getDocumentData(ServiceQueryType.GROUPS_COUNT);
		
		boolean error;
		StatusVO status=QueryUtils.getStatus(doc);
		
		error=status.getStatus().equals(StatusVO.STATUS_ERROR);
		
		// an ERROR with errorId 3 is not reported as an error
		if( (error) && (status.getErrorId()!=3) ){ 
			
			if( DebugStatus.DEBUG ){
				Log.e(CLASS_NAME, "Error status for GROUPS_COUNT, message:"+status.getMessage() );
			}	
			
			notifyObservers( ServiceQueryType.ERROR );
			
		}else{ // store count
			
			// get amount of results
			NodeList countNodes = (m_sResponseCountPath == null) ? null
					: findNodes(m_sResponseCountPath, doc);
	
			if (countNodes != null && countNodes.getLength() > 0) {
				try {
					// The count is parsed from the text of the first /response/count node; text
					// that is not a number falls back to 0.
					m_nOffersCount = Integer.parseInt(countNodes.item(0)
							.getTextContent());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					if (DebugStatus.DEBUG) {
						Log.e(CLASS_NAME, "Incorrect number format to parse. Defaulted to 0.");
					}
					m_nOffersCount = 0;
				}
			} else {
				m_nOffersCount = 0;
			}
			
			notifyObservers(ServiceQueryType.GROUPS_COUNT);
			
		}
	} else if( serviceData.equalsIgnoreCase(ServiceQueryType.GROUPS) ){
		
		// offers groups arrived, so update search list in model
		
		if(m_nOffersCount > 0 ){ // if count was greater than 0
			
			Document doc = service.getDocumentData(ServiceQueryType.GROUPS);
			
			
			boolean error;
			StatusVO status=QueryUtils.getStatus(doc);
			
			error=status.getStatus().equals(StatusVO.STATUS_ERROR);
			
			// an ERROR with errorId 3 is not reported as an error
			if( (error) && (status.getErrorId()!=3) ){ 
				
				if( DebugStatus.DEBUG ){
					Log.e(CLASS_NAME, "Error status for GROUPS, message:"+status.getMessage() );
				}
				
				// display ERROR
				notifyObservers( ServiceQueryType.ERROR );
				return;
				
			}
			
			// there is no error, lets check if there are any results
			
			String _sGroupOffersPath = "/response/grp/ofr";
			NodeList _oGroupOffers = _sGroupOffersPath == null ? null : findNodes( _sGroupOffersPath, doc); // get all ofr nodes
						
			if( _oGroupOffers != null && _oGroupOffers.getLength() > 0 ){
				
				// resetSearchResultsList always leaves the list non-null, so after construction
				// this branch does not run; new pages are appended in the else branch.
				if( m_vResultCache_GroupOffersList==null ){ 
					cancelImageDownloadTask();
					resetSearchResultsList();
					nodesToSearchResultVO(_oGroupOffers, m_vResultCache_GroupOffersList); // fill it with results
				}else{
					// Results are appended, so a page that is not the next one duplicates entries.
					// A fresh search relies on the setters or reset having cleared the list first.
					nodesToSearchResultVO(_oGroupOffers, m_vResultCache_GroupOffersList); // pagination of search results
				}
				
			}else{
				
				if (DebugStatus.DEBUG) {
					Log.e(CLASS_NAME, "The 'ofr' node was not found or was empty.");
				}
				
				cancelImageDownloadTask();
				resetSearchResultsList(); // clear cache cause there are no results!
			}
			
		}else{ 
			
			if (DebugStatus.DEBUG) {
				Log.e(CLASS_NAME, "No offers, no groups, reset.");
			}	
			
			// nothing found reset search results list
			cancelImageDownloadTask();
			resetSearchResultsList();
			
		}
		
		if (m_vResultCache_GroupOffersList != null && m_vResultCache_GroupOffersList.size()>0) { // if there are any groups
			fetchThumbnails(m_vResultCache_GroupOffersList); // fetch thumbs for them
		}
		
		notifyObservers(ServiceQueryType.GROUPS); // distribute group results to observers
		
	}else if( serviceData.equalsIgnoreCase( ServiceQueryType.OFFERS ) ){
		
		Document doc = service.getDocumentData( ServiceQueryType.OFFERS );
		
		// test response for errors
		boolean _bError;
		StatusVO _oStatus=QueryUtils.getStatus(doc);
		// QueryUtils.getStatus is called before doc is checked for null, so the doc != null test
		// below only helps if getStatus itself accepts null.
		_bError=_oStatus.getStatus().equals(StatusVO.STATUS_ERROR);
		
		// when data was returned
		if( doc!=null && !_bError ){ // if there was NO error then parse the response
			// retrieve results directly to cache
			String _sPathOfr = "/response/ofr";
			
			NodeList _oOffers = _sPathOfr == null ? null : findNodes( _sPathOfr, doc); // find all "response/ofr"
			
			if (_oOffers != null && _oOffers.getLength() > 0) {
				
				if(DebugStatus.DEBUG){
					Log.i(CLASS_NAME, "OFFERS NUMBER: "+_oOffers.getLength());
				}
				
				// An empty cache means this is the first page. resetOffersResultList also clears
				// the current offer id and index.
				if ( m_vResultCache_OffersList == null || m_vResultCache_OffersList.size() == 0) {
					resetOffersResultList();
					nodesToSearchResultVO(_oOffers, m_vResultCache_OffersList);
				}else{
					nodesToSearchResultVO(_oOffers, m_vResultCache_OffersList); // pagination of search results
				}

			}else{
				// nothing interesting arrived
				if (DebugStatus.DEBUG) {
					Log.e(CLASS_NAME, "No 'ofr' element or is empty.");
				}
				resetOffersResultList();
			}

		}else{
			resetOffersResultList();
			
			if( DebugStatus.DEBUG ){
				Log.e(CLASS_NAME, _oStatus.getMessage());	
			}
			
		}
		
		// get amount of results
		
		NodeList _oCountNodes=null;
		
		// The count is read only when it is still unknown (-1); a count already known from the
		// first page is kept, and only a response without a count sets it to 0.
		if( m_nAvailableDatesCount==-1 ){ // read count only when it is not known yet
			_oCountNodes = (m_sResponseCountPath == null) ? null : findNodes(m_sResponseCountPath, doc);
		}

		if (_oCountNodes != null && _oCountNodes.getLength() > 0) {
			try {
				m_nAvailableDatesCount = Integer.parseInt(_oCountNodes.item(0).getTextContent());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				if (DebugStatus.DEBUG) {
					Log.e(CLASS_NAME, "Incorrect number format to parse. Defaulted to 0.");
				}
				m_nAvailableDatesCount = 0;
			}
		} else if( m_nAvailableDatesCount==-1 ){
			if (DebugStatus.DEBUG) {
				Log.e(CLASS_NAME, "No 'count' node or is empty, defaulted to 0.");
			}
			
			m_nAvailableDatesCount = 0;
		}
		
		notifyObservers( ServiceQueryType.OFFERS );
		
	} else if( serviceData.equalsIgnoreCase( ServiceQueryType.CHECK ) ) {
		notifyObservers( ServiceQueryType.CHECK );
	}
	
}




// OBSERVER IMPLEMENTATION ============================================

/**
 * Add new observer to observers list.
 * 
 * Add new observer to observers list. 
 * 
 * */
public void registerObserver(IModelObserver o) {
	
	int i = observers.indexOf(o);
	
	if (i < 0) {
		observers.add(o);
	}
	
}

/**
 * Notify observers about data change.
 * 
 * Notify observers about data change.
 * 
 * */
public void notifyObservers(String dataType) {
	
	IModelObserver o ;
	
	if( !m_bPreventDispatching){ // notification is suppressed while settings are being read
		// Observers are called from the last one to the first, so an observer can remove itself
		// during updateData without causing a skipped entry.
		for (int i = observers.size() - 1; i >= 0; --i) {
			o = observers.get(i);
			o.updateData(dataType);
		}
	}
	
}

/**
 * Remove observer.
 * 
 * Remove specific observer from list of registered observers.
 * 
 * */
public void removeObserver(IModelObserver o) {
	
	int i = observers.indexOf(o);
	
	if (i >= 0) {
		observers.remove(i);
	}
	
}

// ASYNC TASKS OBSERVER

/**
 * Complete for booking task.
 * 
 * Store booking result status and notify observers.
 * 
 * */
public void onTaskComplete(String result){
	
	m_sSendBookingInfoStatus=result;
	
	// The result must be non-null, or the equals call throws before observers are notified.
	if(!result.equals("OK")){
		if(DebugStatus.DEBUG){
			Log.e(CLASS_NAME, result);	
		}
	}
		
	notifyObservers(ServiceQueryType.SEND_BOOKING_INFO);
	
}
/**
 * Complete for image download task.
 * 
 * Complete for image download task.
 * 
 * */
public void onTaskComplete(String result, String type){
	// The type is compared by reference, so it only matches when the downloader hands back the
	// same constant that fetchThumbnails passed in.
	if (type == ServiceQueryType.THUMBNAILS_LOADED) {
		if(DebugStatus.DEBUG){
			Log.i(CLASS_NAME, "ALL THUMBNAILS LOADED! imageCache.size()=" + imageCache.size());
		}
		notifyObservers(type); // notify new image received
	}
}

/**
 * Current progress of execution.
 * @param result string with status
 * 
 * Current progress of execution.
 * 
 * */
public void onTaskProgress(String result){
	
}

/**
 * Current progress of execution.
 * @param result string with status
 * @param type type of object related to progress
 * 
 * Current progress of execution.
 * 
 * */
public void onTaskProgress(String result, String type){
	// Same reference comparison as in onTaskComplete: progress is forwarded only for the exact
	// constant given to the downloader.
	if (type == ServiceQueryType.THUMBNAILS_LOADED) {
		if(DebugStatus.DEBUG){
			Log.i(CLASS_NAME, "THUMBNAIL LOADED, imageCache size:" + imageCache.size());
		}
		notifyObservers(type); // notify new image received
	}
}

/**
 * Current progress of execution.
 * 
 * Current progress of execution.
 * 
 * */
public void onTaskProgress( int progress, int total ){
	
}

/**
 * Current progress of execution.
 * @param progress current progress
 * @param total entire task progress
 * @param type type of object related to progress report
 * 
 * Current progress of execution.
 * 
 * */
public void onTaskProgress( int progress, int total, String type ){
		
}

// ISerializable interface
/**
 * Write current settings to settings preferences.
 * @param ctx context in which settings were stored
 * 
 * Write current settings to settings preferences.
 * 
 * */
public void writeSettings( Context ctx ) {
	
	if( ctx != null ){
		
		SharedPreferences _oPrefs=ctx.getSharedPreferences(MODEL_PREFERENCE_KEY, Context.MODE_PRIVATE);
		
		if(_oPrefs!=null){
			SharedPreferences.Editor _oEditor=_oPrefs.edit();
			
			// put main timestamp
			_oEditor.putLong("ModelDataType_timestamp", Calendar.getInstance().getTimeInMillis() );
			
			BaseVO item;
			
			// destinations
			item=selected.get( ModelDataType.DESTINATION );
			if(item!=null){
				DestinationVO dest=(DestinationVO) item;
				if(dest!=null){
					if(DebugStatus.DEBUG){
						Log.i(CLASS_NAME, "save dest:"+dest);
					}
					if( dest.isRegion() ){
						// For a region, its own req goes under the _REGION key and the parent
						// country's req goes under the main key, which is the pair readSettings
						// expects.
						_oEditor.putString( ModelDataType.DESTINATION + "_REGION", dest.getReq() );	
						String c=dest.getCountry();
						item=findDestinationData( c, null, null );
						if(DebugStatus.DEBUG){
							Log.i(CLASS_NAME, "save country dest:"+item);
						}						
						if(item!=null){
							_oEditor.putString( ModelDataType.DESTINATION, item.getReq() );
						}								
					}else{
						_oEditor.putString( ModelDataType.DESTINATION + "_REGION", null );
						_oEditor.putString( ModelDataType.DESTINATION, dest.getReq() );
					}				
					
				}
			}else{
				_oEditor.putString( ModelDataType.DESTINATION, null );
			}
			
			// from date
			DateVO date;
			item=selected.get( ModelDataType.DATE_FROM );
			if(item!=null){
				date=(DateVO) item;
				if(date!=null){
					_oEditor.putLong( ModelDataType.DATE_FROM, date.getTime() );
				}
			}else{
				// -1 means "no date". readSettings treats it as not set, so a real timestamp of -1
				// ms cannot be stored.
				_oEditor.putLong( ModelDataType.DATE_FROM, -1 );
			}
			
			// to date
			item=selected.get( ModelDataType.DATE_TO );
			if(item!=null){
				date=(DateVO) item;
				if(date!=null){
					_oEditor.putLong( ModelDataType.DATE_TO, date.getTime() );
				}
			}else{
				_oEditor.putLong( ModelDataType.DATE_TO, -1 );
			}
			
			// duration
			item=selected.get( ModelDataType.DAY );
			if(item!=null){
					_oEditor.putString( ModelDataType.DAY, item.getReq() );
			}else{
				_oEditor.putString( ModelDataType.DAY, null );
			}			
			
			// categories
			item=selected.get( ModelDataType.STANDARD );
			if(item!=null){
					_oEditor.putString( ModelDataType.STANDARD, item.getReq() );
			}else{
				_oEditor.putString( ModelDataType.STANDARD, null );
			}			
			
		
			// food service
			item=selected.get( ModelDataType.SERVICE );
			if(item!=null){
					_oEditor.putString( ModelDataType.SERVICE, item.getReq() );
			}else{
				_oEditor.putString( ModelDataType.SERVICE, null );
			}

			// adults
			item=selected.get( ModelDataType.ADULT );
			if(item!=null){
					_oEditor.putString( ModelDataType.ADULT, item.getReq() );
			}else{
				_oEditor.putString( ModelDataType.ADULT, null );
			}				
			
			// children
			item=selected.get( ModelDataType.CHILDREN );
			if(item!=null){
					_oEditor.putString( ModelDataType.CHILDREN, item.getReq() );
			}else{
				_oEditor.putString( ModelDataType.CHILDREN, null );
			}				
			
			// departure
			item=selected.get( ModelDataType.DEPARTURE );
			if(item!=null){
					_oEditor.putString( ModelDataType.DEPARTURE, item.getReq() );
			}else{
				_oEditor.putString( ModelDataType.DEPARTURE, null );
			}				
				
			// commit writes synchronously and returns false on failure, which is only logged here.
			if( !_oEditor.commit() ){
				if(DebugStatus.DEBUG){
					Log.e(CLASS_NAME, "Settings were not stored!");
				}
			}
			
		}	
	}
		
	
}

/**
 * Read data kept in settings preferences into model.
 * @param ctx context in which settings were created
 * 
 * Read data kept in settings preferences into model.
 * 
 * */
public void readSettings( Context ctx ) {
	
	if( ctx != null ){
		
		SharedPreferences _oPrefs= ctx.getSharedPreferences(MODEL_PREFERENCE_KEY, Context.MODE_PRIVATE);
		
		if( _oPrefs != null ){
			String req, reg;
			long date;
			BaseVO item;
			
			// While this flag is set, resetSearchResultsList does nothing and notifyObservers
			// sends nothing, so every setter below only writes into selected. It is cleared only
			// at the end of this block. A saved value that the config no longer holds is skipped,
			// like a destination, so its default stays.
			m_bPreventDispatching=true;
			
			
			// test main timestamp
			long ms= _oPrefs.getLong("ModelDataType_timestamp", 0 );
			
			// A missing timestamp reads as 0, so a first run always clears the web cache. Example:
			// a value saved 25 hours ago is more than one day in ms (86,400,000) old and also
			// triggers it.
			if( Calendar.getInstance().getTimeInMillis() - ms > DAY_IN_MS ){ // if was saved more than DAY_IN_MS ago, clean cache
				
				if(DebugStatus.DEBUG){
					Log.w(CLASS_NAME, "CLEAR CACHE ms:"+ms);
				}
				
				// clear web cache
				WebView wv = new WebView(ctx);
				wv.clearCache(true);
				wv.destroy();
				
			}
			
			
			// destinations
			req = _oPrefs.getString( ModelDataType.DESTINATION, null );
			if(req!=null){
				if(DebugStatus.DEBUG){
					Log.i(CLASS_NAME, "dest_req:"+req);
				}
				
				getDestinationList(); // make sure destinations are present
				
				reg = _oPrefs.getString( ModelDataType.DESTINATION + "_REGION", null );
				if(DebugStatus.DEBUG){
					Log.i(CLASS_NAME, "dest_reg_req:"+reg);
				}
								
				if(reg!=null){
					DestinationVO country;
					DestinationVO region;
					country = findDestinationData( null, req, null );
					// A saved region is restored in two steps: first find the country by its req,
					// then look up the region by req among that country's regions. If the country
					// is no longer in the config, getDestinationList(country) returns null and no
					// destination is set.
					region = findDestinationData( getDestinationList( country ), null, reg, null );
					
					if(region!=null){
						setCurrentDestination(region);
					}
					
				}else{
					setCurrentDestination(  findDestinationData( null, req, null )  );
				}
				
				
			}
			
			// dates
			date= _oPrefs.getLong( ModelDataType.DATE_FROM, -1 ); 
			if(date!=-1){
				setFromDate( date );
			}
			
			date= _oPrefs.getLong( ModelDataType.DATE_TO, -1 ); 
			if(date!=-1){
				setToDate( date );
			}
			
			// duration
			req = _oPrefs.getString( ModelDataType.DAY, null );
			if(req!=null){
				getDurationList();
				item = findData(m_vDurations, null, req, null);
				if(item!=null) setCurrentDuration( item );
			}
			
			// category
			req = _oPrefs.getString( ModelDataType.STANDARD, null );
			if(req!=null){
				getCategoryList();
				item = findData(m_vStandard, null, req, null);
				if(item!=null) setCurrentCategory( item );
			}
			
			// food service
			req = _oPrefs.getString( ModelDataType.SERVICE, null );
			if(req!=null){
				getFoodServiceList();
				item = findData(m_vFoodServices, null, req, null);
				if(item!=null) setCurrentFoodService( item );
			}
			
			// adults
			req = _oPrefs.getString( ModelDataType.ADULT, null );
			if(req!=null){
				getAdultsList();
				item = findData(m_vAdultsCount, null, req, null);
				if(item!=null) setCurrentAdults( item );
			}
			
			// children
			req = _oPrefs.getString( ModelDataType.CHILDREN, null );
			if(req!=null){
				getChildrenList();
				item = findData(m_vChildrenCount, null, req, null);
				if(item!=null) setCurrentChildren( item );
			}

			// departure
			req = _oPrefs.getString( ModelDataType.DEPARTURE, null );
			if(req!=null){
				getDepartureList();
				item = findData(m_vDepartures, null, req, null);
				if(item!=null) setCurrentDeparture( item );
			}
		
			// The flag is cleared without replaying any notifications, so observers see none of
			// the values restored above until the next change or an explicit notify.
			m_bPreventDispatching=false;

		}	
	}
	
}
	
}
