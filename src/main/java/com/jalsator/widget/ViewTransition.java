package com.jalsator.widget;

/**
 * Animation resources for a change of view: in for the view that comes in, out for the one that
 * goes. -1 means no animation.
 */
public class ViewTransition
{
	public int in;
	public int out;
	
	/**
	 * No animation either way.
	 */
	public ViewTransition()
	{
		this(-1, -1);
	}
	
	public ViewTransition(int p_in, int p_out)
	{
		in = p_in;
		out = p_out;
	}
}
