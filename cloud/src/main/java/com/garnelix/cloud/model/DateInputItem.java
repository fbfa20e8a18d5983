/*
 * Input item whose value is a Date, null until given through the four-argument constructor or
 * setValue; input id, title and subtitle are handled by InputItem.
 */
package com.garnelix.cloud.model;

public final class DateInputItem extends InputItem {

    private Date value;

    public DateInputItem(String inputId, String title) {
        super(inputId, title);
    }

    public DateInputItem(String inputId, String title, String subtitle) {
        super(inputId, title, subtitle);

    }

    public DateInputItem(String inputId, String title, String subtitle, Date value) {
        super(inputId, title, subtitle);
        this.value = value;
    }

    public final Date getValue() {
        return (this.value);
    }

    public final void setValue(Date value) {
        this.value = value;
    }
}
