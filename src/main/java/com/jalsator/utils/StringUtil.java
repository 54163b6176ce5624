/*
 * Static helpers for title-casing words, shortening text at a word boundary, empty checks, and
 * joining and splitting strings.
 */
package com.jalsator.utils;

import java.util.ArrayList;

public class StringUtil
{
    private StringUtil() { super(); }

    /**
     * Upper-cases the first character of each whitespace-separated token and keeps the rest, so
     * "hello wORLD" gives "Hello WORLD". Each separator comes back as one space.
     */
    public static String capitalizeFirstLetterOfWords(String value)
    {
        String  s      = "";
        String[] tokens = value.split("\\s");
    
        for (int i = 0, len = tokens.length; i < len; i++)
        {
            s += (   Character.toUpperCase(tokens[i].charAt(0))
                  + tokens[i].substring(1, tokens[i].length()));
            
            if (i + 1 < len) { s += " "; }
        }

        return s;
    }
    
    /**
     * Cuts at charMax, then back to the last space within that cut, and appends "...". "the quick
     * fox" with 8 becomes "the quic", then "the...".
     */
    public static String ellipsize(String string, int charMax)
    {
        String s = string;

        if (string.length() > charMax)
        {
            s = s.substring(0, charMax);
            s = s.substring(0, s.lastIndexOf(" ") == -1 ? s.length() : s.lastIndexOf(" "));
            s = s + "...";
        }
        
        return s;
    }    
    
    /**
     * The literal text "null", in any case, also counts as empty.
     */
    public static boolean isEmptyOrNull(String s)
    {
    	return 
        	(s == null) || 
        	s.equalsIgnoreCase("") || 
        	s.equalsIgnoreCase("null");
    }        
    
    public static String join(String[] array, String delimeter)
    {
        int count = array.length;

        if (count == 0) { return ""; }
        else
        {
            StringBuilder builder = new StringBuilder();
            builder.append(array[0]);

            for (int i = 1; i < count; i++) { builder.append(delimeter).append(array[i]); }

            return builder.toString();
        }
    }
    
    public static String join(ArrayList<String> array, String delimeter)
    {
        int count = array.size();

        if (count == 0) { return ""; }
        else
        {
            StringBuilder builder = new StringBuilder();
            builder.append(array.get(0));

            for (int i = 1; i < count; i++) { builder.append(delimeter).append(array.get(i)); }

            return builder.toString();
        }
    }    

    /**
     * The delimiter is a regex for String.split, so "." or "|" must be escaped. Trailing empty
     * parts are dropped.
     */
    public static ArrayList<String> split(String s, String delimeter)
	{
    	String[] parts = s.split(delimeter);
    	ArrayList<String> data = new ArrayList<String>();

    	for (int i = 0, len = parts.length;i < len; i++)
    	{
    		data.add(parts[i]);
    	}

    	return data;
	}
}
