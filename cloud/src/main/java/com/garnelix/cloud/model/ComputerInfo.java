/*
 * Immutable holder for a computer's name, group and maintenance flag, all set once in the
 * constructor and read through getters; null strings are stored as given.
 */
package com.garnelix.cloud.model;

public class ComputerInfo {
    private final String name;
    private final String group;
    private final boolean inMaintenanceMode;

    public ComputerInfo(String name, String group, boolean inMaintenanceMode) {
        this.name = name;
        this.group = group;
        this.inMaintenanceMode = inMaintenanceMode;
    }

    public String getName() {
        return (name);
    }

    public String getGroup() {
        return (group);
    }

    public boolean isInMaintenanceMode() {
        return (this.inMaintenanceMode);
    }
}
