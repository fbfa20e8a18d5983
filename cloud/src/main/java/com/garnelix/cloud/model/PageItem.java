/*
 * Group entry carrying a page id that must be non-negative, checked after Item stores the title
 * and subtitle.
 */
package com.garnelix.cloud.model;

import com.garnelix.cloud.exception.InvalidDataException;

public final class PageItem extends Item {
    private final int pageId;

    public PageItem(int pageId, String title) throws InvalidDataException {
        this(pageId, title, null);
    }

    public PageItem(int pageId, String title, String subtitle) throws InvalidDataException {
        super(title, subtitle);

        // Only negatives throw, so page id 0 is accepted.
        if (pageId < 0) {
            throw (new InvalidDataException("Page Id must be greater than 0"));
        }

        this.pageId = pageId;
    }

    public final int getPageId() {
        return (this.pageId);
    }
}
