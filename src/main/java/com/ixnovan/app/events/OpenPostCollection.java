package com.ixnovan.app.events;

/**
 * Data of the "openPostCollection" command: the id of the section to show.
 */
public class OpenPostCollection
{
	public final String ID;
	
	public OpenPostCollection(String p_id)
	{
		ID = p_id;
	}
}
