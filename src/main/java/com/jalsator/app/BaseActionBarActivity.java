/*
 * Base action-bar activity that injects dependencies on create and records its own lifecycle
 * stage. It also shares the app-wide session flags in AppState with the other base activities.
 * k_started and k_pausing are static, so every activity sees them. onStart opens or resumes the
 * session and onPause marks a possible pause. onStop turns that pause into PAUSED only if no other
 * activity started in between. The started flag is saved in the instance state so that a recreated
 * activity can restore it.
 */
package com.jalsator.app;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import com.calsato.analytics.tracking.ActivityLifeCycleState;

import java.lang.reflect.Field;

public class BaseActionBarActivity extends ActionBarActivity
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

    @Override
    public boolean supportRequestWindowFeature(int p_flag) {

        // For the action-bar feature on Honeycomb and later, the support delegate's private flag
        // is set to true through reflection before the normal request. If the reflection fails,
        // the failure is ignored and the normal call still runs.
        if (p_flag == Window.FEATURE_ACTION_BAR && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try
            {
                //Get the mImpl field
                Field fieldImpl = ActionBarActivity.class.getDeclaredField("mImpl");
                fieldImpl.setAccessible(true);
                Object impl = fieldImpl.get(this);

                //Set mHasActionBar in the ActionBarActivityDelegate object to true
                Field fieldHasActionBar = Class.forName("android.support.v7.app.ActionBarActivityDelegate").getDeclaredField("mHasActionBar");
                fieldHasActionBar.setAccessible(true);
                fieldHasActionBar.setBoolean(impl, true);

            }
            catch (Exception e){

            }
        }
        return super.supportRequestWindowFeature(p_flag);
    }
	
	// Protected Memebrs
	
	protected ActivityLifeCycleState m_lifeCycleState;
	
	// Constructor
	
	public BaseActionBarActivity(){
		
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

        // A saved state means the activity is being recreated. Restoring k_started stops a running
        // session from being reported as a new start, and any stale pause is cleared.
        if(p_savedState != null)
        {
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
		
		// Only the task's last activity finishing ends the session. An activity that pauses
		// without finishing may become an app pause in onStop.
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
		
		// The first start of a session reports STARTED. A later start reports RESUMED only after
		// UNINITIALIZED or PAUSED; other states are left as they are.
		if(!AppState.k_started)
		{
			AppState.k_started = true;
			AppState.instance().setState(AppStateType.STARTED);
		}
		else if(AppState.instance().value() == AppStateType.UNINITIALIZED || AppState.instance().value() == AppStateType.PAUSED){
			AppState.instance().setState(AppStateType.RESUMED);
		}
		
		// When A opens B, A pauses, then B starts and clears this flag, then A stops. A therefore
		// sees k_pausing false and sets no PAUSED.
		AppState.k_pausing = false;

		this.setLifeCycleState(ActivityLifeCycleState.STARTED);
	
	}
	
	@Override
    protected void onStop( )
	{

		super.onStop();
		
		// A pending pause becomes PAUSED only inside a started session. The flag is reset so that
		// another stop does not report it again.
		if(AppState.k_pausing && AppState.k_started)
		{
			AppState.k_pausing = false;
			AppState.instance().setState(AppStateType.PAUSED);
		}
		
		this.setLifeCycleState(ActivityLifeCycleState.STOPPED);
	
	}

}
