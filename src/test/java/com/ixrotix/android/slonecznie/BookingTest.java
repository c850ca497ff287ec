/*
 * Drives the path from a Greek search to a booking under Robolectric, against the offer server
 * stub. A result leads to its details, then its available dates, then a loading screen that checks
 * the offer with the server, then the booking form and, after a send, the booked screen. The
 * helpers chain AppDriver.next calls, so each step starts the activity the one before it started.
 * Tests judge the outcome by the stub's recorded bookings, the latest toast and the shared model.
 * Failure paths point Service at a dead, unknown or stalled address to reach the try-again toast.
 */
package com.ixrotix.android.slonecznie;

import static com.ixrotix.android.slonecznie.AppDriver.*;
import static com.ixrotix.android.slonecznie.ResultsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.service.Service;
import com.ixrotix.android.slonecznie.views.AboutView;
import com.ixrotix.android.slonecznie.views.AvailableDatesView;
import com.ixrotix.android.slonecznie.views.BookedView;
import com.ixrotix.android.slonecznie.views.BookingFormView;
import com.ixrotix.android.slonecznie.views.ContactView;
import com.ixrotix.android.slonecznie.views.LoadingView;
import com.ixrotix.android.slonecznie.views.Main;
import com.ixrotix.android.slonecznie.views.ResultDetailsView;
import com.ixrotix.android.slonecznie.views.SearchResultsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric gives each test a fresh application, so every test launches on its own and reads
 * model() from that run.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	/** Available dates of the hotel at that place of the Greek results. */
	static AvailableDatesView datesOfResult(Main main, int result) {
		// search and openAvailableDates come from ResultsTest; tapping row result opens that
		// hotel's details.
		SearchResultsView results = search(main);
		tapRow(results, result);
		return openAvailableDates(next(results, ResultDetailsView.class));
	}

	/**
	 * A date row leads to LoadingView rather than to the form; the form, or a toast and a return,
	 * follows from there.
	 */
	static LoadingView tapDate(AvailableDatesView dates, int row) {
		tapRow(dates, row);
		return next(dates, LoadingView.class);
	}

	static BookingFormView firstOfferForm() throws Exception {
		// Launches with Greece picked, then opens the first result's first date and waits for the
		// form that LoadingView starts.
		return next(tapDate(datesOfResult(mainReadyToSearch("GR"), 0), 0), BookingFormView.class);
	}

	@Test
	public void checkOpensTheBookingFormWithTheOfferAndTheTotalPrice() throws Exception {
		Main main = mainReadyToSearch("GR");
		IModel model = model();
		model.setCurrentChildren(model.getChildrenList().get(1));
		// The criteria change makes Main recount, so the test waits for the search button to be
		// enabled again before searching.
		waitFor("count", () -> button(main, R.id.search_button).isEnabled());
		BookingFormView form = next(tapDate(datesOfResult(main, 0), 0), BookingFormView.class);

		assertEquals("Hotel Minos Palace", text(form, R.id.resRowHotelName));
		assertEquals("Grecja, Kreta", text(form, R.id.resRowDestination));
		assertEquals(model.getCurrentOffer().getPeriod(), text(form, R.id.resRowDates));
		assertEquals("Wyżywienie: All inclusive", text(form, R.id.resRowFoodService));
		assertEquals("Wylot z: Warszawa", text(form, R.id.resRowFlyFrom));
		// With one child the total is 3500; the send test, with no children, records price=2800.
		assertEquals("Cena całkowita: 3500 zł", text(form, R.id.resRowPrice));
		assertEquals("Dorośli: 2", text(form, R.id.resRowAdults));
		assertEquals("Dzieci: 1", text(form, R.id.resRowChildren));
		assertEquals(View.VISIBLE, form.findViewById(R.id.resRowChildren).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.booking_form_send_btn).getVisibility());
	}

	@Test
	public void anOfferNoLongerAvailableShowsOnlyTheHeading() throws Exception {
		// The second result's offer is reported unavailable, so the form opens but hides
		// everything that could be booked.
		BookingFormView form = next(tapDate(datesOfResult(mainReadyToSearch("GR"), 1), 0), BookingFormView.class);
		assertEquals(form.getString(R.string.booking_form_heading_no_available_label), text(form, R.id.bookingViewTitle));
		assertEquals(View.GONE, form.findViewById(R.id.booking_form_include).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.resRowMainLayout).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.booking_form_send_btn).getVisibility());
	}

	@Test
	public void aCheckTheServerRefusesShowsTryAgainAndReturns() throws Exception {
		AvailableDatesView dates = datesOfResult(mainReadyToSearch("GR"), 0);
		// The changed offer id makes LoadingView ask the server about an offer it refuses.
		adapter(dates).getItem(0).setOfferId("H001-gone");
		LoadingView loading = tapDate(dates, 0);
		// waitFor runs the main looper, so the refusal is handled before isFinishing is read.
		waitFor("loading closes", loading::isFinishing);
		assertEquals(loading.getString(R.string.connection_error_message_try_again_later), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(loading).getNextStartedActivity());
	}

	static void fill(Activity form, String name, String surname, String email, String phone) {
		((EditText) form.findViewById(R.id.inputName)).setText(name);
		((EditText) form.findViewById(R.id.inputSurname)).setText(surname);
		((EditText) form.findViewById(R.id.inputEmail)).setText(email);
		((EditText) form.findViewById(R.id.inputPhone)).setText(phone);
	}

	/**
	 * Returns the resource the background was built from, which is how an entry marked red is told
	 * apart from a normal one.
	 */
	static int background(Activity form, int id) {
		return shadowOf(form.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void invalidEntriesAreMarkedAndNothingIsSent() throws Exception {
		BookingFormView form = firstOfferForm();
		// The record is read before and after, so if it is unchanged no request reached the
		// server.
		String before = stubBookings();
		// Empty name and phone, a one-letter surname and an email with no domain all fail, so all
		// four entries turn red.
		fill(form, "", "K", "jan@", "");
		form.findViewById(R.id.booking_form_send_btn).performClick();

		for (int id : new int[] { R.id.inputName, R.id.inputSurname, R.id.inputEmail, R.id.inputPhone }) {
			assertEquals(R.drawable.simple_large_background_red, background(form, id));
		}
		assertEquals(form.getString(R.string.booking_form_invalid_entry), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
		assertEquals(before, stubBookings());

		// Only the surname is still one letter, so it alone stays red; each send marks every entry
		// again.
		fill(form, "Jan", "K", "jan@example.pl", "600100200");
		form.findViewById(R.id.booking_form_send_btn).performClick();
		assertEquals(R.drawable.simple_large_background, background(form, R.id.inputName));
		assertEquals(R.drawable.simple_large_background_red, background(form, R.id.inputSurname));
		assertEquals(R.drawable.simple_large_background, background(form, R.id.inputEmail));
		assertEquals(R.drawable.simple_large_background, background(form, R.id.inputPhone));
	}

	@Test
	public void aValidSendIsRecordedByTheServerAndBookedGoesHomeReset() throws Exception {
		BookingFormView form = firstOfferForm();
		// nanoTime keeps the email unique, because the stub runs once per JVM and keeps earlier
		// runs' bookings.
		String email = "jan." + System.nanoTime() + "@example.pl";
		// The name is padded with spaces but recorded as Józef, so the entries are trimmed before
		// sending.
		fill(form, " Józef ", "Kowalski", email, "600100200");
		form.findViewById(R.id.booking_form_send_btn).performClick();
		BookedView booked = next(next(form, LoadingView.class), BookedView.class);

		assertTrue(stubBookings().contains("name=Józef\tsurname=Kowalski\temail=" + email + "\ttel=600100200\tdepDesc=Warszawa"
				+ "\tcountry=Grecja, Kreta\tservice=All inclusive\thotel=Hotel Minos Palace\tprice=2800\tadults=2\tchildren=0"));
		// Sending resets the model's destination, which is why Main, reached through a CLEAR_TOP
		// intent, shows WYBIERZ again.
		assertNull(model().getCurrentDestinationData());

		booked.findViewById(R.id.booked_home_btn).performClick();
		// peek leaves the intent queued, so next can still start Main from it.
		Intent home = shadowOf(booked).peekNextStartedActivity();
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Main main = next(booked, Main.class);
		assertEquals("WYBIERZ", text(main, R.id.destination_button));
	}

	@Test
	public void aSendThatFailsShowsTryAgainAndReturnsToTheForm() throws Exception {
		BookingFormView form = firstOfferForm();
		// no server, a server that has no such address, a server that never answers
		for (String gateway : new String[] { deadAddress() + "sendEmail.php", startStub() + "sendMail.php", stalledAddress() + "sendEmail.php" }) {
			// The array is built before the loop and stalledAddress is called last, so all three
			// passes run with the one-second timeout.
			Service.SEND_BOOKING_REQUEST_URL = gateway;
			fill(form, "Jan", "Kowalski", "jan@example.pl", "600100200");
			form.findViewById(R.id.booking_form_send_btn).performClick();
			LoadingView loading = next(form, LoadingView.class);
			// form now refers to the new form that LoadingView returns to, so the next pass fills
			// and clicks the screen that is showing.
			form = next(loading, BookingFormView.class);
			assertEquals(loading.getString(R.string.connection_error_message_try_again_later), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void bookedShownAgainBeforeTheSettingsAreLoadedGoesHomeToTheDefaults() throws Exception {
		// as Android brings back the last screen of an app whose process was ended
		pointServiceAt(startStub());
		// BookedView is built directly with no splash screen, so no settings have been loaded yet;
		// the home button must still reach Main.
		BookedView booked = Robolectric.buildActivity(BookedView.class).setup().get();
		booked.findViewById(R.id.booked_home_btn).performClick();
		Main main = next(booked, Main.class);
		waitFor("settings", () -> !model().needReloadSettings());
		assertEquals("Dowolna", text(main, R.id.duration_in_days_button));
		assertEquals("2", text(main, R.id.adults_button));
	}

	@Test
	public void aboutAndContactShowTheirTextAndGoBack() throws Exception {
		Main main = launchToMain();
		// The item is looked up by title in a freshly built menu and passed in, as a tap on it
		// would do.
		main.onOptionsItemSelected(menuItem(main, R.string.menu_about_label));
		AboutView about = next(main, AboutView.class);
		assertTrue(screenText(about).contains(about.getString(R.string.about_text)));
		about.findViewById(R.id.go_back_btn).performClick();
		assertTrue(about.isFinishing());

		main.onOptionsItemSelected(menuItem(main, R.string.menu_contact_label));
		ContactView contact = next(main, ContactView.class);
		assertTrue(screenText(contact).contains(contact.getString(R.string.contact_text)));
		contact.findViewById(R.id.go_back_btn).performClick();
		assertTrue(contact.isFinishing());
		// The go-back buttons finish their own screen and leave Main alive.
		assertFalse(main.isFinishing());
	}
}
