/*
 * Validates booking emails; null yields false, not an exception.
 */
package com.ixrotix.android.slonecznie.utils;

import java.util.regex.Pattern;

/**
 * Checks of the booking form's entries.
 */
public class RegexUtils {
	/**
	 * Domain must end in a dot and two or more letters.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean validateEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
