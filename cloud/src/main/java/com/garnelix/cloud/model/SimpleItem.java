/*
 * Display-only item with a title, subtitle and style; the style is INFORMATION unless the
 * three-argument constructor or setStyle changes it, and null is stored if passed.
 */
package com.garnelix.cloud.model;

public final class SimpleItem extends Item {
    private SimpleItemStyle style = SimpleItemStyle.INFORMATION;

    public SimpleItem(String title) {
        super(title);
    }

    public SimpleItem(String title, String subtitle) {
        super(title, subtitle);
    }

    public SimpleItem(String title, String subtitle, SimpleItemStyle style) {
        super(title, subtitle);
        this.style = style;
    }

    public final SimpleItemStyle getStyle() {
        return (this.style);
    }

    public final void setStyle(SimpleItemStyle style) {
        this.style = style;
    }
}
