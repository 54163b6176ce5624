/*
 * FragmentActivity base with the same session handling as the action-bar base. It injects
 * dependencies on create, and each lifecycle call records the activity's stage. The shared static
 * AppState flags track whether the app session has started, is pausing or is closing.
 */
package com.jalsator.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calsato.analytics.tracking.ActivityLifeCycleState;

public class BaseFragmentActivity extends FragmentActivity
{
	
	// Public Methods
	
	public final AppState appState()
	{
		return AppState.instance();
	}
	
	public ActivityLifeCycleState getLifeCycleState()
	{
		return this.m_lifeCycleState;
	}
	
	// Protected Memebrs
	
	protected ActivityLifeCycleState m_lifeCycleState;
	
	// Constructor
	
	public BaseFragmentActivity(){
		
		this.m_lifeCycleState = ActivityLifeCycleState.UNINITIALIZED;
		
	}
	
	// Protected Methods
	
	protected void setLifeCycleState(ActivityLifeCycleState p_state)
	{
		
		this.m_lifeCycleState = p_state;
		
	}

    @Override
    protected void onCreate( Bundle p_savedState )
    {

        ((BaseApplication)this.getApplication()).setupDependencies(this);

        super.onCreate(p_savedState);

        if(p_savedState != null)
        {
            // Restores the started flag that onSaveInstanceState stored, so a continuing session
            // is not reported again as STARTED.
            AppState.k_started = p_savedState.getBoolean("session_started");
            AppState.k_pausing = false;
        }

        this.setLifeCycleState(ActivityLifeCycleState.CREATED);

    }
	
	@Override
    protected void onDestroy( )
	{
		
        super.onDestroy();

        this.setLifeCycleState(ActivityLifeCycleState.DESTROYED);
	
	}
  
    @Override
    protected void onPause( )
    {

        super.onPause();
		
		// Example: pressing back on the last activity finishes it and sets CLOSING. Pressing home
		// leaves it not finishing, so k_pausing is set and onStop later reports PAUSED.
		if(this.isTaskRoot() && this.isFinishing())
		{
		    AppState.k_pausing = false;
		    AppState.k_started = false;
		    AppState.instance().setState(AppStateType.CLOSING);
		}
		else if(!this.isFinishing()){
			AppState.k_pausing = true;
		}
		
        this.setLifeCycleState(ActivityLifeCycleState.PAUSED);
	
	}
	
	@Override
    protected void onRestart()
	{
		
		super.onRestart();
		
        this.setLifeCycleState(ActivityLifeCycleState.RESTARTED);
	
	}
	
	@Override
    protected void onResume( )
	{
		
		super.onResume();
		
        this.setLifeCycleState(ActivityLifeCycleState.RESUMED);
	
	}

	@Override
    protected void onSaveInstanceState( Bundle p_outState )
    {

        super.onSaveInstanceState(p_outState);

        p_outState.putBoolean("session_started",AppState.k_started);

    }
	
	@Override
	protected void onStart( )
	{
		
		super.onStart();
		
		if(!AppState.k_started)
		{
			AppState.k_started = true;
			AppState.instance().setState(AppStateType.STARTED);
		}
		else if(AppState.instance().value() == AppStateType.UNINITIALIZED || AppState.instance().value() == AppStateType.PAUSED){
			AppState.instance().setState(AppStateType.RESUMED);
		}
		
		// A newly started activity clears any pending pause, so the activity that paused does not
		// report PAUSED when it stops.
		AppState.k_pausing = false;

		this.setLifeCycleState(ActivityLifeCycleState.STARTED);
	
	}
	
	@Override
    protected void onStop( )
	{

		super.onStop();
		
		// Reports PAUSED at most once for each pending pause, and only within a started session.
		if(AppState.k_pausing && AppState.k_started)
		{
			AppState.k_pausing = false;
			AppState.instance().setState(AppStateType.PAUSED);
		}
		
		this.setLifeCycleState(ActivityLifeCycleState.STOPPED);
	
	}

}
