/*
 * Static helpers that turn post data into display strings and pick view-count styling. They build
 * author bylines, format publish and comment dates, turn comment newlines into HTML line breaks,
 * and choose a color and a flame icon from the same view-count bands.
 */
package com.ixnovan.app.utils;

import android.graphics.Color;
import android.text.format.DateFormat;

import com.ixnovan.app.R;
import com.ixnovan.data.Author;

import java.util.ArrayList;
import java.util.Date;

public class PostFormatUtil
{
    public static String formatAuthors(ArrayList<Author> p_value)
    {
	String authstring = "";
	String pubstring = "";
	
	// Authors are merged by exact name, keeping the first occurrence of each in input order.
	ArrayList<Author> ConsolidatedAuthors = new ArrayList<Author>();
		
	for(int i = 0; i < p_value.size(); i++)
	{
		
		boolean match = false;
		
		for(int k = 0; k < ConsolidatedAuthors.size(); k++)
		{			
			if(ConsolidatedAuthors.get(k).name.equals(p_value.get(i).name))
			{
				match = true;
			}
		}
		
		if(match == false)
		{
			ConsolidatedAuthors.add(p_value.get(i));
		}
	}
	
	if (ConsolidatedAuthors != null)
	{
	    int counter = 0;
	    
	    for (Author author : ConsolidatedAuthors)
	    {
		// Separators depend on the merged count. Two names get " AND ". Three or more get ", "
		// between names and ", AND " before the last, so A, B, C becomes "A, B, AND C".
		if (counter > 0)
		{
		    if (counter < ConsolidatedAuthors.size() -1 && ConsolidatedAuthors.size() > 2)
		    {
			authstring += ", ";
		    }
		    else if (ConsolidatedAuthors.size() == 2)
		    {
			authstring += " AND ";
		    }
		    else if (counter == ConsolidatedAuthors.size() - 1 && ConsolidatedAuthors.size() > 2)
		    {
			authstring += ", AND ";
		    }
		}
		
		if (author.name != null)
		    authstring += author.name.toUpperCase();
		
		if (author.publication != null)
		{
		    if (author.publication.name != null)
		    {
			// Only the first non-empty publication name found is kept, and it is appended after
			// the names, for example "A AND B, PUB".
			if (author.publication.name.length() > 0 && pubstring.length() == 0)
			{
			    pubstring += author.publication.name.toUpperCase();
			}
		    }
		}
		
		counter++;
	    }
	    
	    if (pubstring.length() > 0)
	    {
		if (authstring.length() > 0)
		    authstring += ", ";
		    
		authstring += pubstring;
	    }
	}

	return authstring;
    }
    
    public static String formatPostPublishDate(Date p_date)
    {
	return DateFormat.format("MMM d, yyyy, h:mm AA", p_date).toString().toUpperCase();
    }
    
    public static String formatCommentPublishDate(Date p_date)
    {
	return "on " + DateFormat.format("MMM d, h:mm AA", p_date) + " said:";
    }
    
    public static String formatComment(String p_value)
    {
	return p_value.replaceAll("\n", "<br/>");
    }

    /**
     * The bands are below 400, below 1000, below 10000, and the rest, so 999 falls in the second
     * band and 1000 in the third. getViewsFlameResourceID uses the same bands.
     */
    public static int getViewsColor(long p_value)
    {
	if (p_value < 400)
	    return Color.parseColor("#999999"); // Grey
	else if (p_value < 1000)
	    return Color.parseColor("#f37d00"); // Orange
	else if (p_value < 10000)
	    return Color.parseColor("#f15213"); // Red
	else
	    return Color.parseColor("#f01e1e"); // Red
    }
    
    public static int getViewsFlameResourceID(long p_value)
    {
	if (p_value < 400)
	    return R.drawable.views_flame_grey;
	else if (p_value < 1000)
	    return R.drawable.views_flame_yellow;
	else if (p_value < 10000)
	    return R.drawable.views_flame_orange;
	else
	    return R.drawable.views_flame_red;
    }
}
