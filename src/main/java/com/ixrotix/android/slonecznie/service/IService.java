/*
 * Contract for a component that runs queries in the background and keeps each result as an XML
 * Document keyed by query type. It also supplies the server URLs and tells registered observers
 * when new data is stored.
 */
package com.ixrotix.android.slonecznie.service;

import org.w3c.dom.Document;

public interface IService {
	public abstract void execute( ServiceQuery query );

	public abstract boolean isQueryRunning( String serviceQueryType );

	public abstract boolean isServiceBusy();

	public abstract Document getDocumentData( String targetData );

	public abstract String getSettingsURL();

	public abstract String getQueryURL();

	public abstract String getDetailsQueryURL();

	public abstract String getBookingRequestURL();
	
	public abstract void registerObserver( IServiceObserver observer );
	public abstract void removeObserver( IServiceObserver observer );
	public abstract void abort();

	public abstract void setInitData(Document doc);
}
