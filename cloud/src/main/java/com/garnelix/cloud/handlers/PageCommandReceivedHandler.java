/*
 * Callback carrying a page id, a command id and a device identifier together.
 */
package com.garnelix.cloud.handlers;

public interface PageCommandReceivedHandler {
    void onPageCommandReceived(int pageId, int commandId, String deviceIdentifier);
}
