/*
 * Input item holding a String value, null until passed to the four-argument constructor or
 * setValue; input id, title and subtitle are handled by InputItem.
 */
package com.garnelix.cloud.model;

public final class TextInputItem extends InputItem {

    private String value;

    public TextInputItem(String inputId, String title) {
        super(inputId, title);
    }

    public TextInputItem(String inputId, String title, String subtitle) {
        super(inputId, title, subtitle);

    }

    public TextInputItem(String inputId, String title, String subtitle, String value) {
        super(inputId, title, subtitle);
        this.value = value;
    }

    public final String getValue() {
        return (this.value);
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
