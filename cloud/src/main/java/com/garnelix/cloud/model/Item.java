/*
 * Base of every group entry, holding a title, an optional subtitle and a free-form tag; the
 * constructors are package-private, so only subclasses in this package can exist.
 */
package com.garnelix.cloud.model;

public abstract class Item {
    private String title;
    private String subtitle;
    /**
     * Opaque slot for caller data, only stored and returned here.
     */
    private Object tag;

    Item(String title) {
        this(title, null);
    }

    Item(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return (this.title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return (this.subtitle);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Object getTag() {
        return (this.tag);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return (this.title);
    }
}
