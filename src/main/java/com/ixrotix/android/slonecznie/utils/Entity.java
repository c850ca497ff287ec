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
	public Entity(String p_sEntity, String p_sRendered) {
		entity = p_sEntity;
		rendered = p_sRendered;
	}
	
	/**
	 * Arguments arrive as entity, decimal, hex, rendered, as Entities passes them.
	 */
	public Entity(String entity, String dec, String hex, String p_sRend) {
		this.entity = entity;
		this.hex = hex;
		this.decimal = dec;
		this.rendered = p_sRend;
	}

}
