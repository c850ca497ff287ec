package com.ixrotix.android.slonecznie.model;

import com.ixrotix.android.slonecznie.interfaces.IDisposable;
import com.ixrotix.android.slonecznie.vo.CalendarDayVO;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Month grid of the date picker: the selected day (whose month is shown), today and the lock
 * date, before which no day can be picked. Weeks start on Monday.
 */
public class CalendarModel implements IDisposable {
	/**
	 * Six weeks of seven cells. The longest case is a 31-day month starting on a Sunday: 6 fillers
	 * plus 31 days makes 37 cells, so 42 always fits.
	 */
	private static final int CELLS = 42;

	private Calendar m_oToday;
	private Calendar m_oCurrentDate;
	private Calendar m_oLockDate;

	public CalendarModel() {
		m_oToday = startOfDay(Calendar.getInstance());
	}

	public long getToday() {
		return m_oToday.getTimeInMillis();
	}

	public Calendar getTodayCalendar() {
		return m_oToday;
	}

	public Calendar getCurrentDate() {
		return m_oCurrentDate;
	}

	public void setCurrentDate(Calendar date) {
		m_oCurrentDate = (Calendar) date.clone();
	}

	public void setLockDate(Calendar date) {
		m_oLockDate = startOfDay((Calendar) date.clone());
	}

	/**
	 * Calendar.add keeps the day within the new month, so the 31st of a month moves to the last
	 * day of a shorter one. setCurrentDate must have been called first.
	 */
	public void nextMonth() {
		m_oCurrentDate.add(Calendar.MONTH, 1);
	}

	public void prevMonth() {
		m_oCurrentDate.add(Calendar.MONTH, -1);
	}

	/**
	 * The 42 cells of the shown month, Monday first; filler cells before and after the month
	 * have date 0.
	 */
	public ArrayList<CalendarDayVO> getCalendarDays() {
		ArrayList<CalendarDayVO> days = new ArrayList<CalendarDayVO>(CELLS);
		// Works on a copy, so the shown month does not move. It is set to midnight like the lock
		// date, so the two compare day by day.
		Calendar day = startOfDay((Calendar) m_oCurrentDate.clone());
		day.set(Calendar.DAY_OF_MONTH, 1);

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Adding 5 mod 7 gives Monday 0
		// through Sunday 6. A month starting on a Sunday gets (1+5)%7 = 6 leading fillers.
		int leading = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		for (int i = 0; i < leading; i++) {
			days.add(new CalendarDayVO(0, true));
		}
		int length = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= length; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			// before is strict, so the lock day itself can still be picked. With no lock date, no
			// day is locked.
			days.add(new CalendarDayVO(d, m_oLockDate != null && day.before(m_oLockDate)));
		}
		while (days.size() < CELLS) {
			days.add(new CalendarDayVO(0, true));
		}
		return days;
	}

	public void destroy() {
		m_oToday = null;
		m_oCurrentDate = null;
		m_oLockDate = null;
	}

	private static Calendar startOfDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
