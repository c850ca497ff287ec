/*
 * Runs one SendQueryTask at a time and keeps the last Document received for each query type in a
 * table. execute starts a task for a query. onTaskComplete stores the task's result under its
 * type, clears currentQuery and tells each registered observer. setInitData stores configuration
 * data the same way without a task. Together, currentQuery and m_oAsyncSendQueryTask decide
 * whether the service counts as busy.
 */
package com.ixrotix.android.slonecznie.service;

import android.os.AsyncTask;
import android.util.Log;

import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.interfaces.AsyncTaskCompleteListener;
import com.ixrotix.android.slonecznie.model.IModelObserver;
import com.ixrotix.android.slonecznie.tasks.SendQueryTask;
import com.ixrotix.android.slonecznie.utils.QueryUtils;
import com.ixrotix.android.slonecznie.vo.StatusVO;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Document;

public class Service implements IService, IModelObserver,AsyncTaskCompleteListener<Document> {
	public static final String CLASS_NAME = "Slonecznie_Service";
	
	public static String SERVER_URL = "http://mobile.holiday-offers.example/";
	public static String INIT_DATA_URL = SERVER_URL+"getInitData.php";
	public static String QUERY_URL = SERVER_URL+"merlinQuery.php";
	public static String QUERY_DETAILS_URL = SERVER_URL+"getObjectDetails_2_1.php";
	public static String SEND_BOOKING_REQUEST_URL = SERVER_URL+"sendEmail.php";
	/* ms that a request may wait to connect, and then for each read, before it fails */
	public static int TIMEOUT = 20000;

	/**
	 * Latest Document per query type key; a new result for the same type replaces the old one, and
	 * a null result leaves the old one in place.
	 */
	private Hashtable<String,Document> data = new Hashtable<String,Document>();
	/**
	 * Observers in registration order; the same observer may be added twice and is then notified
	 * twice.
	 */
	private ArrayList<IServiceObserver> observers = new ArrayList<IServiceObserver>();
	/**
	 * Query whose task is in flight; null means idle. It is cleared on abort and on completion,
	 * whether or not the task returned data.
	 */
	private ServiceQuery currentQuery;
	private SendQueryTask m_oAsyncSendQueryTask;
	
	@Override
	public void updateData(String dataType) {
		
	}
	
	@Override
	public void abort(){
		// Nothing happens when no task was ever started; otherwise the task is cancelled and the
		// service becomes idle, even if that task had already finished.
		if(m_oAsyncSendQueryTask!=null){
			m_oAsyncSendQueryTask.cancel(true);
			currentQuery = null;
		}
	}
	
	@Override
	public void setInitData(Document doc){
		data.put( ServiceQueryType.CONFIG_XML, doc );
		notifyObservers(ServiceQueryType.CONFIG_XML);
	}
	
	@Override
	public void execute( ServiceQuery query ){
		if(DebugStatus.DEBUG) Log.i(CLASS_NAME, "execute(ServiceQuery query)");
		if( query == null ) {
			if(DebugStatus.DEBUG) Log.e(CLASS_NAME, "-- query can't be null.");
		} else if(isServiceBusy() && (currentQuery==null || !currentQuery.getQueryType().equals( query.getQueryType() ))) {
			if(DebugStatus.DEBUG) Log.w(CLASS_NAME, "-- query can't be called as the previous call is running. Query type="+query.getQueryType());
		} else {
			if(DebugStatus.DEBUG) Log.i(CLASS_NAME, "-- executing Query");
			if(DebugStatus.DEBUG) Log.i(CLASS_NAME, "-- query.getQueryString() = "+ query.getQueryString());
			// Cancel the old task while its reference is still held; after the next assignments it
			// can no longer be reached from here.
			if(isServiceBusy()){
				abort();
			}
			currentQuery = query;
			// The task gets both query URLs, the type key and this object as its completion
			// listener.
			m_oAsyncSendQueryTask = new SendQueryTask( QUERY_URL, QUERY_DETAILS_URL, query.getQueryType(), this );
			if(DebugStatus.DEBUG)  Log.i(CLASS_NAME, "-- STATUS("+query.getQueryType()+"):"+m_oAsyncSendQueryTask.getStatus());
			
			m_oAsyncSendQueryTask.execute( query );
		}
	}
	
	public boolean isQueryRunning( String serviceQueryType ){
		// True only when the current query has the given type and its task exists and is not
		// FINISHED; an aborted query gives false because currentQuery is null.
		boolean _bStatus = (currentQuery!=null && currentQuery.getQueryType().equals(serviceQueryType))? ( (m_oAsyncSendQueryTask!=null&&!m_oAsyncSendQueryTask.getStatus().equals( AsyncTask.Status.FINISHED ))?true:false ): false;
		
		if(DebugStatus.DEBUG) Log.i(CLASS_NAME, "isQueryRunning("+"String serviceQueryType)");
		if(DebugStatus.DEBUG) Log.i(CLASS_NAME, "m_oAsyncSendQueryTask="+m_oAsyncSendQueryTask);
		if(m_oAsyncSendQueryTask!=null && DebugStatus.DEBUG) Log.i(CLASS_NAME, "m_oAsyncSendQueryTask.getStatus()="+m_oAsyncSendQueryTask.getStatus());
		if(DebugStatus.DEBUG) Log.i(CLASS_NAME, "isQueryRunning("+"String serviceQueryType="+serviceQueryType+")="+(_bStatus));
		
		return _bStatus;
	}
	
	public boolean isServiceBusy(){
		// Busy means a query is set and its task is either absent or not FINISHED; with a null
		// currentQuery the service is never busy.
		return (currentQuery==null)?false:( (currentQuery==null || ((m_oAsyncSendQueryTask==null ||!m_oAsyncSendQueryTask.getStatus().equals( AsyncTask.Status.FINISHED )))) );
	}

	public Document getDocumentData(String targetData){
		return data.get(targetData);
	}
	
	@Override
	public String getSettingsURL(){
		return INIT_DATA_URL;
	}

	@Override
	public String getQueryURL(){
		return QUERY_URL;
	}

	public String getDetailsQueryURL(){
		return QUERY_DETAILS_URL;
	}
	
	public String getBookingRequestURL(){
		return SEND_BOOKING_REQUEST_URL;
	}

	public void registerObserver( IServiceObserver observer ) {
		observers.add( observer );
	}

	/**
	 * Calls the observers in registration order on the calling thread.
	 */
	public void notifyObservers( String serviceData ) {
		IServiceObserver o;
		for( int i=0;i<observers.size();i++ ) {
			o = observers.get( i );
			o.updateServiceData(serviceData);
		}
	}

	public void removeObserver( IServiceObserver observer ) {
		// Removes only the first registration of the observer; an observer that was never
		// registered is ignored.
		int i = observers.indexOf( observer );
		if( i>=0 ) {
			observers.remove( i );
		}
	}

	@Override
	public void onTaskComplete(Document result) {
		// Without a type the result cannot be filed in the table, so it is dropped and only
		// logged.
		if(DebugStatus.DEBUG) Log.e(CLASS_NAME, " dataType missing, task was run incorrectly.");
	}

	@Override
	public void onTaskComplete(Document result, String type) {
			if(DebugStatus.DEBUG) Log.i(CLASS_NAME, "STATUS:"+m_oAsyncSendQueryTask.getStatus());
			
			if(data==null) data = new Hashtable<String,Document>();
			
			// Results are stored only when non-null; the status is parsed here just for the debug
			// log.
			if(result!=null){
				StatusVO status = QueryUtils.getStatus(result);
				if(DebugStatus.DEBUG) Log.e(CLASS_NAME, status.toString());
				data.put(type, result);
			}
			
			// Clearing currentQuery marks the service idle before observers run, so an observer
			// may call execute with any type from inside its callback.
			currentQuery = null;
			// Observers hear only of successful results; on failure they get no call, and the
			// previous Document for this type stays readable.
			if(result!=null) notifyObservers(type);
	}
}
