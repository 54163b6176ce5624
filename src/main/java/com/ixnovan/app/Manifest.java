/*
 * Holds two permission name strings as constants in a nested permission class.
 */
package com.ixnovan.app;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="com.calvetro.mpp.ixnovan.permission.C2D_MESSAGE";
        public static final String UA_DATA="com.calvetro.mpp.ixnovan.permission.UA_DATA";
    }
}
