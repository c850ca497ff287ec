/*
 * One search result offer, holding hotel and destination details, price, stars, departure and
 * return dates, operator data, description entries, gallery URLs, status, food service and rating.
 * Dates arrive as yyyyMMdd text. Each date setter keeps that raw text and also parses it into
 * epoch milliseconds. The formatted getters render those milliseconds in another pattern and fall
 * back to the raw text if formatting fails. The formatters are per-object SimpleDateFormat
 * instances, which do not synchronize, and applyPattern changes their state on each call.
 */
package com.ixrotix.android.slonecznie.vo;

import com.ixrotix.android.slonecznie.model.vo.BaseVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SearchResultVO extends BaseVO {
	private static final String CLASS_NAME = "SearchResultVO";
	/**
	 * Pattern of incoming dates; asking a getter for this pattern returns the stored text
	 * unchanged.
	 */
	private static final String MDSWS_DATE_FORMAT = "yyyyMMdd";

	private String m_sHotelName;
	
	private int m_nStarCount = 0;
	private String m_sCountry;
	private String m_sDepDate;
	/**
	 * Epoch milliseconds of the departure date, or -1 when the text was missing or did not parse.
	 */
	private long m_nDepDateMs;
	private String m_sRetDate;
	private long m_nRetDateMs;
	private int m_nPrice = 0;
	
	/**
	 * Uses the default locale and time zone, so a parsed date is midnight local time.
	 */
	private SimpleDateFormat m_oOriginalDateFormat = new SimpleDateFormat( MDSWS_DATE_FORMAT );
	/**
	 * Its pattern is replaced on every formatted date request.
	 */
	private SimpleDateFormat m_oCustomDateFormat = new SimpleDateFormat();
	
	private String m_sTourOpName;
	private String m_sDepDesc;
	
	private String m_sObjCode;
	private String m_sTourOp;
	private String m_sOfferId;
	private String m_sDataType;
	private String m_sThumbUrl;
	private ArrayList<TextEntry> m_aDescriptionData;
	private ArrayList<String> m_aGalleryImages;
	private String m_sStatus;
	private String m_sFoodService;
	private String m_sRating;
	
	// ##########################
	// # CONSTRUCTOR
	// ##########################
	public SearchResultVO() {}
	
	/**
	 * The dates go through their setters so that the millisecond fields are filled as well as the
	 * raw text.
	 */
	public SearchResultVO(String hotelName, String destination, String p_sDepDate, String p_sRetDate, int stars, int price) {
		m_sHotelName = hotelName;
		m_sCountry = destination;
		setDepDate(p_sDepDate);
		setRetDate(p_sRetDate);
		m_nStarCount = stars;
		m_nPrice = price;
	}
	
	public SearchResultVO(String hotelName, String destination, String p_sDepDate, String p_sRetDate, int stars, int price, String flyFrom, String operatorName) {
		this(hotelName, destination, p_sDepDate, p_sRetDate, stars, price);
		
		m_sTourOpName = operatorName;
		m_sDepDesc = flyFrom;
	}

	public String getHotelName() {
		return m_sHotelName;
	}

	public void setHotelName( String p_sHotelName ) {
		m_sHotelName = p_sHotelName;
	}
	
	public int getStarCount() {
		return m_nStarCount;
	}

	public void setStarCount( int p_nStarCount ) {
		m_nStarCount = p_nStarCount;
	}

	public String getCountry() {
		return m_sCountry;
	}
	
	public void setCountry( String p_sCountry ) {
		m_sCountry = p_sCountry;
	}
	
	public String getPeriod() {
		// Default pattern shows day, month and two-digit year separated by dots, for both dates.
		return getPeriod( "dd.MM.yy" );
	}
	
	public String getPeriod( String dateFormat ) {
		return getPeriod( dateFormat, " - " );
	}
	
	public String getPeriod( String dateFormat, String delimiter ) {
		// Departure and return are formatted separately and joined; the default delimiter is " -
		// ".
		return getDepDate( dateFormat ) + delimiter + getRetDate( dateFormat );
	}
	
	/**
	 * The argument is ignored; the period is always derived from the two stored dates.
	 */
	public void setPeriod( String p_sPeriod ) {
	}
	
	public void setDepDate( String p_sDate ) {
		m_sDepDate = p_sDate;
		try {
			// A null argument makes parse throw NullPointerException, which the catch below
			// handles like a parse failure.
			Date d = m_oOriginalDateFormat.parse( p_sDate );
			m_nDepDateMs = d.getTime();
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
			m_nDepDateMs = -1;
		}
	}
	
	public String getDepDate() {
		return m_sDepDate;
	}
	
	public String getDepDate( String dateFormat ) {
		String _sDate;
		// A null or yyyyMMdd pattern skips reformatting and returns the stored text.
		if ( dateFormat == null || dateFormat.equals( MDSWS_DATE_FORMAT ) ) {
			_sDate = getDepDate();
		} else {
			String originalDate = m_sDepDate;
			
			try {
				// applyPattern throws on an invalid pattern; the catch then returns the raw text.
				m_oCustomDateFormat.applyPattern( dateFormat );
				_sDate = m_oCustomDateFormat.format( new Date( m_nDepDateMs ) );
			} catch ( Exception e ) {
				_sDate = originalDate;
			}
		}
		
		return _sDate;
	}
	
	public void setRetDate( String p_sDate ) {
		m_sRetDate = p_sDate;
		try {
			Date d = m_oOriginalDateFormat.parse( p_sDate );
			m_nRetDateMs = d.getTime();
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
			m_nRetDateMs = -1;
		}
	}
	
	public String getRetDate() {
		return m_sRetDate;
	}
	
	public String getRetDate( String dateFormat ) {
		String _sDate;
		// Same rules as getDepDate(String), applied to the return date.
		if ( dateFormat == null || dateFormat.equals( MDSWS_DATE_FORMAT ) ) {
			_sDate = getRetDate();
		} else {
			String originalDate = m_sRetDate;
			
			try {
				m_oCustomDateFormat.applyPattern( dateFormat );
				_sDate = m_oCustomDateFormat.format( new Date( m_nRetDateMs ) );
			} catch ( Exception e ) {
				_sDate = originalDate;
			}
		}
		
		return _sDate;
	}

	public int getPrice() {
		return m_nPrice;
	}

	public void setPrice( int p_nPrice) {
		m_nPrice = p_nPrice;
	}
	
	public String getFlyFrom() {
		return m_sDepDesc;
	}
	
	public void setFlyFrom( String p_sFlyFrom ) {
		m_sDepDesc = p_sFlyFrom;
	}
	
	public String getDepDesc() {
		return m_sDepDesc;
	}
	
	public void setDepDesc( String p_sDepDesc ) {
		m_sDepDesc = p_sDepDesc;
	}

	public String getObjCode() {
		return m_sObjCode;
	}

	public void setObjCode(String p_sObjCode) {
		m_sObjCode = p_sObjCode;
	}

	public String getTourOp() {
		return m_sTourOp;
	}

	public void setTourOp(String p_sTourOp) {
		m_sTourOp = p_sTourOp;
	}

	public String getOfferId() {
		return m_sOfferId;
	}

	public void setOfferId(String p_sOfferId) {
		m_sOfferId = p_sOfferId;
	}

	public String getDataType() {
		return m_sDataType;
	}

	public void setDataType(String p_sDataType) {
		m_sDataType = p_sDataType;
	}

	public String getThumbUrl() {
		return m_sThumbUrl;
	}

	public void setThumbUrl(String p_sThumbUrl) {
		m_sThumbUrl = p_sThumbUrl;
	}

	public String getTourOpName() {
		return m_sTourOpName;
	}

	public void setTourOpName(String p_sTourOpName) {
		this.m_sTourOpName = p_sTourOpName;
	}

	// ##########
	// # ARRAYS
	// ##########
	public void setDescriptionData( ArrayList<TextEntry> data) {
		m_aDescriptionData = data;
	}
	
	public ArrayList<TextEntry> getDescriptionData() {
		// The list itself is returned, so changes made by the caller affect this object.
		return m_aDescriptionData;
	}
	
	public int descriptionEntriesLength() {
		// Zero when no list was set, so callers need not check for null.
		return m_aDescriptionData!=null?m_aDescriptionData.size():0;
	}
	
	public ArrayList<String> getGalleryImages() {
		return m_aGalleryImages;
	}
	
	public void setGalleryImages( ArrayList<String> picList) {
		m_aGalleryImages = picList;
	}
	
	public int galleryLength() {
		return m_aGalleryImages!=null?m_aGalleryImages.size():0;
	}
	
	public void setStatus( String p_sStatus) {
		m_sStatus = p_sStatus;
	}
	
	public String getStatus() {
		return m_sStatus;
	}
	
	public boolean offerAvailable() {
		// Available only for a non-null status other than "XX"; an unset status counts as
		// unavailable.
		return m_sStatus != null && !m_sStatus.equals( "XX" );
	}
	
	public String getFoodService() {
		return m_sFoodService;
	}
	
	public void setFoodService( String p_sServiceDescription ) {
		m_sFoodService = p_sServiceDescription;
	}
	
	public String getRating() {
		return m_sRating;
	}
	
	public void setRating(String rating) {
		m_sRating = rating;
	}
}
