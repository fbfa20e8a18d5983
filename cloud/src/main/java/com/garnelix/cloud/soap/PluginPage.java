/*
 * SOAP entity describing a page by id, class name string and a list of GroupDetails, exposed by
 * index as PageId, PluginClassName and Groups for ksoap2 serialization; the three index-based
 * methods must agree on that order.
 */
package com.garnelix.cloud.soap;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class PluginPage extends SoapEntity {
    private int pageId;
    private String pluginClassName;
    private ArrayList<GroupDetails> groups = new ArrayList<GroupDetails>();

    public final void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public final void setPluginClassName(String pluginClassName) {
        this.pluginClassName = pluginClassName;
    }

    /**
     * Keeps the given list itself, so later changes to it show up the next time Groups is read.
     */
    public final void setGroups(ArrayList<GroupDetails> groups) {
        this.groups = groups;
    }

    @Override
    public final Object getProperty(int index) {
        switch (index) {
            case 0:
                return (this.pageId);
            case 1:
                return (this.pluginClassName);
            case 2:
                // A new GroupList wrapper is built on every read from the current groups field.
                return (new GroupList(this.groups, "PluginGroup", null, GroupDetails.class));
        }
        return (null);
    }

    @Override
    public final int getPropertyCount() {
        return (propertyNames.length);
    }

    private static final String[] propertyNames = new String[]{"PageId", "PluginClassName", "Groups"};

    @Override
    public final void populatePropertyInfo(int index, PropertyInfo info) {
        // Indexes outside 0 to 2 throw here, while getProperty returns null for them.
        info.name = propertyNames[index];
        Class type = null;

        switch (index) {
            case 0:
                type = Integer.class;
                break;
            case 1:
                type = String.class;
                break;
            case 2:
                type = GroupList.class;
                break;
        }

        info.type = (type);
    }
}
