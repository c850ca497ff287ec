package com.ixrotix.android.slonecznie.model.vo;

/**
 * A titled entry of the config lists: title shown to the user, req sent in queries and id.
 * An entry without req is a separator, shown but not selectable.
 */
public class BaseVO {
	private String m_sTitle;
	private String m_sReq;
	private String m_sId;
	/**
	 * Not part of equals or hashCode, so marking an entry visited leaves its place in a hash set
	 * unchanged.
	 */
	private boolean m_bVisited = false;

	public BaseVO() {}

	public BaseVO(String title, String req, String id) {
		m_sTitle = title;
		m_sReq = req;
		m_sId = id;
	}

	public String getTitle() {
		return m_sTitle;
	}

	public void setTitle(String title) {
		m_sTitle = title;
	}

	public String getReq() {
		return m_sReq;
	}

	public void setReq(String req) {
		m_sReq = req;
	}

	public String getId() {
		return m_sId;
	}

	public void setId(String id) {
		m_sId = id;
	}

	public boolean isSeparator() {
		// DateVO's getReq never returns null, so a DateVO is never a separator.
		return getReq() == null;
	}

	public boolean getVisited() {
		return m_bVisited;
	}

	public void setVisited(boolean visited) {
		m_bVisited = visited;
	}

	/**
	 * Entries of the same class are equal when their title, req and id are.
	 */
	@Override
	public boolean equals(Object o) {
		// getClass rather than instanceof, so a DateVO or DestinationVO never equals a plain
		// BaseVO with the same fields.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		BaseVO other = (BaseVO) o;
		return same(getTitle(), other.getTitle()) && same(getReq(), other.getReq()) && same(getId(), other.getId());
	}

	@Override
	public int hashCode() {
		// A null field becomes the text "null", which agrees with equals treating two nulls as
		// equal. The getters are used, so DateVO's computed title and req count.
		return (getTitle() + "|" + getReq() + "|" + getId()).hashCode();
	}

	private static boolean same(String a, String b) {
		return (a == null) ? b == null : a.equals(b);
	}
}
