package com.ixrotix.android.slonecznie;

import static com.ixrotix.android.slonecznie.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.model.ModelDataType;
import com.ixrotix.android.slonecznie.model.vo.DestinationVO;
import com.ixrotix.android.slonecznie.views.DestinationsView;
import com.ixrotix.android.slonecznie.views.Main;
import com.ixrotix.android.slonecznie.views.PickDateView;
import com.ixrotix.android.slonecznie.views.StandardListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchFormTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	// ---- destination

	@Test
	public void destinationPickerChoosesRegionsCountriesAndAnyRegion() throws Exception {
		Main main = launchToMain();
		main.findViewById(R.id.destination_button).performClick();
		DestinationsView picker = next(main, DestinationsView.class);
		ListView list = picker.findViewById(android.R.id.list);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(View.GONE, picker.findViewById(R.id.list_view_home_btn).getVisibility());

		tapRow(picker, rowOf(picker, "Grecja"));
		assertFalse(picker.isFinishing());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.list_view_home_btn).getVisibility());
		assertEquals(4, list.getAdapter().getCount());
		picker.onBackPressed();
		assertEquals(5, list.getAdapter().getCount());
		assertFalse(picker.isFinishing());

		tapRow(picker, rowOf(picker, "Grecja"));
		tapRow(picker, rowOf(picker, "Rodos"));
		assertTrue(picker.isFinishing());
		assertEquals("Grecja - Rodos", text(main, R.id.destination_button));

		// a chosen region opens its country's regions; the any-region entry chooses the country
		main.findViewById(R.id.destination_button).performClick();
		picker = next(main, DestinationsView.class);
		tapRow(picker, rowOf(picker, "Grecja"));
		DestinationVO chosen = model().getCurrentDestinationData();
		assertFalse(chosen.isRegion());
		assertEquals("GR", chosen.getReq());
		assertEquals("Grecja", text(main, R.id.destination_button));

		main.findViewById(R.id.destination_button).performClick();
		picker = next(main, DestinationsView.class);
		tapRow(picker, rowOf(picker, "Egipt"));
		assertTrue(picker.isFinishing());
		assertEquals("Egipt", text(main, R.id.destination_button));
	}

	// ---- dates

	@Test
	public void datePickersLockEarlyDaysAndKeepTheTripLength() throws Exception {
		Main main = launchToMain();
		Calendar lock = startOfDay();
		lock.setTimeInMillis(lock.getTimeInMillis() + model().getFromTodayOffset());

		main.findViewById(R.id.date_from_button).performClick();
		PickDateView picker = next(main, PickDateView.class);
		String[] months = { "Styczeń", "Luty", "Marzec", "Kwiecień", "Maj", "Czerwiec", "Lipiec", "Sierpień",
				"Wrzesień", "Październik", "Listopad", "Grudzień" };
		assertEquals(months[lock.get(Calendar.MONTH)] + " " + lock.get(Calendar.YEAR), text(picker, R.id.monthTitle));
		boolean laterMonth = lock.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH);
		assertEquals(laterMonth ? View.VISIBLE : View.INVISIBLE, picker.findViewById(R.id.prevMonth).getVisibility());
		checkGrid(picker, lock);

		picker.findViewById(R.id.nextMonth).performClick();
		assertEquals(View.VISIBLE, picker.findViewById(R.id.prevMonth).getVisibility());
		Calendar shown = (Calendar) lock.clone();
		shown.add(Calendar.MONTH, 1);
		assertEquals(months[shown.get(Calendar.MONTH)] + " " + shown.get(Calendar.YEAR), text(picker, R.id.monthTitle));
		dayButton(picker, 10).performClick();
		assertTrue(picker.isFinishing());
		shown.set(Calendar.DAY_OF_MONTH, 10);
		assertEquals(format(shown), text(main, R.id.date_from_button));

		// the return date may start a trip offset after the departure
		main.findViewById(R.id.date_to_button).performClick();
		picker = next(main, PickDateView.class);
		Calendar returnLock = (Calendar) shown.clone();
		returnLock.add(Calendar.DAY_OF_MONTH, 1);
		checkGrid(picker, returnLock);
		dayButton(picker, 11).performClick();
		assertEquals("11" + format(shown).substring(2), text(main, R.id.date_to_button));

		// a departure past the return date moves the return date to the departure plus the offset
		main.findViewById(R.id.date_from_button).performClick();
		picker = next(main, PickDateView.class);
		dayButton(picker, 16).performClick();
		assertEquals("17" + format(shown).substring(2), text(main, R.id.date_to_button));
	}

	private static void checkGrid(PickDateView picker, Calendar lock) {
		int visible = 0;
		for (Button b : cells(picker)) {
			if (b.getText().toString().equals("0")) {
				assertEquals(View.INVISIBLE, b.getVisibility());
				continue;
			}
			visible++;
			boolean early = Integer.parseInt(b.getText().toString()) < lock.get(Calendar.DAY_OF_MONTH);
			assertEquals(!early, b.isEnabled());
			assertEquals(early ? 128 : 255, b.getBackground().getAlpha());
		}
		assertEquals(lock.getActualMaximum(Calendar.DAY_OF_MONTH), visible);
	}

	/** The 42 day buttons, week by week, found by name as the picker finds them. */
	private static List<Button> cells(PickDateView picker) {
		List<Button> cells = new ArrayList<Button>();
		for (int week = 1; week <= 6; week++) {
			View row = picker.findViewById(picker.getResources().getIdentifier("week0" + week, "id", picker.getPackageName()));
			for (int day = 1; day <= 7; day++) {
				cells.add((Button) row.findViewById(picker.getResources().getIdentifier("day0" + day, "id", picker.getPackageName())));
			}
		}
		return cells;
	}

	private static Button dayButton(PickDateView picker, int day) {
		for (Button b : cells(picker)) {
			if (b.getText().toString().equals(String.valueOf(day))) {
				return b;
			}
		}
		throw new AssertionError("no day " + day);
	}

	// ---- lists

	@Test
	public void eachListButtonOpensItsConfigListAndStoresTheTappedEntry() throws Exception {
		Main main = launchToMain();
		int[] buttons = { R.id.duration_in_days_button, R.id.category_button, R.id.food_button, R.id.adults_button,
				R.id.children_button, R.id.departure_from_button };
		String[] entries = { "14 dni", "4 gwiazdki i więcej", "Śniadania", "3", "1", "Gdańsk" };
		int[] sizes = { 3, 4, 5, 4, 4, 6 };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			StandardListView list = next(main, StandardListView.class);
			assertEquals(sizes[i], ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount());
			tapRow(list, rowOf(list, entries[i]));
			assertTrue(list.isFinishing());
			assertEquals(entries[i], text(main, buttons[i]));
		}
	}

	@Test
	public void aSeparatorEntryCannotBeChosen() throws Exception {
		Main main = launchToMain();
		main.findViewById(R.id.departure_from_button).performClick();
		StandardListView list = next(main, StandardListView.class);
		int separator = rowOf(list, "Wylot z lotniska:");
		assertFalse(((ListView) list.findViewById(android.R.id.list)).getAdapter().isEnabled(separator));
		tapRow(list, separator);
		assertFalse(list.isFinishing());
		assertEquals("Dowolne", text(main, R.id.departure_from_button));
	}

	// ---- live count

	@Test
	public void searchButtonCountsTheStubsHotelsInPolishForms() throws Exception {
		Main main = launchToMain();
		IModel model = model();
		Button search = button(main, R.id.search_button);
		model.setFromDate(startOfDay().getTimeInMillis() + 2 * DAY);
		model.setToDate(startOfDay().getTimeInMillis() + 100 * DAY);
		assertEquals("Wybierz kierunek i daty", search.getText().toString());
		assertFalse(search.isEnabled());

		String[][] cases = { { "GR", "Szukaj (23 oferty)" }, { "GR_ROD", "Szukaj (8 ofert)" }, { "GR_KOR", "Szukaj (3 oferty)" },
				{ "EG", "Szukaj (1 oferta)" }, { "HR", "Brak ofert" } };
		for (String[] c : cases) {
			model.setCurrentDestination(destination(c[0]));
			assertFalse(search.isEnabled());
			assertTrue(search.getText().toString().startsWith("Sprawdzam"));
			waitFor(c[1], () -> search.getText().toString().equals(c[1]));
			assertEquals(!c[0].equals("HR"), search.isEnabled());
		}
	}

	private static DestinationVO destination(String req) {
		for (DestinationVO country : model().getDestinationList()) {
			if (country.getReq().equals(req)) {
				return country;
			}
			if (req.startsWith(country.getReq() + "_")) {
				for (DestinationVO region : model().getDestinationList(country)) {
					if (region.getReq().equals(req)) {
						return region;
					}
				}
			}
		}
		throw new AssertionError(req);
	}

	// ---- clear, save and restore

	@Test
	public void clearResetsToTheConfigDefaultsAndSavesThem() throws Exception {
		Main main = launchToMain();
		IModel model = model();
		model.setCurrentDestination(destination("EG"));
		model.setCurrentDuration(model.getDurationList().get(2));

		main.onOptionsItemSelected(menuItem(main, R.string.menu_clear_label));

		assertEquals("WYBIERZ", text(main, R.id.destination_button));
		assertEquals("Dowolna", text(main, R.id.duration_in_days_button));
		SharedPreferences prefs = main.getSharedPreferences("slonecznie_model", Context.MODE_PRIVATE);
		assertNull(prefs.getString(ModelDataType.DESTINATION, null));
		assertEquals("", prefs.getString(ModelDataType.DAY, null));
	}

	@Test
	public void criteriaSavedOnPauseComeBackWhenTheAppStartsAgain() throws Exception {
		ActivityController<Main> controller = startMain();
		IModel model = model();
		model.setCurrentDestination(destination("GR_ROD"));
		model.setFromDate(startOfDay().getTimeInMillis() + 5 * DAY);
		model.setCurrentDuration(model.getDurationList().get(1));
		String dateFrom = text(controller.get(), R.id.date_from_button);
		controller.pause().stop().destroy();
		model.reset();

		Main again = next(launch(), Main.class);
		assertEquals("Grecja - Rodos", text(again, R.id.destination_button));
		assertEquals(dateFrom, text(again, R.id.date_from_button));
		assertEquals("7 dni", text(again, R.id.duration_in_days_button));
	}

	@Test
	public void mainWithoutSettingsLoadsThemAndRestoresTheSavedCriteria() throws Exception {
		pointServiceAt(startStub());
		RuntimeEnvironment.getApplication().getSharedPreferences("slonecznie_model", Context.MODE_PRIVATE).edit()
				.putString(ModelDataType.DESTINATION, "ES").putString(ModelDataType.DESTINATION + "_REGION", "ES_MAJ")
				.putString(ModelDataType.DAY, "14").putString(ModelDataType.ADULT, "3")
				.putString(ModelDataType.STANDARD, "20").putString(ModelDataType.DEPARTURE, "POZ").commit(); // no longer in the config

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue("settings load behind a progress dialog", ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		waitFor("settings", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Hiszpania - Majorka", text(main, R.id.destination_button));
		assertEquals("14 dni", text(main, R.id.duration_in_days_button));
		assertEquals("3", text(main, R.id.adults_button));
		assertEquals("Dowolny", text(main, R.id.category_button));
		assertEquals("Dowolne", text(main, R.id.departure_from_button));

		// the model goes on telling Main of changes
		Calendar day = startOfDay();
		day.add(Calendar.DAY_OF_MONTH, 5);
		model().setFromDate(day.getTimeInMillis());
		assertEquals(format(day), text(main, R.id.date_from_button));
	}

	@Test
	public void mainWithoutSettingsShowsTheConnectionErrorWhenTheServerIsGone() throws Exception {
		pointServiceAt(deadAddress());
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AlertDialog dialog = shownDialog(main, 0);
		assertEquals(main.getString(R.string.connection_error_msg), ((android.widget.TextView) dialog.findViewById(R.id.tv_dlgMessage)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("main finishing", main::isFinishing);
	}

	private static ActivityController<Main> startMain() throws Exception {
		pointServiceAt(startStub());
		launch();
		waitFor("settings", () -> !model().needReloadSettings());
		return Robolectric.buildActivity(Main.class).setup();
	}

	private static Calendar startOfDay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static String format(Calendar c) {
		return new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
	}

}
