package com.jalsator.data;

/**
 * Result and state of one asynchronous load. The flags and data are set before the matching hook
 * runs, and a failed or cancelled load is no longer processing, so it can be started again.
 */
public class AsyncDataHandler
{
	// Public Members
	
	public Object data;
	public boolean processing;
	public boolean finished;
	public boolean succeeded;
	
	// Public Methods
	
	/**
	 * Clears the result and the flags, as before a first load.
	 */
	public void reset()
	{
		data = null;
		processing = false;
		finished = false;
		succeeded = false;
	}
	
	public void dispatchStarted()
	{
		reset();
		processing = true;
	}
	
	public void dispatchSuccess(Object p_data)
	{
		data = p_data;
		processing = false;
		succeeded = true;
		
		onSucceeded(p_data);
	}
	
	/**
	 * A cancelled load is neither processing nor finished.
	 */
	public void dispatchCancel()
	{
		processing = false;
	}
	
	public void dispatchSuccessAndFinished(Object p_data)
	{
		dispatchSuccess(p_data);
		
		finished = true;
		onFinished();
	}
	
	public void dispatchErrorAndFinished(Throwable p_error)
	{
		onFailed(p_error);
		
		finished = true;
		onFinished();
	}
	
	// Hooks
	
	public void onSucceeded(Object p_data)
	{
	}
	
	/**
	 * Also called directly by HTTPResponseHandler, so the failure state is kept here: the error
	 * becomes the data.
	 */
	public void onFailed(Throwable p_error)
	{
		data = p_error;
		processing = false;
		succeeded = false;
	}
	
	public void onProgressChanged(int p_current, int p_total, Object p_data)
	{
	}
	
	public void onFinished()
	{
	}
}
