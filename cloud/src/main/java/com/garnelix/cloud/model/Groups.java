/*
 * Ordered, synchronized list of Group objects with add, remove, clear and iteration; unlike
 * Group.Items it performs no checks, so null and the same group twice are both accepted.
 */
package com.garnelix.cloud.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class Groups implements Iterable<Group> {
    private final List<Group> groups = Collections.synchronizedList(new ArrayList<Group>());

    public final int size() {
        return (this.groups.size());
    }

    public final void add(Group group) {
        this.groups.add(group);
    }

    public final void remove(Group group) {
        this.groups.remove(group);
    }

    public final void clear() {
        this.groups.clear();
    }

    @Override
    public final Iterator<Group> iterator() {
        return (this.groups.iterator());
    }
}
