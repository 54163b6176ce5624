package com.ixnovan.app.events;

/**
 * Data of the "openFavorites" command; it carries nothing.
 */
public class OpenFavorites
{
}
