/*
 * Bridges a WebView page and native code in both directions. Page script calls callNative with a
 * type and JSON text. If callbacks are enabled and a handler is registered under that type, the
 * text is parsed and the handler runs through CallbackRunnable on the Handler's thread. callJS
 * goes the other way: it serialises a value to JSON and calls a page-side dispatcher through a
 * javascript: URL.
 */
package com.jalsator.external;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.calsato.post.middleware.BIJavaScriptInterface.JavaScriptHandler;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;

public class JavaScriptInterface
{
	// PROTECTED STATIC CONSTANTS
	protected static final Gson k_DATA_BROKER = new Gson();
	
	// PUBLIC PROPERTIES
	public final HashMap<String, JavaScriptHandler> handlers;
	public final String name = "NativeInterface";
	
	// PROTECTED PROPERTIES
	protected final Handler m_handler;
	protected final JsonParser m_parser;
	protected boolean m_callbacksEnabled = true;
	
	// COSNTRUCTOR
	public JavaScriptInterface()
	{
		handlers =  new HashMap<String, JavaScriptHandler>();
		
		// new Handler() binds to the Looper of the thread that builds this object, so that thread
		// needs one. Callbacks then run there rather than on the WebView's bridge thread.
		m_handler = new Handler();
		m_parser = new JsonParser();
	}
	
	// PUBLIC METHODS
	public boolean getCallbacksEnabled()
	{
		return m_callbacksEnabled;
	}

	public void setCallbacksEnabled(boolean p_value)
	{
		m_callbacksEnabled = p_value;
	}
	
	@JavascriptInterface
	public void callNative(final String p_type, final String p_params)
	{
		if (m_callbacksEnabled && handlers.containsKey(p_type))
		{
			JsonElement params = null;
			
			if (p_params != null)
			{
				try
				{
					// Unparsable text leaves params null, and the handler still runs with null.
					params = m_parser.parse(p_params);
				}
				catch (final Throwable e)
				{
				}
			}
			
			m_handler.post(new CallbackRunnable(handlers.get(p_type), params));
		}
	}
	
	/**
	 * The value is serialised once, then that string is serialised again, so the page receives a
	 * JS string literal holding JSON. For example, the number 5 becomes "5". The type is also
	 * quoted as a string literal.
	 */
	public void callJS(final WebView p_view, final String p_type, final Object p_params)
	{
		// PARSE DATA
		String data = k_DATA_BROKER.toJson(p_params);
		
		// LOAD HANDLER FUNCTION
		p_view.loadUrl("javascript:window.jalsator_JSInterface.$executeHandler(" + k_DATA_BROKER.toJson(p_type) + "," + k_DATA_BROKER.toJson(data) + ")");
	}
	
	// PROTECTED CLASSES
	protected class CallbackRunnable implements Runnable 
	{
		// PROTECTED PROPERTIES
		protected JavaScriptHandler m_handler;
		protected Object m_params;
		
		// COSNTRUCTOR
		public CallbackRunnable(final JavaScriptHandler p_handler, final Object p_params)
		{
			m_handler = p_handler;
			m_params = p_params;
		}
		
	    @Override
	    public void run() 
	    {
	    	try
			{	
				// Throwables from the handler are caught so they do not propagate out of the
				// Handler's message loop.
				m_handler.execute(m_params);
			}
			catch (final Throwable e)
			{
			}
	    }
	}

}
