package com.vallenex.android.models;

/**
 * One row of the player analytics overlay: a fixed label and its current value.
 */
public class PlayerAnalyticsEntry {

    private final String name;
    /**
     * Not final: a row is updated in place through setValue while its name stays fixed.
     */
    private String value;

    public PlayerAnalyticsEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
