/*
 * Base for items keyed by an input id; package-private constructors limit subclasses to this
 * package, and the id is stored unchecked.
 */
package com.garnelix.cloud.model;

public abstract class InputItem extends Item {
    private String inputId;

    InputItem(String inputId, String title) {
        this(inputId, title, null);
    }

    InputItem(String inputId, String title, String subtitle) {
        super(title, subtitle);
        this.setInputId(inputId);
    }

    public void setInputId(String inputId) {
        this.inputId = inputId;
    }

    public String getInputId() {
        return (this.inputId);
    }
}
