// Stand-in for ksoap2's KvmSerializable, written for this project: ksoap2 is served by no registry here.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * An object that the envelope writes as an element with one child element a property.
 */
public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    /**
     * Fills in the name (and, where it has one, the namespace) of the property at index.
     */
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
