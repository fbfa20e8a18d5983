/*
 * Three severity levels for a SimpleItem: information, warning and error.
 */
package com.garnelix.cloud.model;

public enum SimpleItemStyle {
    INFORMATION,
    WARNING,
    ERROR
}
