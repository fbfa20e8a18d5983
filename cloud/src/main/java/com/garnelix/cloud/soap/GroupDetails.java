package com.garnelix.cloud.soap;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

/**
 * A titled group of items, serialised as Title and Items in that index order.
 */
public class GroupDetails extends SoapEntity {
    private String title;
    private final ArrayList<ItemDetails> items = new ArrayList<ItemDetails>();

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * The live list: items added to it are sent with the group.
     */
    public final ArrayList<ItemDetails> getItems() {
        return (this.items);
    }

    @Override
    public final Object getProperty(int index) {
        switch (index) {
            case 0:
                return (this.title);
            case 1:
                return (new GroupList(this.items, "PluginItem", null, ItemDetails.class));
        }
        return (null);
    }

    @Override
    public final int getPropertyCount() {
        return (propertyNames.length);
    }

    private static final String[] propertyNames = new String[]{"Title", "Items"};

    @Override
    public final void populatePropertyInfo(int index, PropertyInfo info) {
        info.name = propertyNames[index];
        info.type = (index == 0) ? String.class : GroupList.class;
    }
}
