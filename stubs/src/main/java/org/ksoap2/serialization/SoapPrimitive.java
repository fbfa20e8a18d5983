// Stand-in for ksoap2's SoapPrimitive, written for this project: ksoap2 is served by no registry here.
package org.ksoap2.serialization;

/**
 * An element of a reply that holds text only.
 */
public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
