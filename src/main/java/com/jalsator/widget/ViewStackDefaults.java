package com.jalsator.widget;

/**
 * Transitions a view stack uses when none is given: push when going forward, pop when going back.
 * Both start without animation; the app may replace them.
 */
public class ViewStackDefaults
{
	public static ViewTransition defaultPushTransition = new ViewTransition();
	public static ViewTransition defaultPopTransition = new ViewTransition();
	public static ViewTransition noTransition = new ViewTransition(-1, -1);
}
