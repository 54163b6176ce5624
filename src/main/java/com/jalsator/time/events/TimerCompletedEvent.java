package com.jalsator.time.events;

import com.jalsator.time.Timer;

/**
 * Posted to a Timer's listeners when it has run all its repeats.
 */
public class TimerCompletedEvent
{
	public final Timer timer;
	
	public TimerCompletedEvent(Timer p_timer)
	{
		timer = p_timer;
	}
}
