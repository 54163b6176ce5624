package com.ixnovan.app.events;

/**
 * Data of the "openSettings" command; it carries nothing.
 */
public class OpenSettings
{
}
