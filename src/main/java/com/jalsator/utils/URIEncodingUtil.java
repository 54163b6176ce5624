package com.jalsator.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URIEncodingUtil
{
    /**
     * Same result as JavaScript's encodeURIComponent: UTF-8 percent-encoding that leaves letters,
     * digits and - _ . ! ~ * ' ( ) as they are, and encodes a space as %20, not +.
     */
    public static String encodeURIComponent(String p_value)
    {
        try
        {
            return URLEncoder.encode(p_value, "UTF-8")
                    .replace("+", "%20")
                    .replace("%21", "!")
                    .replace("%27", "'")
                    .replace("%28", "(")
                    .replace("%29", ")")
                    .replace("%7E", "~");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always supported.
            throw new RuntimeException(e);
        }
    }
}
