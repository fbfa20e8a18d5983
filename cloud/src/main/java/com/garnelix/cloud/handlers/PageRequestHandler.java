package com.garnelix.cloud.handlers;

/**
 * Callback asking for one page by id, with a device identifier.
 */
public interface PageRequestHandler {
    void onPageRequest(int pageId, String deviceIdentifier);
}
