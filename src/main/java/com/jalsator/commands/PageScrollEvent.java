/*
 * Plain event holder. One constructor sets only state, the other sets type and data, and the
 * fields it skips stay null or 0.
 */
package com.jalsator.commands;

public class PageScrollEvent
{
	public Object data;
	public int state;
	public String type;
	
	public PageScrollEvent(int state)
	{
		this.state = state;
	}
	
	public PageScrollEvent(String type, Object value)
	{
		this.data = value;
		this.type = type;
	}
}
