package com.ixrotix.android.slonecznie.utils;

/**
 * Class contains HTML symbols and it's corresponding ASCII values
 */

class Entity {
	public String entity;
	public String rendered;
	public String hex;
	public String decimal;
	
	/**
	 * Leaves hex and decimal null, and fromHtmlEntities skips null forms.
	 */
	public Entity(String p_sEntity, String p_sDecimalEntity) {
		entity = p_sEntity;
		rendered = p_sDecimalEntity;
	}
	
	/**
	 * Arguments arrive as entity, hex, decimal, rendered, while Entities passes its decimal form
	 * second, so hex ends up holding the decimal string and the other way round.
	 */
	public Entity(String entity, String hex, String dec, String p_sRend) {
		this.entity = entity;
		this.hex = hex;
		this.decimal = dec;
		this.rendered = p_sRend;
	}

}
