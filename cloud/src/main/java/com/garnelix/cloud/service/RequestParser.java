package com.garnelix.cloud.service;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Reads the properties of structures that the service sends. The require methods throw, naming the
 * property, when it is missing or not of that kind; a nil property counts as missing.
 */
public final class RequestParser {

    private RequestParser() {
    }

    public static Object requireProperty(SoapObject soapObject, String name) {
        Object value = soapObject.getProperty(name);
        if (value == null) {
            throw new RuntimeException("Missing property " + name);
        }
        return value;
    }

    /**
     * An xsd:dateTime, with or without a time zone, which is dropped.
     */
    public static LocalDateTime requireDateTime(SoapObject soapObject, String name) {
        String value = requireProperty(soapObject, name).toString();
        try {
            return LocalDateTime.parse(value, DateTimeFormatter.ISO_DATE_TIME);
        } catch (DateTimeParseException ex) {
            throw new RuntimeException("Property " + name + " is not a date and time: " + value);
        }
    }

    public static boolean requireBoolean(SoapObject soapObject, String name) {
        String value = requireProperty(soapObject, name).toString();
        if (!value.equals("true") && !value.equals("false")) {
            throw new RuntimeException("Property " + name + " is not a boolean: " + value);
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * Null when the property is missing.
     */
    public static String getString(SoapObject soapObject, String name) {
        Object value = soapObject.getProperty(name);
        return (value == null) ? null : value.toString();
    }

    /**
     * The default when the property is missing; text that is not a number throws.
     */
    public static Integer getInteger(SoapObject soapObject, String name, Integer defaultValue) {
        String value = getString(soapObject, name);
        return (value == null) ? defaultValue : Integer.valueOf(value.trim());
    }

    /**
     * The constant of that name, or null when the property is missing.
     */
    public static <T extends Enum<T>> T getObject(SoapObject soapObject, String name, Class<T> type) {
        String value = getString(soapObject, name);
        return (value == null) ? null : Enum.valueOf(type, value.trim());
    }

    /**
     * The child structures, in order; children that hold text only are left out.
     */
    public static ArrayList<SoapObject> parseList(SoapObject soapObject) {
        ArrayList<SoapObject> result = new ArrayList<SoapObject>();
        for (int i = 0; i < soapObject.getPropertyCount(); i++) {
            if (soapObject.getProperty(i) instanceof SoapObject) {
                result.add((SoapObject) soapObject.getProperty(i));
            }
        }
        return result;
    }
}
