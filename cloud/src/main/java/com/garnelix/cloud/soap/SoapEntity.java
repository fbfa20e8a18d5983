package com.garnelix.cloud.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Base of the structures sent to the service: each names its properties in populatePropertyInfo.
 */
public abstract class SoapEntity implements KvmSerializable {

    public abstract void populatePropertyInfo(int index, PropertyInfo info);

    @Override
    public final void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        populatePropertyInfo(index, info);
    }
}
