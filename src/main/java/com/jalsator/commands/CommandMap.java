package com.jalsator.commands;

import java.util.HashMap;

/**
 * One command per event type. Adding under a type already mapped replaces its command; executing
 * a type with no command does nothing.
 */
public class CommandMap
{
	protected final HashMap<String, ICommand> m_commands = new HashMap<String, ICommand>();
	
	public void add(String p_type, ICommand p_command)
	{
		m_commands.put(p_type, p_command);
	}
	
	public void execute(String p_type, Object p_data)
	{
		ICommand command = m_commands.get(p_type);
		
		if(command != null)
		{
			command.execute(p_data);
		}
	}
}
