/*
 * Holds one shared, mutable ViewTransition that callers read or replace.
 */
package com.jalsator.widget;

public class TabbedViewStackDefaults {

    public static ViewTransition defaultTransition = new ViewTransition();
}
