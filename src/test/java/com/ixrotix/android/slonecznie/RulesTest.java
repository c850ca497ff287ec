package com.ixrotix.android.slonecznie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotix.android.slonecznie.model.CalendarModel;
import com.ixrotix.android.slonecznie.model.vo.BaseVO;
import com.ixrotix.android.slonecznie.model.vo.DateVO;
import com.ixrotix.android.slonecznie.model.vo.DestinationVO;
import com.ixrotix.android.slonecznie.model.vo.ObjRatingVO;
import com.ixrotix.android.slonecznie.utils.QueryUtils;
import com.ixrotix.android.slonecznie.utils.RegexUtils;
import com.ixrotix.android.slonecznie.vo.CalendarDayVO;
import com.ixrotix.android.slonecznie.vo.StatusVO;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/** The rules that the jobs rest on, each part's cases together. */
public class RulesTest {

	@Test
	public void calendarGridStartsOnMondayHasFortyTwoCellsAndLocksDaysBeforeTheLockDate() {
		CalendarModel calendar = new CalendarModel();
		calendar.setCurrentDate(new GregorianCalendar(2026, Calendar.MARCH, 15)); // March 2026 begins on a Sunday
		calendar.setLockDate(new GregorianCalendar(2026, Calendar.MARCH, 10, 13, 30));
		ArrayList<CalendarDayVO> days = calendar.getCalendarDays();

		assertEquals(42, days.size());
		for (int i = 0; i < 6; i++) {
			assertEquals(0, days.get(i).getDateInt());
		}
		assertEquals(1, days.get(6).getDateInt());
		assertEquals(31, days.get(36).getDateInt());
		assertEquals(0, days.get(37).getDateInt());
		assertTrue(days.get(6 + 8).notAvailable()); // the 9th
		assertFalse(days.get(6 + 9).notAvailable()); // the 10th, whatever its hour
	}

	@Test
	public void calendarMonthsFollowAcrossTheYear() {
		CalendarModel calendar = new CalendarModel();
		calendar.setCurrentDate(new GregorianCalendar(2026, Calendar.DECEMBER, 31));
		calendar.nextMonth();
		assertEquals(Calendar.JANUARY, calendar.getCurrentDate().get(Calendar.MONTH));
		assertEquals(2027, calendar.getCurrentDate().get(Calendar.YEAR));
		calendar.prevMonth();
		calendar.prevMonth();
		assertEquals(Calendar.NOVEMBER, calendar.getCurrentDate().get(Calendar.MONTH));
		assertEquals(2026, calendar.getCurrentDate().get(Calendar.YEAR));
	}

	@Test
	public void dayIsQueriedAsYyyyMmDdAndShownAsDdMmYyyy() {
		DateVO day = new DateVO(new GregorianCalendar(2026, Calendar.MARCH, 5, 18, 0).getTimeInMillis());
		assertEquals("20260305", day.getReq());
		assertEquals("05.03.2026", day.getTitle());
		assertFalse(day.isSeparator());
	}

	@Test
	public void ratingGivesTheValueUnderItsLetterAndMinusOneOtherwise() {
		ObjRatingVO rating = new ObjRatingVO("A:8.6; S : 9.1;OC:7.5;X;B:many");
		assertEquals(8.6f, rating.getRating('A'), 0.001);
		assertEquals(9.1f, rating.getRating('S'), 0.001);
		assertEquals(-1f, rating.getRating('a'), 0);
		assertEquals(-1f, rating.getRating('O'), 0);
		assertEquals(-1f, rating.getRating('B'), 0);
		assertEquals(-1f, new ObjRatingVO(null).getRating('A'), 0);
	}

	@Test
	public void entriesWithoutReqAreSeparatorsAndTheAnyRegionBearsItsCountrysTitle() {
		assertTrue(new BaseVO("Wylot z lotniska:", null, "-1").isSeparator());
		assertFalse(new BaseVO("Dowolne", "", "0").isSeparator());
		assertEquals(new BaseVO("7 dni", "7", "1"), new BaseVO("7 dni", "7", "1"));
		assertNotEquals(new BaseVO("7 dni", "7", "1"), new BaseVO("7 dni", "7", "2"));

		assertTrue(new DestinationVO("Grecja", "GR", "1", true, "Grecja").isAnyRegion());
		assertFalse(new DestinationVO("Kreta", "GR_KRE", "11", true, "Grecja").isAnyRegion());
		assertFalse(new DestinationVO("Grecja", "GR", "1", false, null).isAnyRegion());
	}

	@Test
	public void emailMustHaveAUserADomainAndATopLevelDomain() {
		assertTrue(RegexUtils.validateEmail("jan.kowalski@example.pl"));
		assertTrue(RegexUtils.validateEmail("a+b@mail.example.com"));
		assertFalse(RegexUtils.validateEmail("jan@"));
		assertFalse(RegexUtils.validateEmail("jan@example"));
		assertFalse(RegexUtils.validateEmail("jan kowalski@example.pl"));
		assertFalse(RegexUtils.validateEmail("@example.pl"));
	}

	@Test
	public void statusReadsServerErrorsAndTakesOkWhenThereIsNone() throws Exception {
		StatusVO error = QueryUtils.getStatus(xml("<response><status>ERROR</status><id>3</id><msg>a</msg><msg>b</msg></response>"));
		assertEquals("ERROR", error.getStatus());
		assertEquals(3, error.getErrorId());
		assertEquals("a b ", error.getMessage());
		assertEquals("OK", QueryUtils.getStatus(xml("<response><count>2</count></response>")).getStatus());
	}

	private static org.w3c.dom.Document xml(String s) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
	}
}
