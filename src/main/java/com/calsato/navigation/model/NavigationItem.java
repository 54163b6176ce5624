/*
 * Holds one drawer entry: a vertical's name, id, parent, links and main-vertical flag from the
 * constructor, plus an input-list position, an optional Bundle and a VerticalType set afterwards.
 * The drawer adapter reads the type to pick a row layout, and the position or Bundle to decide
 * where a tap navigates.
 */
package com.calsato.navigation.model;

import android.os.Bundle;

public class NavigationItem {
    private String link;
    private String postsLink;
    private String verticalId;
    private String verticalName;
    private String parentVertical;
    private boolean isMainVertical = false;
    /**
     * Stays 0 until setAbsolutePosition is called; appendMetaItems sets it only for input
     * verticals.
     */
    private int absolutePosition;
    private Bundle extraData;
    /**
     * Defaults to BASIC, so items built from fetched verticals render as ordinary rows without an
     * explicit type.
     */
    public VerticalType verticalType = VerticalType.BASIC;

    public NavigationItem(String verticalName, String verticalId, String parentVertical, boolean isMainVertical, String postsLink, String link) {
        this.isMainVertical = isMainVertical;
        this.verticalId = verticalId;
        this.verticalName = verticalName;
        this.link = link;
        this.postsLink = postsLink;
        this.parentVertical = parentVertical;
    }

    public void setExtraData(Bundle extraData) {
        this.extraData = extraData;
    }

    public Bundle getExtraData() {
        return this.extraData;
    }

    public String getLink() {
        return link;
    }

    public String getPostsLink() {
        return postsLink;
    }

    public String getVerticalId() {
        return verticalId;
    }

    public String getVerticalName() {
        return verticalName;
    }

    public String getParentVertical() {
        return parentVertical;
    }

    public String toString() {
        return "Nav Item: " + getVerticalName();
    }

    public boolean isMainVertical() {
        return isMainVertical;
    }

    /**
     * All-empty strings and not a main vertical; callers then set a type to make it a meta row.
     */
    public static NavigationItem getEmptyNavigationItem() {
        return new NavigationItem("", "", "", false, "", "");
    }

    public int getAbsolutePosition() {
        return absolutePosition;
    }

    public void setAbsolutePosition(int absolutePosition) {
        this.absolutePosition = absolutePosition;
    }

    public void setVerticalType(VerticalType verticalType) {
        this.verticalType = verticalType;
    }

    public VerticalType getVerticalType() {
        return verticalType;
    }

    /**
     * Selects which row layout and click behaviour the drawer adapter uses for the item.
     */
    public enum VerticalType {BASIC, COPYRIGHT, SOCIAL_MEDIA, SETTINGS, SIGN_IN, SAVED_ARTICLES}

}
