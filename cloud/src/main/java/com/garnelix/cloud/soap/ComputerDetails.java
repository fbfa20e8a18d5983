/*
 * Describes this instance as the computer structure of a RegisterInstance request; ServiceTest
 * reads its Name and ComputerIdentifier from there. Setters fill the fields, and the ksoap2
 * serialiser reads them back by index: getPropertyCount gives the count, populatePropertyInfo the
 * name and type, and getProperty the value.
 */
package com.garnelix.cloud.soap;

import org.ksoap2.serialization.PropertyInfo;

/**
 * The instance as RegisterInstance describes it. The index order in getProperty, propertyNames
 * and populatePropertyInfo must stay aligned.
 */
public class ComputerDetails extends SoapEntity {
    /**
     * Index 0, sent with type Integer.
     */
    private int clientType;
    private String computerIdentifier;
    private String description;
    private String group;
    private String name;
    /**
     * Index 5, sent with type Boolean.
     */
    private boolean notifyWhenOffline;
    private String uptime;
    private String version;

    @Override
    public final Object getProperty(int index) {
        switch (index) {
            case 0:
                // The int and boolean fields are boxed when returned.
                return (this.clientType);
            case 1:
                return (this.computerIdentifier);
            case 2:
                return (this.description);
            case 3:
                return (this.group);
            case 4:
                return (this.name);
            case 5:
                return (this.notifyWhenOffline);
            case 6:
                return (this.uptime);
            case 7:
                return (this.version);
        }
        // An index outside 0 to 7 gives null.
        return (null);
    }

    @Override
    public final int getPropertyCount() {
        // Taken from the names array, so a new property needs a name there as well as a case in
        // both switches.
        return (propertyNames.length);
    }

    private static final String[] propertyNames = new String[]{"ClientType", "ComputerIdentifier", "Description", "Group",
            "Name", "NotifyWhenOffline", "Uptime", "Version"};

    @Override
    public final void populatePropertyInfo(int index, PropertyInfo info) {
        info.name = propertyNames[index];
        // Every index but 0 and 5 is sent as String.
        Class type = String.class;

        switch (index) {
            case 0:
                type = Integer.class;
                break;
            case 5:
                type = Boolean.class;
                break;
        }

        info.type = (type);
    }

    public final void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public final void setComputerIdentifier(String computerIdentifier) {
        this.computerIdentifier = computerIdentifier;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setGroup(String group) {
        this.group = group;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNotifyWhenOffline(boolean notifyWhenOffline) {
        this.notifyWhenOffline = notifyWhenOffline;
    }

    public final void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public final void setVersion(String version) {
        this.version = version;
    }
}
