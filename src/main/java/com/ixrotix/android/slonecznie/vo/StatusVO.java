/*
 * Holds a status string, a message and a numeric error id for one result. STATUS_OK and
 * STATUS_ERROR give the expected status values, but setStatus accepts any string. toString appends
 * hashCode so instances can be told apart in logs.
 */
package com.ixrotix.android.slonecznie.vo;

public class StatusVO {
	public static final String STATUS_OK = "OK";
	public static final String STATUS_ERROR = "ERROR";
	
	protected String m_sStatus;
	protected String m_sMessage;
	/**
	 * -1 means no error id has been set.
	 */
	private int m_nErrorId = -1;
	
	public void setStatus( String status ) {
		m_sStatus = status;
	}
	
	public String getStatus() {
		return m_sStatus;
	}
	
	public void setMessage( String p_sMessage ) {
		m_sMessage = p_sMessage;
	}
	
	public String getMessage() {
		return m_sMessage;
	}
	
	public int getErrorId() {
		return m_nErrorId;
	}
	
	public void setErrorId( int p_nErrorId ) {
		m_nErrorId = p_nErrorId;
	}
	
	@Override
	public String toString() {
		return "[object StatusVO status="+m_sStatus+", message="+m_sMessage+", id="+getErrorId()+"]["+hashCode()+"]";
	}
}
