/*
 * Ordered, synchronized list of pick list choices; add enforces a positive id unique within the
 * list, and findListItemWithId scans in order and returns the first match or null.
 */
package com.garnelix.cloud.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class PickListItems implements Iterable<PickListItem> {
    private final List<PickListItem> itemList = Collections.synchronizedList(new ArrayList<PickListItem>());

    public final int size() {
        return (this.itemList.size());
    }

    public final void add(PickListItem item) {
        if (item == null) {
            // Failures here are plain RuntimeExceptions, unlike the InvalidDataException in
            // Group.Items.
            throw (new RuntimeException("Invalid list item"));
        }

        final int id = item.getId();
        // Zero and negatives both fail here, so ids start at 1, e.g. an item with id 0 is
        // rejected.
        if (id <= 0) {
            throw (new RuntimeException("Invalid list item Id, it must be greater than zero"));
        }

        // The duplicate check compares ids only: two different items that both have id 4 conflict,
        // whatever their names.
        for (final PickListItem listItem : this.itemList) {
            if (listItem.getId() == id) {
                throw (new RuntimeException("A list item with the same Id already exist"));
            }
        }

        this.itemList.add(item);
    }

    /**
     * PickListItem has no equals override, so only the same instance is removed.
     */
    public final void remove(PickListItem item) {
        this.itemList.remove(item);
    }

    public final void clear() {
        this.itemList.clear();
    }

    @Override
    public final Iterator<PickListItem> iterator() {
        return (this.itemList.iterator());
    }


    public final PickListItem findListItemWithId(int itemId) {
        for (PickListItem listItem : this.itemList) {
            if (listItem.getId() == itemId) {
                return (listItem);
            }
        }

        return (null);
    }
}
