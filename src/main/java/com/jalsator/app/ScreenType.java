package com.jalsator.app;

/**
 * Screen classes that AppUtil.getScreenType reads from the screen_type resource.
 */
public enum ScreenType
{
	PHONE,
	TABLET_SMALL,
	TABLET_LARGE
}
