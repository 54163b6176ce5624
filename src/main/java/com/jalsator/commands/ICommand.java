package com.jalsator.commands;

/**
 * A command registered in a CommandMap; it receives the data of the CommandEvent that fired it.
 */
public interface ICommand
{
	public void execute(Object p_data);
}
