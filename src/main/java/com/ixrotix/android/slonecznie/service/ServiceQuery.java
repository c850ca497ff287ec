/*
 * Builds the text body of a request to the offer server and tags it with a query type key that
 * Service uses for bookkeeping. The two shorter constructors make a check request for one offer,
 * and the long one makes a search request from optional filters. Each body is a request element
 * holding an optional type element and a conditions element. Every element is followed by a
 * carriage return, and filters passed as null are left out.
 */
package com.ixrotix.android.slonecznie.service;

import android.util.Log;

import com.ixrotix.android.slonecznie.debug.DebugStatus;

public class ServiceQuery{
	private static final String CLASS_NAME = "ServiceQuery";
	/**
	 * Separator written after every element.
	 */
	private static final String RETURN = "\r";
	private String queryString;
	private String queryType;
	/**
	 * Page size of a search; stays 0 for check queries.
	 */
	private int limitCount;
	/**
	 * Text for the calc_found element: the page size as text, or 1100 for offers, groups and
	 * group-count searches.
	 */
	private String calc_found = "";

	/**
	 * This form always sends the children count as 0.
	 */
	public ServiceQuery(String p_sQueryType, String p_sOfferId, String p_sTourOp, String p_sAdults){
		queryType = p_sQueryType;
		queryString = prepareCheckQuery(p_sOfferId, p_sTourOp, p_sAdults);
		if(DebugStatus.DEBUG) Log.i(CLASS_NAME, "request="+queryString);
	}
	
	public ServiceQuery(String p_sQueryType, String p_sOfferId, String p_sTourOp, String p_sAdults, String p_sChildren){
		queryType = p_sQueryType;
		queryString = prepareCheckQuery(p_sOfferId, p_sTourOp, p_sAdults, p_sChildren);
		if(DebugStatus.DEBUG) Log.i(CLASS_NAME, "request="+queryString);
	}
	
	/**
	 * Every String filter may be null to omit it; limit and limit_from are always sent.
	 */
	public ServiceQuery(String p_sQueryType, String destination, String dateFrom, String dateTo, String p_sAdults, String children, String service, String days, String standard, String departure, int limit, int limit_from, String objCode, String activeOperators){
		queryType = p_sQueryType;
		queryString = prepareSearchQuery(p_sQueryType, destination, dateFrom, dateTo, p_sAdults, children, service, days, standard, departure, limit, limit_from, objCode, activeOperators);
		if(DebugStatus.DEBUG) Log.i(CLASS_NAME, "request="+queryString);
	}

	public String getQueryString() {
		return queryString;
	}
	
	public String getQueryType() {
		return queryType;
	}
	
	/**
	 * Sets limitCount and queryType as side effects. The type is compared by identity with the
	 * ServiceQueryType constants, so only those constant references select a type element. Any
	 * other value gives a request with no type element and calc_found equal to the limit.
	 */
	protected String prepareSearchQuery(String queryType, String destination, String dateFrom, String dateTo, String p_sAdults, String children, String service, String days, String standard, String departure, int limit, int limit_from, String objCode, String activeOperators){
		limitCount = limit;
		this.queryType = queryType;
		calc_found = Integer.toString(limitCount);
		
		StringBuilder request = new StringBuilder();
		
		openRequestDecl( request );
		
		if(queryType == ServiceQueryType.OFFERS){
			calc_found = "1100";
			addRequestType(request, "offers");
		}
		else if(queryType == ServiceQueryType.GROUPS){
			calc_found = "1100";
			addRequestType(request, "groups");
		}
		else if(queryType == ServiceQueryType.GROUPS_COUNT){
			calc_found = "1100";
			// A group-count request always asks from offset 10000, whatever the caller passed.
			limit_from = 10000;
			addRequestType(request, "groups");
		}
		openConditionsDecl(request);
		
		if(objCode != null){
			request.append("<obj_code>"); 
			request.append(objCode);
			request.append("</obj_code>");
			request.append(RETURN);
		}
			
		// The range is written as from:to with a missing end left empty. For example, dateFrom
		// null and dateTo d2 gives <trp_depDate>:d2</trp_depDate>, and both null omits the
		// element.
		if(dateFrom != null || dateTo != null){
			request.append("<trp_depDate>");
			if (dateFrom != null){
				request.append(dateFrom);
			}
			request.append(":");
			if (dateTo != null){
				request.append(dateTo);
			}
			request.append("</trp_depDate>");
			request.append(RETURN);
		}
		
		if(destination != null){
			request.append("<trp_destination>");
				request.append(destination);
			request.append("</trp_destination>");
			request.append(RETURN);
		}
		
		if(service != null){
			request.append("<obj_xServiceId>");
				request.append(service);
			request.append("</obj_xServiceId>");
			request.append(RETURN);
		}
		
		// Uses the same helpers as check requests, so a null adult or children count is omitted
		// here too.
		addConditionAdults( request, p_sAdults);
		addConditionChildren( request, children);
		
		if(days != null){
			request.append("<trp_duration>");
				request.append(days);
			request.append("</trp_duration>");
			request.append(RETURN);
		}
		if(standard != null){
			request.append("<obj_category>");
			request.append(standard);
			request.append("</obj_category>");
			request.append(RETURN);
		}
		if(departure != null){
			request.append("<trp_depName>");
			request.append(departure);
			request.append("</trp_depName>");
			request.append(RETURN);
		}
		
		// limit_count and limit_from are written even when zero, unlike the nullable filters.
		request.append("<limit_count>");
		request.append(limitCount);
		request.append("</limit_count>");
		request.append(RETURN);
		
		request.append("<limit_from>");
		request.append(limit_from);
		request.append("</limit_from>");
		request.append(RETURN);
		
		if(calc_found != null){
			request.append("<calc_found>");
			request.append(calc_found);
			request.append("</calc_found>");
			request.append(RETURN);
		}
		
		// The status and offer type conditions are fixed and added to every search.
		request.append("<ofr_xStatus>A</ofr_xStatus>");
		request.append(RETURN);
		
		// activeOperators goes into ofr_tourOp as one value, the same element a check request
		// fills with a single operator.
		if(activeOperators != null){
			request.append("<ofr_tourOp>");
			request.append(activeOperators);
			request.append("</ofr_tourOp>");
			request.append(RETURN);
		}
		request.append("<ofr_type>F</ofr_type>");
		request.append(RETURN);
		
		closeConditionsDecl(request);
		closeRequestDecl( request );
		return request.toString();
	}
	


	/**
	 * Defaults the children count to the string 0 rather than leaving the element out.
	 */
	protected String prepareCheckQuery(String p_sOfferId, String p_sTourOp, String p_sAdults){
		return prepareCheckQuery(p_sOfferId, p_sTourOp, p_sAdults, "0");
	}
	
	/**
	 * Builds a complete check body. For example, tour operator T, offer O, 2 adults and the
	 * default children give <request>, <type>check</type>, <conditions>,
	 * <ofr_tourOp>T</ofr_tourOp>, <ofr_id>O</ofr_id>, <par_adt>2</par_adt>, <par_chd>0</par_chd>,
	 * </conditions>, </request>, each followed by a carriage return.
	 */
	protected String prepareCheckQuery(String p_sOfferId, String p_sTourOp, String p_sAdults, String p_sChildren){
		StringBuilder request = new StringBuilder();
		
		openRequestDecl( request );
		
		addRequestType(request, "check");
		
		openConditionsDecl(request);
		
		addConditionTourOp(request, p_sTourOp);
		addConditionOfferId(request, p_sOfferId);
		addConditionAdults(request, p_sAdults);
		addConditionChildren(request, p_sChildren);
		
		closeConditionsDecl(request);
		closeRequestDecl( request );
		
		return request.toString();
	}

	/**
	 * Appends nothing when the builder is null, as do the request open and close helpers.
	 */
	private void addRequestType(StringBuilder p_sbRequest, String p_sRequestType) {
		if(p_sbRequest!=null){
			p_sbRequest.append("<type>");
			p_sbRequest.append(p_sRequestType);
			p_sbRequest.append("</type>");
			p_sbRequest.append(RETURN);
		}
	}

	private void closeRequestDecl(StringBuilder p_sbRequest) {
		if(p_sbRequest!=null){
			p_sbRequest.append("</request>");
			p_sbRequest.append(RETURN);
		}
	}

	private void openRequestDecl(StringBuilder p_sbRequest) {
		if(p_sbRequest!=null){
			p_sbRequest.append("<request>");
			p_sbRequest.append(RETURN);
		}
	}

	/**
	 * Unlike the request helpers, this one has no null check and needs a non-null builder.
	 */
	private void openConditionsDecl( StringBuilder p_sbRequest  ) {
		p_sbRequest.append("<conditions>");
		p_sbRequest.append(RETURN);
	}

	private void closeConditionsDecl( StringBuilder p_sbRequest  ) {
		p_sbRequest.append("</conditions>");
		p_sbRequest.append(RETURN);
	}

	/**
	 * Each condition helper appends one element and its separator, or nothing when the value is
	 * null; an empty string still yields an empty element.
	 */
	private void addConditionChildren( StringBuilder p_sbRequest, String p_sChildren  ) {
		if(p_sChildren!=null){
			p_sbRequest.append("<par_chd>");
			p_sbRequest.append(p_sChildren);
			p_sbRequest.append("</par_chd>");
			p_sbRequest.append(RETURN);
		}
	}

	private void addConditionAdults( StringBuilder p_sbRequest, String p_sAdults  ) {
		if(p_sAdults!=null){
			p_sbRequest.append("<par_adt>");
			p_sbRequest.append(p_sAdults);
			p_sbRequest.append("</par_adt>");
			p_sbRequest.append(RETURN);
		}
	}

	private void addConditionOfferId( StringBuilder p_sbRequest, String p_sOfferId  ) {
		if(p_sOfferId!=null){
			p_sbRequest.append("<ofr_id>");
			p_sbRequest.append(p_sOfferId);
			p_sbRequest.append("</ofr_id>");
			p_sbRequest.append(RETURN);
		}
	}

	private void addConditionTourOp( StringBuilder p_sbRequest, String p_sTourOp  ) {
		if(p_sTourOp!=null){
			p_sbRequest.append("<ofr_tourOp>");
			p_sbRequest.append(p_sTourOp);
			p_sbRequest.append("</ofr_tourOp>");
			p_sbRequest.append(RETURN);
		}
	}
}
