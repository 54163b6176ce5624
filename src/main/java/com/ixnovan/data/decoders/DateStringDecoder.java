package com.ixnovan.data.decoders;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads an ISO-8601 date with its zone, as in 2014-06-12T14:33:00-04:00, -0400 or Z. Shared by
 * concurrent decoding threads, so each call makes its own format.
 */
public class DateStringDecoder
{
	/**
	 * Returns null for an empty or unreadable value.
	 */
	public Date decode(String p_value)
	{
		if (p_value == null || p_value.length() < 19)
		{
			return null;
		}
		
		// The format's zone letter takes -0400, so "Z" and "-04:00" are brought to that form.
		String zone = p_value.substring(19).replace(":", "");
		if (zone.equals("Z") || zone.length() == 0)
		{
			zone = "+0000";
		}
		
		try
		{
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(p_value.substring(0, 19) + zone);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
