package com.jalsator.time;

import android.os.Handler;
import android.os.Looper;

import com.jalsator.time.events.TimerCompletedEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Counts repeatCount ticks of delay milliseconds on the main thread, then posts a
 * TimerCompletedEvent to its listeners. Listeners receive it in a public @Subscribe method taking
 * a TimerCompletedEvent, declared on their own class. Each timer has its own Bus, so a listener
 * hears only the timers it registered with.
 */
public class Timer
{
	protected final Bus m_bus = new Bus(ThreadEnforcer.ANY);
	protected final Handler m_handler = new Handler(Looper.getMainLooper());
	protected final long m_delay;
	protected final int m_repeatCount;
	protected int m_count;
	protected boolean m_running;
	
	protected final Runnable m_tick = new Runnable()
	{
		@Override
		public void run()
		{
			tick();
		}
	};
	
	public Timer(long p_delay, int p_repeatCount)
	{
		m_delay = p_delay;
		m_repeatCount = p_repeatCount;
	}
	
	/**
	 * A listener may be registered only once.
	 */
	public void registerListener(Object p_listener)
	{
		m_bus.register(p_listener);
	}
	
	public boolean getRunning()
	{
		return m_running;
	}
	
	/**
	 * Starts counting, unless the timer is already running.
	 */
	public void start()
	{
		if (!m_running)
		{
			m_running = true;
			m_handler.postDelayed(m_tick, m_delay);
		}
	}
	
	/**
	 * Stops the timer and clears its count; no event is posted.
	 */
	public void reset()
	{
		m_handler.removeCallbacks(m_tick);
		m_running = false;
		m_count = 0;
	}
	
	protected void tick()
	{
		m_count++;
		
		if (m_count >= m_repeatCount)
		{
			reset();
			m_bus.post(new TimerCompletedEvent(this));
		}
		else
		{
			m_handler.postDelayed(m_tick, m_delay);
		}
	}
}
