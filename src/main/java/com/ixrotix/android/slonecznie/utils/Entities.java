package com.ixrotix.android.slonecznie.utils;

import java.util.ArrayList;

/**
 * Class contains mapping of HTML symbols used in elements to the text rendering equivalent.
 * 
 * This class is a very useful class for rendering parsed HTML elements to user.
 *
 */

public class Entities {

	/**
	 * Order matters: "&amp;" is decoded before "&lt;" and "&gt;", so "&amp;lt;" ends up as "<"
	 * after two passes rather than staying "&lt;".
	 */
	static final ArrayList<Entity> entityList = new ArrayList<Entity>();
	
	static {
		entityList.add(new Entity("&quot;", "&#34;", "&#x22", "\""));		// quotes
		entityList.add(new Entity("&amp;", "&#38;", "&#x26", "&"));			// ampersand
		entityList.add(new Entity("&lt;", "&#60;", "&#x3C", "<"));			// lesser
		entityList.add(new Entity("&gt;", "&#62;", "&#x3E", ">"));			// greater
				
		entityList.add(new Entity("&ndash;", "&#8211;", "&#x2013", "–"));	// ndash
		entityList.add(new Entity("&mdash;", "&#8212;", "&#x2014", "—"));		// mdash

		// The hex forms carry no trailing semicolon, so "&#x27;" leaves a stray ";" behind after
		// replacement.
		entityList.add(new Entity("&apos;", "&#39;", "&#x27", "\'"));		// apostrophe
	}
}
