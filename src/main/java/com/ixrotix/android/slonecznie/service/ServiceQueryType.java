/*
 * Holds the string keys that name each kind of service data and converts them to and from the
 * numbers 1 to 8, in declaration order. Keys are compared by value here, so any equal string maps
 * to the same number.
 */
package com.ixrotix.android.slonecznie.service;

public final class ServiceQueryType {
	public final static String CONFIG_XML 	= "ServiceDataType_CONFIG_XML";
	public final static String OFFERS 		= "ServiceDataType_OFFERS";
	public final static String GROUPS 		= "ServiceDataType_GROUPS";
	public final static String GROUPS_COUNT = "ServiceDataType_GROUPS_COUNT";
	public final static String CHECK 		= "ServiceDataType_CHECK";
	public final static String SEND_BOOKING_INFO 		= "ServiceDataType_SEND_BOOKING_INFO";
	public final static String THUMBNAILS_LOADED = "ServiceDataType_THUMBNAILS_LOADED";
	public final static String ERROR		= "ServiceDataType_ERROR";

	/**
	 * Unknown keys map to 0; a null key throws NullPointerException from equals.
	 */
	public static final int getId(String dataType){
		int id = 0;
		if(dataType.equals(ServiceQueryType.CONFIG_XML)) id = 1;
		else if(dataType.equals(ServiceQueryType.OFFERS)) id = 2;
		else if(dataType.equals(ServiceQueryType.GROUPS)) id = 3;
		else if(dataType.equals(ServiceQueryType.GROUPS_COUNT)) id = 4;
		else if(dataType.equals(ServiceQueryType.CHECK)) id = 5;
		else if(dataType.equals(ServiceQueryType.SEND_BOOKING_INFO)) id = 6;
		else if(dataType.equals(ServiceQueryType.THUMBNAILS_LOADED)) id = 7;
		else if(dataType.equals(ServiceQueryType.ERROR)) id = 8;
		
		return id;
	}
	
	/**
	 * Inverse of getId for 1 to 8; any other number, including 0, gives null, so
	 * getTypeById(getId(k)) returns k for each of the eight keys.
	 */
	public static final String getTypeById(int id){
		String type = null;
		if(id==1) type = ServiceQueryType.CONFIG_XML;
		else if(id==2) type = ServiceQueryType.OFFERS;
		else if(id==3) type = ServiceQueryType.GROUPS;
		else if(id==4) type = ServiceQueryType.GROUPS_COUNT;
		else if(id==5) type = ServiceQueryType.CHECK;
		else if(id==6) type = ServiceQueryType.SEND_BOOKING_INFO;
		else if(id==7) type = ServiceQueryType.THUMBNAILS_LOADED;
		else if(id==8) type = ServiceQueryType.ERROR;
		
		return type;
	}
}
