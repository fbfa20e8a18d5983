/*
 * Holds one item of a group as it is sent to the service. Setters fill fields, and the serialiser
 * reads nine properties by index. ServiceTest shows the result: Type as a name such as
 * INPUT_PICKLIST, Style only on simple items, ItemId "0" where no id was set, and input values as
 * text such as "20250102".
 */
package com.garnelix.cloud.soap;

import com.garnelix.cloud.model.SimpleItemStyle;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

/**
 * One item of a group. Type and Style go out as their names, and a null pick list as nil. The
 * index order in getProperty, propertyNames and populatePropertyInfo must stay aligned.
 */
public class ItemDetails extends SoapEntity {
    private String title;
    private String subtitle;
    private String pluginClassName;
    private ItemType type;
    private SimpleItemStyle style;
    /**
     * An int left unset stays 0, so items without an id send ItemId 0.
     */
    private int itemId;
    private String inputId;
    private String value;
    /**
     * Null for items that are not pick lists; those send PickListItems as nil.
     */
    private ArrayList<NamedItem> pickListItems;

    @Override
    public final Object getProperty(int index) {
        switch (index) {
            case 0:
                return (this.title);
            case 1:
                return (this.subtitle);
            case 2:
                return (this.pluginClassName);
            case 3:
                // Sent as the constant's name, so Type travels as a String like the other text
                // fields.
                return ((this.type == null) ? null : this.type.name());
            case 4:
                return ((this.style == null) ? null : this.style.name());
            case 5:
                return (this.itemId);
            case 6:
                return (this.inputId);
            case 7:
                return (this.value);
            case 8:
                // Each choice is sent as a NamedItem child with its Id, Name and Description.
                return ((this.pickListItems == null) ? null : new GroupList(this.pickListItems, "NamedItem", null, NamedItem.class));
        }
        return (null);
    }

    @Override
    public final int getPropertyCount() {
        return (propertyNames.length);
    }

    private static final String[] propertyNames = new String[]{"Title", "Subtitle", "PluginClassName", "Type", "Style",
            "ItemId", "InputId", "Value", "PickListItems"};

    @Override
    public final void populatePropertyInfo(int index, PropertyInfo info) {
        info.name = propertyNames[index];
        // Only ItemId (index 5) and PickListItems (index 8) have another type; Type and Style are
        // sent as String because getProperty returns their names.
        Class type = String.class;

        switch (index) {
            case 5:
                type = Integer.class;
                break;
            case 8:
                type = GroupList.class;
                break;
        }

        info.type = (type);
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setPluginClassName(String pluginClassName) {
        this.pluginClassName = pluginClassName;
    }

    public final void setType(ItemType type) {
        this.type = type;
    }

    public final void setStyle(SimpleItemStyle style) {
        this.style = style;
    }

    public final void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public final void setInputId(String inputId) {
        this.inputId = inputId;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final void setPickListItems(ArrayList<NamedItem> pickListItems) {
        this.pickListItems = pickListItems;
    }
}
