/*
 * Holds a command sent for a computer and a mobile device, read from a SOAP object into public
 * fields.
 */
package com.garnelix.cloud.soap;

import com.garnelix.cloud.service.RequestParser;

import org.ksoap2.serialization.SoapObject;

public final class RemoteCommand {
    public String computerIdentifier;
    public String mobileDeviceIdentifier;
    public CommandType command;
    public String arguments;

    public RemoteCommand() {
        // Empty constructor
    }

    public RemoteCommand(SoapObject soapObject) {
        // A null SoapObject leaves every field null, as the empty constructor does.
        if (soapObject != null) {
            // id and expirationDateTime go through the require checks before any field is
            // assigned, but their values are not kept in this object.
            RequestParser.requireProperty(soapObject, "id");
            RequestParser.requireDateTime(soapObject, "expirationDateTime");

            this.computerIdentifier = RequestParser.getString(soapObject, "ComputerIdentifier");
            this.mobileDeviceIdentifier = RequestParser.getString(soapObject, "MobileDeviceIdentifier");
            this.command = RequestParser.getObject(soapObject, "Command", CommandType.class);
            this.arguments = RequestParser.getString(soapObject, "Arguments");
        }
    }
}
