package com.ixnovan.app.preferences;

/**
 * The choices of the "articles per section" setting: labels and counts, index for index.
 */
public class ArticlePreferences
{
	public static final CharSequence[] COUNT_TO_DOWNLOAD_AS_STRINGS = { "10", "25", "50" };
	public static final int[] COUNT_TO_DOWNLOAD_AS_INTEGERS = { 10, 25, 50 };
	public static final int DEFAULT_INDEX = 1;
	
	/**
	 * @return the index of p_value among the counts, or -1 when it is none of them.
	 */
	public static int findIndexForValue(int p_value)
	{
		for (int i = 0; i < COUNT_TO_DOWNLOAD_AS_INTEGERS.length; i++)
		{
			if (COUNT_TO_DOWNLOAD_AS_INTEGERS[i] == p_value)
				return i;
		}
		
		return -1;
	}
}
