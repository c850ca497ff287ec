/*
 * Mutable subject and content text pair, used for description entries.
 */
package com.ixrotix.android.slonecznie.vo;

public class TextEntry {
	public String subject;
	public String content;
}
