package com.ixrotix.android.slonecznie.model.vo;

import java.util.HashMap;

/**
 * A hotel's rating, read from an offer's rating text: values keyed by letters, each written
 * key:value and separated by semicolons, for example "A:8.6;S:9.1;OC:7.5". Entries that do not
 * have that form are left out.
 */
public class ObjRatingVO {
	private HashMap<String, Float> m_oRatings = new HashMap<String, Float>();

	public ObjRatingVO(String rating) {
		if (rating == null) {
			return;
		}
		for (String entry : rating.split(";")) {
			// With no colon, indexOf gives -1 and substring throws. A value that is not a number
			// fails parseFloat. Both are caught. Spaces are trimmed, so "A : 8.6" reads as A=8.6,
			// and a repeated key keeps its last value.
			int colon = entry.indexOf(':');
			try {
				m_oRatings.put(entry.substring(0, colon).trim(), Float.parseFloat(entry.substring(colon + 1).trim()));
			} catch (RuntimeException e) {
				// no key:value pair
			}
		}
	}

	/**
	 * The value under that letter, -1 when the rating has none.
	 */
	public float getRating(char key) {
		Float value = m_oRatings.get(String.valueOf(key));
		return (value != null) ? value : -1;
	}
}
