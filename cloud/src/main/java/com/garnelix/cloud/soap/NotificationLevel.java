package com.garnelix.cloud.soap;

/**
 * Notification priorities by the names the service takes, ELAVATED spelled as it expects.
 */
public enum NotificationLevel {
    LOW,
    NORMAL,
    ELAVATED,
    CRITICAL
}
