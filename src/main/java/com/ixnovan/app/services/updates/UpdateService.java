/*
 * Runs one background content refresh, and overlapping start requests share that one run. A start
 * marks the model as updating, announces it on the bus and, if the connection check passes, loads
 * the section list. onSectionsLoaded flattens and cleans that list and requests posts for each
 * section, and each post callback bumps a counter until every section has answered. stop is the
 * single exit: it clears the running and updating flags, cancels this service's HTTP requests,
 * announces the end and calls stopSelf.
 */
package com.ixnovan.app.services.updates;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixnovan.app.Model;
import com.ixnovan.app.events.UpdateStateEvent;
import com.ixnovan.app.preferences.Preferences;
import com.ixnovan.app.preferences.PreferencesManager;
import com.ixnovan.app.utils.SectionDataUtil;
import com.ixnovan.data.Section;
import com.ixnovan.services.GetNavigation;
import com.ixnovan.services.GetPosts;
import com.jalsator.app.BaseService;
import com.jalsator.data.AsyncDataHandler;
import com.jalsator.net.HTTPClient;
import com.squareup.otto.Bus;

import java.util.ArrayList;

import javax.inject.Inject;

public class UpdateService extends BaseService
{
    //  CONSTS
    //
    protected final static String TAG = "UpdateService";
    
    //  INJECTED MEMBER VARS
    //
    @Inject protected Bus m_dispatcher;
    @Inject protected HTTPClient m_client;
    @Inject protected Model m_model;
    @Inject protected GetPosts m_postCollectionsService;
    @Inject protected GetNavigation m_sectionsService;
    @Inject protected PreferencesManager m_prefsMgr;
    
    //  PROTECTED MEMBER VARS
    //
    protected AsyncDataHandler m_postCollectionsHandler;
    /**
     * Both handlers are built once in onCreate and reused for every request of their kind, so all
     * post-collection requests report into the same callback.
     */
    protected AsyncDataHandler m_sectionsHandler;
    /**
     * True from the first accepted start until stop; a start arriving while it is set only logs
     * and returns.
     */
    protected boolean m_running;
    /**
     * Progress counters for the post requests of one run. onSectionsLoaded sets the target and
     * zeroes the count before requesting, and every finished request, succeeded or failed, adds
     * one.
     */
    protected int m_sectionsLoaded;
    protected int m_sectionsToLoad;
    
    //  OVERRIDE METHODS
    //
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        //  Set up the sections handler.
        //
        m_sectionsHandler = new AsyncDataHandler()
                {
                    //  AsyncDataHandler IMPLEMENTATION
                    //
                    @Override
                    public void onFinished()
                    {
                        onSectionsLoaded();
                    }
                };
    
                //  Set up the post collections handler.
                //
        m_postCollectionsHandler = new AsyncDataHandler()
                {
                    //  AsyncDataHandler IMPLEMENTATION
                    //
                    @Override
                    public void onFinished()
                    {
                        onPostCollectionLoaded();
                    }
                };                
    }
    
    //  PROTECTED METHODS
    //

    protected boolean hasConnectionNeeded()
    {
        //  Get a reference to the preferences and the connectivity status.
        //
        Preferences prefs          = m_prefsMgr.get();
        ConnectivityManager cm     = (ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo wifi           = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI ); 
        
        // Updates run only when the Wi-Fi-only preference is on and Wi-Fi is connected; with the
        // preference off, or on a device without Wi-Fi (no network info), this is always false.
        return prefs.wifiOnlyDownloadsAllowed && wifi != null && wifi.isConnected();
    }
    
    protected void loadPosts( ArrayList<Section> p_sections )
    {      
        int articlesToLoad = m_prefsMgr.get().articlesPerSectionToDownload;
        
        for ( Section currSection : p_sections )
        {
            // Each section gets its own request with the same handler, so the requests may finish
            // in any order; only their count matters.
            m_postCollectionsService.loadByPath( this, currSection.posts.href, 1, articlesToLoad, m_postCollectionsHandler );  
        }
        
        Log.i( TAG, "loading individual sections:" + p_sections.size() );
    }
    
    protected void loadSections()
    {
        Log.i( TAG, "loading sections" );
        
        m_sectionsService.load( this, m_sectionsHandler );
    }
    
    protected void stop()
    {
        Log.i( TAG, "stopped" );
        
        m_model.updating = false;
        m_client.cancelRequests( this, false );
        // m_running goes false here, so the next start request begins a new run.
        m_running = false;
        m_dispatcher.post( new UpdateStateEvent( false ) );
        
        stopSelf();
    }
    
    protected void onSectionsLoaded()
    {
        Log.i( TAG, "loaded sections" );
        
        // A failed section request or a connection lost since the start both end the run without
        // requesting posts.
        if ( m_sectionsHandler.succeeded && hasConnectionNeeded() )
        {
            // Example: with three sections left after flatten and clean, three post requests go
            // out, and the third callback reaches the target of three and stops the service.
            ArrayList<Section> sections = SectionDataUtil.clean( SectionDataUtil.flatten( (ArrayList<Section>)m_sectionsHandler.data ) );
            
            //  Set up the amount of sections to load and set the loaded section count to 0.
            //
            m_sectionsToLoad = sections.size();
            m_sectionsLoaded = 0;

            loadPosts( sections );        

            //  With no section to load no request completes, so stop here.
            //
            if ( m_sectionsToLoad == 0 )
            {
                stop();
            }
        }
        
        else
        {
            stop();
        }
    }
    
    protected void onPostCollectionLoaded()
    {
        m_sectionsLoaded++;
        
        Log.i( TAG, "loaded individual section:" + m_sectionsLoaded );
        
        // The connection is rechecked on every callback, so losing Wi-Fi or turning the preference
        // off mid-run stops the service at the next finished request instead of after all of them.
        if ( !hasConnectionNeeded() || m_sectionsLoaded == m_sectionsToLoad )
        {
            stop();
        }
    }

    //  BaseService IMPLEMENTATION
    //
    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        Log.i( TAG, "start requested" );
        
        if ( m_running == false )
        {
            Log.i( TAG, "started" );
            
            m_running = true;
            m_model.updating = true;
            // Listeners learn the update began before any network check, and stop posts the
            // matching false event on every path.
            m_dispatcher.post( new UpdateStateEvent( true ) );
            
            //  Load sections or stop depending on whether we have network.
            //
            if ( hasConnectionNeeded() )
            {
                loadSections();
            }
            
            else
            {
                stop();
            }
        }
        
        return Service.START_NOT_STICKY;
    }
}
