// Stand-in for ksoap2's SoapObject, written for this project: ksoap2 is served by no registry here.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * An element with child elements: the method of a request, or a structure read from a reply.
 * A child's value is a SoapObject, a SoapPrimitive, null for a nil element, or any value
 * added by the caller.
 */
public class SoapObject implements KvmSerializable {

    private final String namespace;

    private final String name;

    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.setValue(value);
        return addProperty(info);
    }

    public SoapObject addProperty(PropertyInfo info) {
        properties.add(info);
        return this;
    }

    /**
     * The value of the first child of that name, or null where there is none.
     */
    public Object getProperty(String name) {
        for (PropertyInfo info : properties) {
            if (info.name.equals(name)) {
                return info.getValue();
            }
        }
        return null;
    }

    @Override
    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    @Override
    public int getPropertyCount() {
        return properties.size();
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        PropertyInfo property = this.properties.get(index);
        info.name = property.name;
        info.namespace = property.namespace;
        info.type = property.type;
    }
}
