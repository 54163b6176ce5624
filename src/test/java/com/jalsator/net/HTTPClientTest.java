package com.jalsator.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnovan.app.App;
import com.ixnovan.app.R;
import com.ixnovan.app.configurator.ServiceConfigurator;
import com.ixnovan.data.Section;
import com.ixnovan.services.GetNavigation;
import com.jalsator.data.AsyncDataHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import testsupport.StubServer;

/** The client's cache and the data handler's state on failure, through the navigation service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HTTPClientTest {

    private App app;
    private HTTPClient client;

    @Before
    public void setUp() {
        StubServer.start();
        app = (App) RuntimeEnvironment.getApplication();
        client = new HTTPClient();
        new ServiceConfigurator().configure(app, client);
    }

    private AsyncDataHandler loadNavigation(AsyncDataHandler handler) {
        new GetNavigation(client).load(app, handler);
        StubServer.await("the navigation", () -> handler.finished);
        return handler;
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Section> sections(AsyncDataHandler handler) {
        assertTrue(String.valueOf(handler.data), handler.succeeded);
        return (ArrayList<Section>) handler.data;
    }

    @Test
    public void theCacheAnswersASecondRequestUntilItsEntryExpires() throws Exception {
        String url = app.getString(R.string.services_realm) + "/navigation/";
        int fromNetwork = sections(loadNavigation(new AsyncDataHandler())).size();

        // the stored answer, marked so that it can be told from the network's
        HTTPResponse stored = (HTTPResponse) client.m_cacheMgr.get(url);
        stored.data = "[{\"id\":\"cached\",\"label\":\"Cached\"}]".getBytes("UTF-8");
        client.m_cacheMgr.put(url, stored);
        assertEquals("cached", sections(loadNavigation(new AsyncDataHandler())).get(0).id);

        // older than the navigation's one day: the network answers again
        stored.timestamp -= 86400000L;
        client.m_cacheMgr.put(url, stored);
        assertEquals(fromNetwork, sections(loadNavigation(new AsyncDataHandler())).size());
    }

    @Test
    public void aFailedLoadLeavesItsHandlerFreeToRetry() {
        client.setMaxRetriesAndTimeout(0, 2000);
        AsyncDataHandler handler = new AsyncDataHandler();
        StubServer.stop();
        try {
            loadNavigation(handler);
        } finally {
            StubServer.start();
        }
        assertFalse(handler.succeeded);
        assertFalse(handler.processing);
        assertTrue(handler.data instanceof Throwable);

        // the refresh path: reset, then load again with the same handler
        handler.reset();
        assertEquals("home", sections(loadNavigation(handler)).get(0).id);
    }
}
