/*
 * Group entry that carries a command id, checked at construction so every instance holds an id of
 * at least 1.
 */
package com.garnelix.cloud.model;

import com.garnelix.cloud.exception.InvalidDataException;

public final class CommandItem extends Item {
    private final int commandId;

    public CommandItem(int commandId, String title) throws InvalidDataException {
        this(commandId, title, null);
    }

    public CommandItem(int commandId, String title, String subtitle) throws InvalidDataException {
        super(title, subtitle);

        // Zero and negatives both throw, so command ids start at 1.
        if (commandId <= 0) {
            throw (new InvalidDataException("Command Id must be greater than 0"));
        }

        this.commandId = commandId;
    }

    public final int getCommandId() {
        return (this.commandId);
    }
}
