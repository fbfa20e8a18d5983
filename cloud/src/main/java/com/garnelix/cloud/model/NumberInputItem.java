/*
 * Input item holding an Integer value, which stays null until passed to the four-argument
 * constructor or setValue; input id, title and subtitle go to InputItem.
 */
package com.garnelix.cloud.model;

public final class NumberInputItem extends InputItem {

	private Integer value;

	public NumberInputItem(String inputId, String title) {
		super(inputId, title);
	}

	public NumberInputItem(String inputId, String title, String subtitle) {
		super(inputId, title, subtitle);

	}

	public NumberInputItem(String inputId, String title, String subtitle, Integer value) {
		super(inputId, title, subtitle);
		this.value = value;
	}

	public final Integer getValue() {
		return (this.value);
	}

	public final void setValue(Integer value) {
		this.value = value;
	}
}
