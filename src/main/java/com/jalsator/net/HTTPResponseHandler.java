/*
 * Routes the library's async request callbacks, and responses served from cache, to an
 * AsyncDataHandler, and records the outcome in data(), finished() and succeeded(). handleMessage
 * dispatches on each message code. Successes and cached responses go through handleSuccessMessage,
 * which either hands the raw bytes straight to handleResponse or decodes the body text on a new
 * thread and posts the result back through m_decoderCallback. handleResponse then calls onFailure
 * for a Throwable result and onSuccess otherwise, followed by onFinish. HTTPClient sets the cache
 * manager, calls startProcessing, and sets the request URI before sending a cached message.
 */
package com.jalsator.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalsator.data.AsyncDataHandler;
import com.jalsator.net.cache.CacheManager;
import com.jalsator.net.cache.ICacheStrategy;
import com.jalsator.net.cache.strategies.NoCacheStrategy;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class HTTPResponseHandler extends AsyncHttpResponseHandler
{
	private static final String LOG_TAG = "HTTPResponseHandler";

	// Handler constants
	protected static final int CACHE_MESSAGE = 7;
	
	// Protected
	protected AsyncDataHandler m_dataHandler;
	/**
	 * Set by HTTPClient for each request. When it is null, failures get no cache fallback and
	 * decoded responses are not stored.
	 */
	protected CacheManager m_cacheMgr;
	/**
	 * Defaults to NoCacheStrategy. HTTPClient asks it whether a cached entry still requires a
	 * connection before serving it.
	 */
	protected ICacheStrategy m_cacheStrategy = new NoCacheStrategy();
	/**
	 * When null, handleSuccessMessage delivers the raw response bytes as the result, with no
	 * decoding thread.
	 */
	protected IStringDecoder m_decoder;
	/**
	 * Holds the decoded result after a success, or the Throwable after a failure.
	 */
	protected Object m_data;
	protected Boolean m_finished = false;
	protected Boolean m_succeeded = false;
	
	/**
	 * Bound to the looper of the thread that constructs this handler, so decoded results posted
	 * from the decoder thread run back on that thread. The handler must be constructed on a thread
	 * that has a looper.
	 */
	protected Handler m_decoderCallback = new Handler();
	
	public HTTPResponseHandler()
	{
	}
	
	public HTTPResponseHandler(AsyncDataHandler p_dataHandler)
	{
		this();
		m_dataHandler = p_dataHandler;
	}
	
	public HTTPResponseHandler(IStringDecoder p_decoder)
	{
		this();
		m_decoder = p_decoder;
	}
	
	public HTTPResponseHandler(AsyncDataHandler p_dataHandler, IStringDecoder p_decoder)
	{
		this(p_dataHandler);
		m_decoder = p_decoder;
	}
	
	public HTTPResponseHandler(AsyncDataHandler p_dataHandler, IStringDecoder p_decoder, ICacheStrategy p_cacheStrategy)
	{
		this(p_dataHandler);
		m_cacheStrategy = p_cacheStrategy;
		m_decoder = p_decoder;
	}
	
	public Object data()
	{
		return m_data;
	}
	public Boolean finished()
	{
		return m_finished;
	}
	public Boolean succeeded()
	{
		return m_succeeded;
	}
	
	// Cache Manager
	public void setCacheManager(CacheManager p_value)
	{
		m_cacheMgr = p_value;
	}
	// Cache Strategy
	public ICacheStrategy getCacheStrategy()
	{
		return m_cacheStrategy;
	}
	public void setCacheStrategy(ICacheStrategy p_value)
	{
		m_cacheStrategy = p_value;
	}
	// AsyncDataHandler
	public AsyncDataHandler getDataHandler()
	{
		return m_dataHandler;
	}
	public void setDataHandler(AsyncDataHandler p_value)
	{
		m_dataHandler = p_value;
	}
	// Decoder
	public IStringDecoder getDecoder()
	{
        return m_decoder;
    }
    public void setDecoder(IStringDecoder p_decoder)
    {
    	m_decoder = p_decoder;
    }
	
	// here we send the message to handle our cached responses
	public final void sendCachedMessage(HTTPResponse p_cache)
	{
		// Wraps the cached response as a CACHE_MESSAGE so it takes the same handleMessage path as
		// network results. That code shares one switch with the parent's codes, so it must differ
		// from each of them.
		sendMessage(obtainMessage(CACHE_MESSAGE, p_cache));
	}
	
	public void startProcessing(){
		// Mark our datahandler as processing
    	if(m_dataHandler != null){
	    	// Set before the request is sent. The finished flag is set later by onFailure or
	    	// onFinish.
	    	m_dataHandler.processing = true;
    	}    	
	}
	
	// Called when the request is manually cancelled
	@Override
	public void onCancel(){		
		Log.d(LOG_TAG, "Request got cancelled");

		// Flush the datahandler
		if(m_dataHandler != null){			
			m_dataHandler.dispatchCancel();
		}
	}
	
	// Called when our request finally fails
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable p_error){
		// Mark the datahandler as finished
		if(m_dataHandler != null){
			// finished is set before onFailed, so the data handler already sees itself finished
			// inside that callback. onFinish sets it again afterwards.
			m_dataHandler.finished = true;
			m_dataHandler.onFailed(p_error);
		}
	}
		
	// Called when our request is finished
	@Override
	public void onFinish(){
		m_finished = true;
		
		// Mark the datahandler as finished
		if(m_dataHandler != null){
			m_dataHandler.finished = true;
			
			// Call Finished to complete our request
			m_dataHandler.onFinished();
		}
	}
	
	@Override
	public void onProgress(int p_current, int p_total){
		if(m_dataHandler != null){
			m_dataHandler.onProgressChanged(p_current, p_total, null);
		}
	}
	@Override
	public void onStart(){
		// The result fields are reset only when a data handler is attached. Without one, the
		// values from a previous request remain.
		if (m_dataHandler != null)
		{
			m_data = null;
			m_finished = false;
			m_succeeded = false;
			m_dataHandler.dispatchStarted();
		}
	}	
	/**
	 * Receives the decoded result from handleResponse, or the raw bytes when no decoder is set.
	 */
	public void onSuccess(Object p_response){
		// Receives the decoded response, without status or headers
		if(m_dataHandler != null){
			m_dataHandler.dispatchSuccess(p_response);
		}
	}
	// Unused; successes are routed through handleMessage
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){}

	/**
	 * Records the error as data, then runs onFailure and then onFinish, the same order
	 * handleResponse uses.
	 */
	protected void handleFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable p_error){
		m_finished = true;
		m_data = p_error;
		this.onFailure(statusCode, headers, responseBody, p_error);
		this.onFinish();
	}
	
	// Here we handle our custom messages
	@Override
	protected void handleMessage(Message p_message)
	{
		// Read before the switch because the FAILURE case looks this URI up in the cache.
		String uri = getRequestURI().toString();
		
		switch (p_message.what)
		{				
			// SUCCESS
			case SUCCESS_MESSAGE:
				Object[] successResponse = (Object[]) p_message.obj;
	            // Expects status, headers and body in that order. A shorter or null payload is
	            // only logged, and no callback runs.
	            if (successResponse != null && successResponse.length >= 3)
	            {	            	
	            	this.handleSuccessMessage(new HTTPResponse((Integer) successResponse[0], (Header[]) successResponse[1], (byte[]) successResponse[2]));
	            }
	            else
	            {
	            	Log.e(LOG_TAG, "SUCCESS_MESSAGE didn't got enough params");
	            }
	            break;
	            
        	// FAILURE
            case FAILURE_MESSAGE:
            	Object[] failureResponse = (Object[]) p_message.obj;
                if (failureResponse != null && failureResponse.length >= 4)
                {
                	// Stays true unless the cached entry was both read and handled. An exception
                	// while reading the cache therefore falls through to a normal failure.
                	Boolean retryCache = true;
                	// If the failure happens, but we already have something
                	// in cache we will handle that instead.
                	if (m_cacheMgr != null && m_cacheMgr.contains(uri))
                    {
		            	try {
		                	HTTPResponse cacheItem = (HTTPResponse)m_cacheMgr.get(uri);
		                	// A failed request that has a cached copy is reported as a success
		                	// built from that copy.
		                	handleSuccessMessage(cacheItem);
		                	retryCache = false;
		                } catch (Exception e) {}
	                }
	            	// Then we fail
	            	if (retryCache)
	            	{
                        this.handleFailureMessage((Integer) failureResponse[0], (Header[]) failureResponse[1], (byte[]) failureResponse[2], (Throwable) failureResponse[3]);
	            	}
                }
                else
                {
                	Log.e(LOG_TAG, "FAILURE_MESSAGE didn't got enough params");
                }
            	break;
            	
        	// START
            case START_MESSAGE:
                this.onStart();
                break;
            	
            // PROGRESS
            case PROGRESS_MESSAGE:
                Object[] progressResponse = (Object[]) p_message.obj;
                if (progressResponse != null && progressResponse.length >= 2)
                {
                    // Errors thrown by onProgress overrides are logged so they do not escape
                    // handleMessage.
                    try {
                        this.onProgress((Integer) progressResponse[0], (Integer) progressResponse[1]);
                    } catch (Throwable t) {
                        Log.e(LOG_TAG, "custom onProgress contains an error", t);
                    }
                }
                else
                {
                	Log.e(LOG_TAG, "PROGRESS_MESSAGE didn't got enough params");
                }
                break;
                
            case RETRY_MESSAGE:
                Object[] retryResponse = (Object[]) p_message.obj;
                // Unlike the other cases, this one requires exactly one parameter.
                if (retryResponse != null && retryResponse.length == 1)
                {
                    this.onRetry((Integer) retryResponse[0]);
                }
                else
                {
                	Log.e(LOG_TAG, "RETRY_MESSAGE didn't get enough params");
                }
                break;
            case CANCEL_MESSAGE:
                this.onCancel();
                break;
            case CACHE_MESSAGE:
            	HTTPResponse cachedResponse = (HTTPResponse)p_message.obj;
            	// A null payload is ignored, and no callbacks run for it.
            	if(cachedResponse != null)
            	{
            		// Handle the success message off the cache
            		this.handleSuccessMessage(cachedResponse);
            	}
        }
	}
	
	protected void handleResponse(HTTPResponse p_response, Object p_data)
	{
		m_data = p_data;
		m_finished = true;
		// The decoder thread stores any thrown error as the result, so a Throwable here means
		// decoding failed. A decoder that returns a Throwable as its value is treated the same
		// way.
		if (m_data instanceof Throwable)
		{
            onFailure(p_response.status, p_response.headers, p_response.data, (Throwable)p_data);
		}
		else
		{
			m_succeeded = true;
			onSuccess(p_data);
		}
		// Runs after either branch, so the data handler's onFinished comes after onFailed or the
		// success dispatch.
		onFinish();
	}
	
	protected void handleSuccessMessage(HTTPResponse p_response)
	{
        try
        {
            if (m_decoder != null)
            {
            	// Uses the parent's charset. A null body is passed to the decoder as null.
            	String responseBody = p_response.data == null ? null : new String(p_response.data, getCharset());
        		// Each response is decoded on its own new thread. The result returns through
        		// DecoderRunnable and m_decoderCallback.
        		new Thread(new DecoderRunnable(m_decoder, p_response, responseBody)).start();
            }
            else
            {
            	this.handleResponse(p_response, p_response.data);
            }
        } catch(UnsupportedEncodingException unsupportedException){
    			Log.e(LOG_TAG, unsupportedException.toString());
    			// This path calls onFailure alone; onFinish is not run and the result fields are
    			// left unchanged.
    			onFailure(p_response.status, p_response.headers, p_response.data, unsupportedException);
        }
	}
	
	/**
	 * Decodes away from the calling thread. The raw response is cached under the request URI only
	 * when decoding does not throw.
	 */
	protected class DecoderRunnable implements Runnable
	{
		protected IStringDecoder m_decoder;
		protected String m_responseString;
		
		protected HTTPResponse m_response;
		
		public DecoderRunnable(IStringDecoder p_decoder, HTTPResponse p_response, String p_responseString)
		{
			m_decoder = p_decoder;
			m_response = p_response;
			m_responseString = p_responseString;
		}
		
		@Override
		public void run() 
		{
			Object result;
			// Perform decoding
			try
			{
				result = m_decoder.decode(m_responseString);
	        	
	        	// Store our response in cache only if it's succesfull
	        	// We're here in a background thread because decoding might take a very long time
	        	// and we don't want to block the thread
	        	if( m_cacheMgr != null){
	                // Responses served from cache are decoded here too, so they are stored again
	                // under the same URI.
	                m_cacheMgr.put(getRequestURI().toString(), m_response);
	            }
			}
	        catch (Throwable error)
	        {
	        	// The error becomes the result, so handleResponse routes it to onFailure.
	        	result = error;
	        }
			// Deliver our response
			m_decoderCallback.post(new DecoderResponseRunnable(m_response, result));
		}
	}
	/**
	 * Carries the decoded result back to the m_decoderCallback thread, where handleResponse runs.
	 */
	protected class DecoderResponseRunnable implements Runnable
	{
		protected Object m_data;
		protected HTTPResponse m_response;
		
		public DecoderResponseRunnable(HTTPResponse p_response, Object p_data)
		{
			m_data = p_data;
			m_response = p_response;
		}
		@Override
		public void run() 
		{
			// Deliver response
			handleResponse(m_response, m_data);
		}
	}
}
