package com.jalsator.commands;

/**
 * Posted on the app Bus to fire the command mapped to type; data is handed to that command.
 */
public class CommandEvent
{
	public final String type;
	public final Object data;
	
	public CommandEvent(String p_type, Object p_data)
	{
		type = p_type;
		data = p_data;
	}
}
