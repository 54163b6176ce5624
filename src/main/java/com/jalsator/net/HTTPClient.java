package com.jalsator.net;

import android.content.Context;

import com.jalsator.net.cache.CacheManager;
import com.jalsator.utils.AppUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Serves a cached response when the strategy allows it or the device is offline, otherwise adds
 * the OAuth realm header, signs with the OAuth consumer and sends the request.
 */
public class HTTPClient extends AsyncHttpClient
{
	// Protected
	protected CacheManager m_cacheMgr;
	protected OAuthConsumer m_oAuthConsumer;
	protected String m_oAuthRealm;	
	
	public HTTPClient()
	{
		super();
	}
	
	public void setOAuthConsumer(OAuthConsumer p_value)
    {
    	m_oAuthConsumer = p_value;
    }

    public void setOAuthRealm(String p_value)
    {
    	m_oAuthRealm = p_value;
    }
    
    public void setCacheManager(CacheManager p_value)
    {
    	m_cacheMgr = p_value;
    }

    
    @Override
    protected RequestHandle sendRequest(DefaultHttpClient p_client, HttpContext p_httpContext, HttpUriRequest p_request, 
    				String contentType, ResponseHandlerInterface p_responseHandler, Context p_context){
    	// Every response handler passed in must be an HTTPResponseHandler, or this cast throws
    	// before anything is sent.
    	HTTPResponseHandler handler = (HTTPResponseHandler) p_responseHandler;
    	String uri = p_request.getURI().toString();
        // A null context counts as online, so only a cache strategy that needs no connection can
        // serve from cache.
        boolean offlineStatus = p_context != null && p_context instanceof Context ?
                !AppUtil.hasInternetConnection(p_context) : false;

        // Keep track of our cache mgr
    	handler.setCacheManager(m_cacheMgr);

    	// Set our processing flag
    	handler.startProcessing();
    	
    	// A cache hit returns null instead of a RequestHandle, so callers must allow for that.
    	try
        {
            // Do we need to load from cache
            if (m_cacheMgr != null && m_cacheMgr.contains(uri))
            {
            	HTTPResponse cacheItem = (HTTPResponse)m_cacheMgr.get(uri);
            	
            	// Serve from cache when the strategy allows it or when we are offline
            	if (!handler.getCacheStrategy().requiresConnection(cacheItem) || offlineStatus)
            	{
            		// Save the uri first
            		handler.setRequestURI(p_request.getURI());
            		// Send the message
            		handler.sendCachedMessage(cacheItem);
            		// We are done here!
                	return null;
            	}
            }
        }
        catch (Exception error)
        {
            // Errors reading the cacheMgr are ignored; the request
            // simply goes on to the webservice.
        }
    	
    	// Is there a custom authorization header we need to inject
    	if(m_oAuthRealm != null){
    		// The header is set before signing, so the signer works on the request with this
    		// header already on it.
    		p_request.setHeader("Authorization", "OAuth realm="+m_oAuthRealm);
    	}
    	
    	// Sign it with our OAuth consumer
    	if(m_oAuthConsumer != null){
	        signHttpRequestWithOauth(p_request);
    	}
    	
    	// Each request runs in its own context over the client's shared one: HttpClient keeps a
    	// request's connection there, and requests running at once must not read each other's.
    	// Now call our overridden parent
    	return super.sendRequest(p_client, new BasicHttpContext(p_httpContext), p_request, contentType, p_responseHandler, p_context);
    }
    
    /**
     * Signing failures are only printed, so the request still goes out unsigned.
     */
    protected void signHttpRequestWithOauth(HttpRequest p_httpRequest){
    	if(m_oAuthConsumer != null){
			try {
				m_oAuthConsumer.sign(p_httpRequest);
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
			}
    	}
    }
}
