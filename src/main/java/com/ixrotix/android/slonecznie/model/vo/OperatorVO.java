package com.ixrotix.android.slonecznie.model.vo;

/**
 * A tour operator of the config: its code in offers and its name.
 */
public class OperatorVO {
	private String m_sCode;
	private String m_sName;

	/**
	 * Nothing is checked; a null code or name is kept as given.
	 */
	public OperatorVO(String code, String name) {
		m_sCode = code;
		m_sName = name;
	}

	public String getCode() {
		return m_sCode;
	}

	public String getName() {
		return m_sName;
	}
}
