/*
 * Static helpers over section lists. They flatten a two-level section tree into one list, keep
 * only sections that have a posts link, and find a section's index by ID.
 */
package com.ixnovan.app.utils;

import com.ixnovan.data.Section;
import com.jalsator.utils.StringUtil;

import java.util.ArrayList;

public class SectionDataUtil
{
    public static ArrayList<Section> flatten(ArrayList<Section> p_items)
    {
        ArrayList<Section> items = new ArrayList<Section>(); 
        
        for (Section vertical : p_items)
        {
            items.add(vertical);
            
            for (Section subVertical : vertical.pages)
            {
        	// A parent with an empty ID takes the ID of its first sub-page whose ID is non-empty.
        	// The parent objects in the input list are changed in place.
        	if (StringUtil.isEmptyOrNull(vertical.id))
        	    vertical.id = subVertical.id;
        	
                items.add(subVertical);
            }
        }
        
        return items;
    }
    
    public static ArrayList<Section> clean(ArrayList<Section> p_items)
    {
        ArrayList<Section> items = new ArrayList<Section>(); 
        
        for (Section vertical : p_items)
        {
            if (vertical.posts != null && vertical.posts.href != null)
        	items.add(vertical);
        }
        
        return items;
    }
    
    public static int find(String p_ID, ArrayList<Section> p_items)
    {
	for (int i = 0; i < p_items.size(); i ++)
	{
	    // The match ignores case and returns the first index, or -1 when no ID matches.
	    if (p_items.get(i).id.equalsIgnoreCase(p_ID))
	    {
		return i;
	    }
	}
	
	return -1;
    }
}
