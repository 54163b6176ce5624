package com.jalsator.app;

/**
 * States of the app session as the base activities report them.
 */
public enum AppStateType
{
	UNINITIALIZED,
	STARTED,
	RESUMED,
	PAUSED,
	CLOSING
}
