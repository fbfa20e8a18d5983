/*
 * Titled group of items whose nested Items list is created with the group and points back to it.
 * Items.add rejects null and keeps page ids unique among page items and command ids unique among
 * command items, while the find methods return the first item with a given id. The backing list is
 * a synchronized ArrayList, and add also locks the Items object for the length of its duplicate
 * scan.
 */
package com.garnelix.cloud.model;

import com.garnelix.cloud.exception.InvalidDataException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class Group {
    private String title;
    private Items items;

    public final String getTitle() {
        return (this.title);
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final Items getItems() {
        return (this.items);
    }

    /**
     * The no-argument form titles the group "Untitled".
     */
    public Group() {
        this("Untitled");
    }

    public Group(String title) {
        this.title = title;
        this.items = new Items(this);
    }

    @Override
    public final String toString() {
        return (this.title);
    }

    public static final class Items implements Iterable<Item> {
        private final Group group;
        /**
         * Insertion order is kept; entries may be any Item subtype.
         */
        private final List<Item> itemList = Collections.synchronizedList(new ArrayList<Item>());

        private Items(Group group) {
            this.group = group;
        }

        @Override
        public final Iterator<Item> iterator() {
            return (this.itemList.iterator());
        }

        public final int size() {
            return (this.itemList.size());
        }

        public final synchronized void add(Item item) throws InvalidDataException {
            // Null is rejected with an InvalidDataException.
            if (item == null) {
                throw (new InvalidDataException("Invalid group item"));
            }

            // Items that are neither pages nor commands leave both flags false, so the scan below
            // never matches them and they are always appended, even if the same instance is
            // already present.
            int id = 0;
            boolean isPage = false;
            boolean isCommand = false;

            if (item instanceof PageItem) {
                final PageItem pageItem = (PageItem) item;
                if (pageItem.getPageId() < 0) {
                    throw (new InvalidDataException("Invalid page item Id, it must be greater than zero"));
                }

                id = pageItem.getPageId();
                isPage = true;
            } else if (item instanceof CommandItem) {
                final CommandItem commandItem = (CommandItem) item;
                if (commandItem.getCommandId() < 0) {
                    throw (new InvalidDataException("Invalid command item Id, it must be greater than zero"));
                }

                id = commandItem.getCommandId();
                isCommand = true;
            }

            // Pages are compared only with pages and commands only with commands, so a page and a
            // command may share an id: with page 3 present, adding command 3 succeeds while adding
            // page 3 throws.
            for (final Item listItem : this.itemList) {
                if (listItem instanceof PageItem && isPage) {
                    if (((PageItem) listItem).getPageId() == id) {
                        throw (new InvalidDataException("A page with the same Id already exist"));
                    }
                } else if (listItem instanceof CommandItem && isCommand) {
                    if (((CommandItem) listItem).getCommandId() == id) {
                        throw (new InvalidDataException("A command with the same Id already exist"));
                    }
                }
            }

            this.itemList.add(item);
        }

        /**
         * Item does not override equals, so removal matches the same instance; an absent item is
         * ignored.
         */
        public final void remove(Item item) {
            this.itemList.remove(item);
        }

        public final void clear() {
            this.itemList.clear();
        }

        /**
         * Linear scan returning the first page with this id, or null when none matches.
         */
        public final PageItem findPageItemWithId(int pageId) {
            for (Item item : this.itemList) {
                if (item instanceof PageItem) {
                    if (((PageItem) item).getPageId() == pageId) {
                        return ((PageItem) item);
                    }
                }
            }

            return (null);
        }

        public final CommandItem findCommandItemWithId(int commandId) {
            for (Item item : this.itemList) {
                if (item instanceof CommandItem) {
                    if (((CommandItem) item).getCommandId() == commandId) {
                        return ((CommandItem) item);
                    }
                }
            }

            return (null);
        }

        public final Group getGroup() {
            return (this.group);
        }

    }
}
