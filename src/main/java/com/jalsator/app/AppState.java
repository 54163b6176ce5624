package com.jalsator.app;

/**
 * Holds the app session state. The base activities set the two flags directly: k_started once a
 * session has started, k_pausing while a pause waits for onStop to confirm the app went to the
 * background.
 */
public class AppState
{
	
	// Public Static Members
	
	public static boolean k_started = false;
	public static boolean k_pausing = false;
	
	// Protected Static Members
	
	protected static AppState k_instance;
	
	// Protected Members
	
	protected AppStateType m_value = AppStateType.UNINITIALIZED;
	
	// Public Static Methods
	
	public static synchronized AppState instance()
	{
		if(k_instance == null)
		{
			k_instance = new AppState();
		}
		return k_instance;
	}
	
	// Public Methods
	
	public void setState(AppStateType p_value)
	{
		this.m_value = p_value;
	}
	
	public AppStateType value()
	{
		return this.m_value;
	}
	
}
