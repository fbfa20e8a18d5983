/*
 * Checks that RemoteCommand and ServerInfo read their fields from SoapObject structures built by
 * hand, shaped like the service's replies. It also checks the messages of the exceptions thrown
 * for missing or badly formed properties, and the default values used when optional properties are
 * absent.
 */
package com.garnelix.cloud.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;

/**
 * Reading the structures that the service sends.
 */
public class ReadingTest {

    /**
     * Only the id, expiration and command vary, and the other three properties stay fixed so that
     * the assertions can compare them.
     */
    static SoapObject command(String id, String expiration, String command) {
        return new SoapObject("ns", "RemoteCommand").addProperty("id", id).addProperty("expirationDateTime", expiration)
                .addProperty("ComputerIdentifier", "cloud_1").addProperty("MobileDeviceIdentifier", "phone")
                .addProperty("Command", command).addProperty("Arguments", "a");
    }

    @Test
    public void remoteCommandReadsItsFieldsAndRequiresIdAndExpiration() {
        // An expiration with fractional seconds and a zone offset is accepted, as is one without
        // either on the next line.
        RemoteCommand command = new RemoteCommand(command("1", "2026-12-17T18:00:00.5+01:00", "PLUGIN_COMMAND"));
        assertEquals(CommandType.PLUGIN_COMMAND, command.command);
        assertEquals("cloud_1 phone a", command.computerIdentifier + " " + command.mobileDeviceIdentifier + " " + command.arguments);
        // A missing command leaves the field null instead of failing.
        assertNull(new RemoteCommand(command("1", "2026-12-17T18:00:00", null)).command);
        assertEquals("Missing property id",
                assertThrows(RuntimeException.class, () -> new RemoteCommand(command(null, "2026-12-17T18:00:00", "PLUGIN_COMMAND"))).getMessage());
        assertEquals("Property expirationDateTime is not a date and time: tomorrow",
                assertThrows(RuntimeException.class, () -> new RemoteCommand(command("1", "tomorrow", "PLUGIN_COMMAND"))).getMessage());
        // A command name outside CommandType fails with IllegalArgumentException, not with the
        // property messages above.
        assertThrows(IllegalArgumentException.class, () -> new RemoteCommand(command("1", "2026-12-17T18:00:00", "REBOOT")));
    }

    @Test
    public void serverInfoReadsTheIntervalsWithTheirDefaults() {
        SoapObject info = new SoapObject("ns", "GetServerInfoResult").addProperty("BuildNumber", "1").addProperty("IsCustomServer", "false");
        // Without the interval properties, the minimum is 5 and the maximum is 15.
        assertEquals("5 15", new ServerInfo(info).minRefreshInterval + " " + new ServerInfo(info).maxRefreshInterval);
        // A null structure gives the same defaults.
        assertEquals("5 15", new ServerInfo(null).minRefreshInterval + " " + new ServerInfo(null).maxRefreshInterval);
        info.addProperty("MinRefreshInterval", "1").addProperty("MaxRefreshInterval", "3");
        assertEquals("1 3", new ServerInfo(info).minRefreshInterval + " " + new ServerInfo(info).maxRefreshInterval);
        // IsCustomServer accepts only a boolean value, so "maybe" fails and the message quotes the
        // value.
        assertEquals("Property IsCustomServer is not a boolean: maybe", assertThrows(RuntimeException.class,
                () -> new ServerInfo(new SoapObject("ns", "r").addProperty("BuildNumber", "1").addProperty("IsCustomServer", "maybe"))).getMessage());
        assertEquals("Missing property BuildNumber",
                assertThrows(RuntimeException.class, () -> new ServerInfo(new SoapObject("ns", "r").addProperty("IsCustomServer", "true"))).getMessage());
    }
}
