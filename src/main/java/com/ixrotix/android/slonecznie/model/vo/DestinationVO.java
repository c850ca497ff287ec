package com.ixrotix.android.slonecznie.model.vo;

/**
 * A country, or a region of a country. The region that bears its country's title is the
 * country's "any region" entry.
 */
public class DestinationVO extends BaseVO {
	private boolean m_bIsRegion;
	private String m_sCountry;

	public DestinationVO(String title, String req, String id, boolean isRegion, String country) {
		super(title, req, id);
		m_bIsRegion = isRegion;
		m_sCountry = country;
	}

	public boolean isRegion() {
		return m_bIsRegion;
	}

	/**
	 * Title of the region's country; null for a country.
	 */
	public String getCountry() {
		return m_sCountry;
	}

	public boolean isAnyRegion() {
		// Needs both the region flag and an exact title match. A country has a null country, so it
		// is never an "any region" entry.
		return m_bIsRegion && getTitle() != null && getTitle().equals(m_sCountry);
	}
}
