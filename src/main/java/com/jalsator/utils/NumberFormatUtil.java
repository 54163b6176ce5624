package com.jalsator.utils;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatUtil
{
    /**
     * Groups the digits by three with commas, whatever the device locale: 12345 gives "12,345".
     */
    public static String addCommas(long p_value)
    {
        return NumberFormat.getIntegerInstance(Locale.US).format(p_value);
    }
}
