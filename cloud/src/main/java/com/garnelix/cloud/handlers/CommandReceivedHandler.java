package com.garnelix.cloud.handlers;

/**
 * Callback receiving a command id together with a device identifier.
 */
public interface CommandReceivedHandler {
    void onCommandReceived(int commandId, String deviceIdentifier);
}
