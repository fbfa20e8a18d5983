/*
 * Holds the details that SetInstanceDetails sends; ServiceTest reads ComputerIdentifier and Groups
 * from them. The serialiser asks getPropertyCount for five properties and reads each by index
 * through populatePropertyInfo and getProperty. Groups go out as one element whose children are
 * PluginGroup entries.
 */
package com.garnelix.cloud.soap;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

/**
 * The details that SetInstanceDetails sends. The index order in getProperty, propertyNames and
 * populatePropertyInfo must stay aligned.
 */
public class InstanceDetails extends SoapEntity {
    private int apiLevel;
    private int clientType;
    private String computerIdentifier;
    private String uptime;
    /**
     * Starts empty, so details with no groups still send an empty Groups element.
     */
    private ArrayList<GroupDetails> groups = new ArrayList<GroupDetails>();

    @Override
    public final Object getProperty(int index) {
        switch (index) {
            case 0:
                return (this.apiLevel);
            case 1:
                return (this.clientType);
            case 2:
                return (this.computerIdentifier);
            case 3:
                return (this.uptime);
            case 4:
                // A new wrapper over the current list each time it is read, so groups added before
                // sending are included.
                return (new GroupList(this.groups, "PluginGroup", null, GroupDetails.class));
        }
        return (null);
    }

    @Override
    public final int getPropertyCount() {
        return (propertyNames.length);
    }

    private static final String[] propertyNames = new String[]{"ApiLevel", "ClientType", "ComputerIdentifier", "Uptime", "Groups"};

    @Override
    public final void populatePropertyInfo(int index, PropertyInfo info) {
        info.name = propertyNames[index];
        // Every index 0 to 4 sets a type below; null stays only for an index outside them.
        Class type = null;

        switch (index) {
            case 0:
            case 1:
                type = Integer.class;
                break;
            case 2:
            case 3:
                type = String.class;
                break;
            case 4:
                type = GroupList.class;
                break;
        }

        info.type = (type);
    }

    public final void setApiLevel(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    public final void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public final void setComputerIdentifier(String computerIdentifier) {
        this.computerIdentifier = computerIdentifier;
    }

    public final void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public final void setGroups(ArrayList<GroupDetails> groups) {
        // Keeps the list passed in, not a copy, so later changes to it are sent.
        this.groups = groups;
    }
}
