/*
 * Checks app start. With Service pointed at a server that refuses connections or never answers,
 * the launcher shows the connection error dialog, and its button finishes the splash screen.
 * Against the stub, the launcher reaches Main, which shows its default criteria with the search
 * button disabled.
 */
package com.ixrotix.android.slonecznie;

import static com.ixrotix.android.slonecznie.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;

import com.ixrotix.android.slonecznie.views.Main;
import com.ixrotix.android.slonecznie.views.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashShowsConnectionErrorAndItsButtonFinishes() throws Exception {
		// deadAddress refuses at once; stalledAddress accepts and never answers, with the timeout
		// cut to one second so the error comes quickly.
		for (String server : new String[] { deadAddress(), stalledAddress() }) {
			pointServiceAt(server);
			Activity splash = launch();
			assertTrue(splash instanceof SplashScreen);

			// Dialog id 0 is the splash screen's error dialog; shownDialog calls onPrepareDialog
			// again after the content exists, so the message is filled in.
			AlertDialog dialog = shownDialog(splash, 0);
			assertEquals(splash.getString(R.string.connection_error_msg), ((android.widget.TextView) dialog.findViewById(R.id.tv_dlgMessage)).getText().toString());

			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor("splash finishing", splash::isFinishing);
		}
	}

	@Test
	public void splashLoadsSettingsAndMainShowsDefaults() throws Exception {
		Main main = launchToMain();

		assertEquals("WYBIERZ", text(main, R.id.destination_button));
		assertEquals("WYBIERZ", text(main, R.id.date_from_button));
		assertEquals("WYBIERZ", text(main, R.id.date_to_button));
		assertEquals("Dowolna", text(main, R.id.duration_in_days_button));
		assertEquals("Dowolny", text(main, R.id.category_button));
		assertEquals("2", text(main, R.id.adults_button));
		Button search = button(main, R.id.search_button);
		assertEquals(main.getString(R.string.search_button_text_no_required_fields), search.getText().toString());
		assertFalse(search.isEnabled());
	}
}
