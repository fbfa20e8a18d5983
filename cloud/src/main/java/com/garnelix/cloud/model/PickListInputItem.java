/*
 * Input item combining the list of choices with the chosen one; the two are stored independently,
 * so setValue does not check that the value belongs to items and setItems leaves the current value
 * in place.
 */
package com.garnelix.cloud.model;

public final class PickListInputItem extends InputItem {
    private PickListItems items;
    /**
     * Null means no choice yet unless the five-argument constructor supplies one.
     */
    private PickListItem value;

    public PickListInputItem(String inputId, String title, PickListItems items) {
        super(inputId, title);
        this.items = items;
    }

    public PickListInputItem(String inputId, String title, String subtitle, PickListItems items) {
        super(inputId, title, subtitle);
        this.items = items;
    }

    public PickListInputItem(String inputId, String title, String subtitle, PickListItems items, PickListItem value) {
        super(inputId, title, subtitle);
        this.items = items;
        this.value = value;
    }

    public final PickListItems getItems() {
        return (this.items);
    }

    public final void setItems(PickListItems items) {
        this.items = items;
    }

    public final PickListItem getValue() {
        return (this.value);
    }

    public final void setValue(PickListItem value) {
        this.value = value;
    }
}
