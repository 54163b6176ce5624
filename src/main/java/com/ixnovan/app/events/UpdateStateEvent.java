package com.ixnovan.app.events;

/**
 * Posted on the bus by the background update service when it starts (true) and ends (false).
 */
public class UpdateStateEvent
{
	public final boolean updating;
	
	public UpdateStateEvent(boolean p_updating)
	{
		updating = p_updating;
	}
}
