/*
 * Input item whose value is a Time, null until given through the four-argument constructor or
 * setValue; input id, title and subtitle are handled by InputItem.
 */
package com.garnelix.cloud.model;

public final class TimeInputItem extends InputItem {

    private Time value;

    public TimeInputItem(String inputId, String title) {
        super(inputId, title);
    }

    public TimeInputItem(String inputId, String title, String subtitle) {
        super(inputId, title, subtitle);

    }

    public TimeInputItem(String inputId, String title, String subtitle, Time value) {
        super(inputId, title, subtitle);
        this.value = value;
    }

    public final Time getValue() {
        return (this.value);
    }

    public final void setValue(Time value) {
        this.value = value;
    }
}
