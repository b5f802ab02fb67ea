/*
 * Holds one discover entry: id, name and description, two drawable ids, how to open it and
 * optional extras, all set through the constructor, plus a mutable isNew flag. Identity rests on
 * id alone. equals and hashCode both use it, so collections treat two entries with the same id as
 * one even when their other fields differ.
 */
package net.cybelia.star.data;

import android.os.Bundle;

/**
 * One entry of the discover list (R.xml.discover_list). type is "activity" (value is the activity
 * class name) or "web" (value is the URL). Two entries are equal when their ids are.
 */
public class DiscoverData {
    private int id;
    private String name;
    private String desc;
    private int icon;
    private int flagIcon;
    private String type;
    private String value;
    private Bundle extras;
    /**
     * Neither constructor sets isNew, so it starts false until setNew is called.
     */
    private boolean isNew;

    public DiscoverData() {
    }

    public DiscoverData(int id, String name, String desc, int icon, int flagIcon, String type, String value,
            Bundle extras) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.icon = icon;
        this.flagIcon = flagIcon;
        this.type = type;
        this.value = value;
        this.extras = extras;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getIcon() {
        return icon;
    }

    public int getFlagIcon() {
        return flagIcon;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public boolean equals(Object o) {
        // A null or a non-DiscoverData argument fails instanceof, so equals returns false.
        return o instanceof DiscoverData && ((DiscoverData) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with equals; for example, two entries with id 7
        // are equal and both hash to 7.
        return id;
    }
}
