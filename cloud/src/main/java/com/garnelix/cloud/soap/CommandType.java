package com.garnelix.cloud.soap;

/**
 * The commands that the service relays from devices, by the names it sends.
 */
public enum CommandType {
    GET_COMPUTER_DETAILS,
    GET_PLUGIN_PAGE,
    PLUGIN_COMMAND,
    PLUGIN_PAGE_COMMAND,
    PLUGIN_INPUT_TEXT,
    PLUGIN_INPUT_NUMBER,
    PLUGIN_INPUT_DATE,
    PLUGIN_INPUT_TIME,
    PLUGIN_INPUT_DATETIME,
    PLUGIN_INPUT_PICKLIST,
    CHANGE_PASSWORD,
    REPLACE_DEVICE_IDENTIFIER,
    STOP_MONITORING_SERVICE,
    DISABLE_MONITORING_SERVICE
}
