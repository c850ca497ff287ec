package com.ixrotix.android.slonecznie.model.vo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A day chosen in the calendar. Its req is the query's date (yyyyMMdd) and its title the text
 * shown on Main's buttons (dd.MM.yyyy).
 */
public class DateVO extends BaseVO {
	/**
	 * Uses the default time zone, so the millis passed in are formatted as a day in that zone.
	 */
	private Calendar m_oDate = Calendar.getInstance();

	public DateVO(long timeInMillis) {
		m_oDate.setTimeInMillis(timeInMillis);
	}

	public long getTime() {
		return m_oDate.getTimeInMillis();
	}

	public void setTimeInMillis(long timeInMillis) {
		m_oDate.setTimeInMillis(timeInMillis);
	}

	/**
	 * A copy of the day, for the calendar.
	 */
	public Calendar getDate() {
		return (Calendar) m_oDate.clone();
	}

	@Override
	public String getReq() {
		// BaseVO's setReq and setTitle have no effect on a DateVO, since both getters always
		// format the date.
		return new SimpleDateFormat("yyyyMMdd").format(m_oDate.getTime());
	}

	@Override
	public String getTitle() {
		return new SimpleDateFormat("dd.MM.yyyy").format(m_oDate.getTime());
	}
}
