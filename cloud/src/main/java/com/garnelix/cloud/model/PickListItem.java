/*
 * One choice in a pick list: a fixed integer id plus an editable name, description and tag.
 */
package com.garnelix.cloud.model;

public final class PickListItem {
	private final int id;
	private String name;
	private String description;
	private Object tag;

	public PickListItem(int id, String name) {
		// Description defaults to the empty string rather than null.
		this(id, name, "");
	}

	public PickListItem(int id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	/**
	 * Returns only the id in decimal, e.g. id 7 gives "7", not the name.
	 */
	@Override
	public final String toString() {
		return (Integer.toString(this.id));
	}

	public final String getName() {
		return (this.name);
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getDescription() {
		return (this.description);
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final Object getTag() {
		return (this.tag);
	}

	public final void setTag(Object tag) {
		this.tag = tag;
	}

	public final int getId() {
		return (this.id);
	}
}
