/*
 * Callback through which an Exception is handed to a listener.
 */
package com.garnelix.cloud.handlers;

public interface ExceptionOccurredHandler {
    void onExceptionOccurred(Exception exception);
}
