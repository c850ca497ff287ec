/*
 * A single calendar day number with two flags: not available and selected. The availability flag
 * is fixed at construction, while the selected flag can change later. The day number is exposed
 * both as an int and as text.
 */
package com.ixrotix.android.slonecznie.vo;

public class CalendarDayVO {
	private boolean m_bSelected = false;
	private boolean m_bNotAvailable = false;
	private int m_nDate;
	
	// ##########################
	// # CONSTRUCTOR
	// ##########################
	
	public CalendarDayVO( int date ) {
		m_nDate = date;
		m_bNotAvailable = false;
	}
	
	public CalendarDayVO( int date, boolean p_bNotAvailable ) {
		m_nDate = date;
		m_bNotAvailable = p_bNotAvailable;
	}
	
	public CalendarDayVO( int date, boolean p_bNotAvailable, boolean p_bSelected ) {
		m_nDate = date;
		m_bNotAvailable = p_bNotAvailable;
		m_bSelected = p_bSelected;
	}

	public String getDate() {
		// Decimal text of the stored number; for example, 7 gives "7".
		return ""+m_nDate;
	}
	
	public int getDateInt() {
		return m_nDate;
	}
	
	public boolean getSelected() {
		return m_bSelected;
	}
	
	public void setSelected( boolean p_bSelected) {
		m_bSelected = p_bSelected;
	}
	
	public boolean notAvailable() {
		return m_bNotAvailable;
	}
}
