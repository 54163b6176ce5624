/*
 * Stand-in for the Crashlytics kit of the Fabric crash-reporting host (not served): a kit object
 * that Fabric.with accepts. It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
