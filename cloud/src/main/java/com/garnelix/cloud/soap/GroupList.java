/*
 * Sends a list as one element whose children are its elements, each under the same name, namespace
 * and type. The list is held by reference, so its size and contents when serialised are what is
 * sent. GroupDetails, InstanceDetails and ItemDetails each wrap their lists in it.
 */
package com.garnelix.cloud.soap;

import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

/**
 * Sends a list as one element whose children are its elements, each written as elementName.
 */
public class GroupList extends SoapEntity {
    private final List<?> list;
    private final String elementName;
    private final String namespace;
    private final Class elementType;

    public GroupList(List<?> list, String elementName, String namespace, Class elementType) {
        this.list = list;
        this.elementName = elementName;
        this.namespace = namespace;
        this.elementType = elementType;
    }

    @Override
    public final Object getProperty(int index) {
        // An index past the end throws from List.get, as getPropertyCount bounds the serialiser's
        // reads.
        return (this.list.get(index));
    }

    @Override
    public final int getPropertyCount() {
        return (this.list.size());
    }

    @Override
    public final void populatePropertyInfo(int index, PropertyInfo info) {
        info.name = this.elementName;
        info.namespace = this.namespace;
        info.type = this.elementType;
    }
}
