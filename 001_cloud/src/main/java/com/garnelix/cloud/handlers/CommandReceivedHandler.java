package com.garnelix.cloud.handlers;

/**
 * Callback receiving a command id together with a computer identifier.
 */
public interface CommandReceivedHandler {
    void onCommandReceived(int commandId, String computerIdentifier);
}
