/*
 * Callback for input changes with one method per value kind; each passes the input id with the new
 * value, and numeric and pick list changes both arrive as plain ints.
 */
package com.garnelix.cloud.handlers;

import com.garnelix.cloud.model.Date;
import com.garnelix.cloud.model.DateTime;
import com.garnelix.cloud.model.Time;

public interface InputValueChangedHandler {
    void onTextInputValueChanged(String inputId, String value);
    void onNumericInputValueChanged(String inputId, int value);
    void onDateInputValueChanged(String inputId, Date value);
    void onTimeInputValueChanged(String inputId, Time value);
    void onDateTimeInputValueChanged(String inputId, DateTime value);
    void onPickListInputValueChanged(String inputId, int value);
}
