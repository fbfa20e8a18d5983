/*
 * Callback taking no arguments, fired to signal a details request.
 */
package com.garnelix.cloud.handlers;

public interface DetailsRequestHandler {
    void onDetailsRequest();
}
