/*
 * Input item whose value is a DateTime, null until given through the four-argument constructor or
 * setValue; input id, title and subtitle are handled by InputItem.
 */
package com.garnelix.cloud.model;

public final class DateTimeInputItem extends InputItem {
    private DateTime value;

    public DateTimeInputItem(String inputId, String title) {
        super(inputId, title);
    }

    public DateTimeInputItem(String inputId, String title, String subtitle) {
        super(inputId, title, subtitle);
    }

    public DateTimeInputItem(String inputId, String title, String subtitle, DateTime value) {
        super(inputId, title, subtitle);
        this.value = value;
    }

    public final DateTime getValue() {
        return (this.value);
    }

    public final void setValue(DateTime value) {
        this.value = value;
    }
}
