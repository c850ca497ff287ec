package com.ixrotix.android.slonecznie.model;

/**
 * Keys of the user's search criteria in the model; they are also the keys of the saved settings.
 */
public final class ModelDataType {
	/**
	 * Changing a value here also changes the key that settings are saved under, so settings saved
	 * before would no longer be found.
	 */
	public final static String DESTINATION	= "ModelDataType_DESTINATION";
	public final static String DATE_FROM	= "ModelDataType_DATE_FROM";
	public final static String DATE_TO		= "ModelDataType_DATE_TO";
	public final static String DAY			= "ModelDataType_DAY";
	public final static String STANDARD		= "ModelDataType_STANDARD";
	public final static String SERVICE		= "ModelDataType_SERVICE";
	public final static String ADULT		= "ModelDataType_ADULT";
	public final static String CHILDREN		= "ModelDataType_CHILDREN";
	public final static String DEPARTURE	= "ModelDataType_DEPARTURE";

	/**
	 * Numeric id of the list criteria, as StandardListView's cases expect; 0 for any other key or
	 * null.
	 */
	public static final int getId(String dataType){
		// DESTINATION, DATE_FROM, DATE_TO and null all give 0. Calling equals on the constant
		// keeps null from throwing.
		int id = 0;
		if(SERVICE.equals(dataType)) id = 3;
		else if(CHILDREN.equals(dataType)) id = 4;
		else if(ADULT.equals(dataType)) id = 5;
		else if(DAY.equals(dataType)) id = 6;
		else if(STANDARD.equals(dataType)) id = 7;
		else if(DEPARTURE.equals(dataType)) id = 8;

		return id;
	}
}
