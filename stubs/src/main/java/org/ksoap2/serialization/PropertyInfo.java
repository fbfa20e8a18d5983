// Stand-in for ksoap2's PropertyInfo, written for this project: ksoap2 is served by no registry here.
package org.ksoap2.serialization;

/**
 * A named property. A null namespace means the namespace of the element that holds it.
 */
public class PropertyInfo {

    public String name;

    public String namespace;

    public Object type;

    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
