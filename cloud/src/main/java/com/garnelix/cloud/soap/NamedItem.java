/*
 * SOAP entity with three fields, description, id and name, exposed by index for ksoap2
 * serialization; getProperty, propertyNames and populatePropertyInfo must keep the same order.
 * Values are written through setters and read back only through getProperty.
 */
package com.garnelix.cloud.soap;

import org.ksoap2.serialization.PropertyInfo;

public class NamedItem extends SoapEntity {
    private String description;
    private int id;
    private String name;

    @Override
    public final Object getProperty(int index) {
        switch (index) {
            case 0:
                return (this.description);
            case 1:
                // The int is boxed to Integer, matching the type set in populatePropertyInfo.
                return (this.id);
            case 2:
                return (this.name);
        }
        return (null);
    }

    @Override
    public final int getPropertyCount() {
        // The count follows propertyNames, so a new name needs matching cases in both switches or
        // its value and type come out null.
        return (propertyNames.length);
    }

    private static final String[] propertyNames = new String[]{"Description", "Id", "Name"};

    @Override
    public final void populatePropertyInfo(int index, PropertyInfo info) {
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException here, while getProperty
        // returns null for it.
        info.name = propertyNames[index];
        Class type = null;

        switch (index) {
            case 0:
                type = String.class;
                break;
            case 1:
                type = Integer.class;
                break;
            case 2:
                type = String.class;
                break;
        }

        info.type = (type);
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
