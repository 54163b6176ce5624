package com.calsato.settings.model;

/**
 * One row of the settings screen. The title is both its label and its preferences key.
 */
public class SettingsItem {

    public enum SettingsType { NORMAL, SELECTABLE_OPTION }

    private final String title;
    private final SettingsType type;

    public SettingsItem(String title, SettingsType type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public SettingsType getType() {
        return type;
    }
}
