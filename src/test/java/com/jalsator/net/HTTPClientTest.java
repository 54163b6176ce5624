/*
 * Runs the navigation service and raw GETs through a real HTTPClient against a local server on
 * StubServer.PORT. setUp starts that server and configures the client, and loadNavigation drives
 * the main looper until its handler finishes, so each case reads the handler afterwards. The cases
 * cover the response cache and its one-day expiry, a failed load followed by a reset and reload on
 * the same handler, and two overlapping requests whose connection releases are interleaved through
 * a java.util.logging handler.
 */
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

import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import testsupport.StubServer;

/**
 * The client's cache, the data handler's state on failure, through the navigation service, and
 * requests that run at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HTTPClientTest {

    private App app;
    private HTTPClient client;

    @Before
    public void setUp() {
        // Starts the shared server only if none is running, so repeated setUp calls reuse it.
        StubServer.start();
        app = (App) RuntimeEnvironment.getApplication();
        client = new HTTPClient();
        new ServiceConfigurator().configure(app, client);
    }

    private AsyncDataHandler loadNavigation(AsyncDataHandler handler) {
        new GetNavigation(client).load(app, handler);
        // Throws an AssertionError if the handler has not finished within 15 seconds of looper
        // rounds.
        StubServer.await("the navigation", () -> handler.finished);
        return handler;
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Section> sections(AsyncDataHandler handler) {
        // The failure message is the handler's data, so a failed load reports its Throwable.
        assertTrue(String.valueOf(handler.data), handler.succeeded);
        return (ArrayList<Section>) handler.data;
    }

    @Test
    public void theCacheAnswersASecondRequestUntilItsEntryExpires() throws Exception {
        String url = app.getString(R.string.services_realm) + "/navigation/";
        int fromNetwork = sections(loadNavigation(new AsyncDataHandler())).size();

        // the stored answer, marked so that it can be told from the network's
        HTTPResponse stored = (HTTPResponse) client.m_cacheMgr.get(url);
        // Replaces the cached body with one section whose id is "cached", so the next result shows
        // whether the cache or the network answered.
        stored.data = "[{\"id\":\"cached\",\"label\":\"Cached\"}]".getBytes("UTF-8");
        client.m_cacheMgr.put(url, stored);
        assertEquals("cached", sections(loadNavigation(new AsyncDataHandler())).get(0).id);

        // older than the navigation's one day: the network answers again
        stored.timestamp -= 86400000L;
        // Stored again with its timestamp moved back 86400000 ms, that is 24 hours, so the entry
        // counts as expired and the result matches the first network load's size.
        client.m_cacheMgr.put(url, stored);
        assertEquals(fromNetwork, sections(loadNavigation(new AsyncDataHandler())).size());
    }

    @Test
    public void aFailedLoadLeavesItsHandlerFreeToRetry() {
        // No retries and a 2000 ms timeout, so the refused connection fails the load promptly.
        client.setMaxRetriesAndTimeout(0, 2000);
        AsyncDataHandler handler = new AsyncDataHandler();
        StubServer.stop();
        try {
            loadNavigation(handler);
        } finally {
            // Restarted in finally, so the reload below and later cases find the server even if
            // the wait throws.
            StubServer.start();
        }
        assertFalse(handler.succeeded);
        assertFalse(handler.processing);
        assertTrue(handler.data instanceof Throwable);

        // the refresh path: reset, then load again with the same handler
        handler.reset();
        assertEquals("home", sections(loadNavigation(handler)).get(0).id);
    }

    @Test
    public void aRequestIsNotEndedByAnotherThatEndsWhileItWaits() throws Exception {
        // Two loads at once, as the prefetch's sections: A waits at the server until B, sent after
        // it, is handing its connection back; B is held there (where HttpClient logs that) until
        // A has handed back its own.
        CountDownLatch atServer = new CountDownLatch(1), bReleasing = new CountDownLatch(1), aReleased = new CountDownLatch(1);
        // Stays true until the first release on a client thread; that release is B's, because A is
        // still held at the server.
        AtomicBoolean first = new AtomicBoolean(true);
        // Client requests run on threads of this name, which hold uses to ignore releases logged
        // by any other thread.
        client.setThreadPool(Executors.newCachedThreadPool(r -> new Thread(r, "HTTPClientTest")));
        Logger log = Logger.getLogger(ThreadSafeClientConnManager.class.getName());
        Handler hold = new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (!Thread.currentThread().getName().equals("HTTPClientTest") || !r.getMessage().startsWith("Released connection")) return;
                // A later release on a client thread is A's, and counting down aReleased lets B's
                // thread go on.
                if (!first.getAndSet(false)) {
                    aReleased.countDown();
                    return;
                }
                bReleasing.countDown();
                // Blocks B's thread inside the logging call, in the middle of its release, until
                // A's release has been logged or five seconds pass.
                await(aReleased);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Lowered to FINE so that records of that level and above reach hold; setLevel(null) below
        // makes the logger inherit its parent's level again.
        log.setLevel(Level.FINE);
        log.addHandler(hold);
        HTTPResponseHandler a = new HTTPResponseHandler(new AsyncDataHandler()), b = new HTTPResponseHandler(new AsyncDataHandler());
        try (AutoCloseable server = StubServer.replaceWith(ex -> {
            if (ex.getRequestURI().getPath().equals("/a")) {
                atServer.countDown();
                await(bReleasing);
            }
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("[]".getBytes());
            ex.close();
        })) {
            client.get(app, "http://127.0.0.1:" + StubServer.PORT + "/a", a);
            // B is sent only after A has reached the server, so A is the request still waiting
            // when B releases its connection.
            await(atServer);
            client.get(app, "http://127.0.0.1:" + StubServer.PORT + "/b", b);
            StubServer.await("both answers", () -> a.finished() && b.finished());
        } finally {
            log.removeHandler(hold);
            log.setLevel(null);
        }
        assertTrue(String.valueOf(a.data()), a.succeeded());
        assertTrue(b.succeeded());
    }

    private static void await(CountDownLatch latch) {
        try {
            // The boolean result is ignored, so a latch that never opens lets the thread go on
            // after five seconds instead of hanging.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
