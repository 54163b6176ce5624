package com.jalsator.utils;

import android.os.Build;

public class OSUtil
{
    /**
     * True on Amazon devices (Kindle Fire, Fire TV), whose store is the Amazon Appstore.
     */
    public static boolean isAmazon()
    {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
