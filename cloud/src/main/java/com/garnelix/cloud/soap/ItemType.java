package com.garnelix.cloud.soap;

/**
 * The kind of an item as sent to the service.
 */
public enum ItemType {
    VALUE,
    PAGE,
    COMMAND,
    INPUT_TEXT,
    INPUT_NUMBER,
    INPUT_DATE,
    INPUT_TIME,
    INPUT_DATETIME,
    INPUT_PICKLIST
}
