package com.ixrotix.android.slonecznie;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrotix.android.slonecznie.views.Main;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not part of the test run: starts the offer server's stand-in, lets Robolectric
 * create SlonecznieApp from the manifest and start the launcher activity with Service's addresses
 * set to the stand-in, waits until Main shows and prints Main's screen.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

	@Test
	public void start() throws Exception {
		Main main = AppDriver.launchToMain();
		// The second startStub call returns the address already started, without starting another
		// stub.
		System.out.println("== " + main.getString(R.string.app_name) + " (server " + AppDriver.startStub() + ") ==");
		print(main.findViewById(android.R.id.content));
	}

	private static void print(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// A group's direct text children print on one line: buttons in brackets, other text
			// followed by a colon. Nested groups print their lines before this one.
			List<String> row = new ArrayList<String>();
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child instanceof ViewGroup) {
					print(child);
				} else if (child instanceof TextView) {
					String text = ((TextView) child).getText().toString();
					row.add(child instanceof Button ? "[ " + text + " ]" : text + ":");
				}
			}
			// A group with no direct text prints nothing.
			if (!row.isEmpty()) {
				System.out.println(String.join(" ", row));
			}
		}
	}
}
