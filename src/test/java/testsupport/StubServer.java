package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stub.NewsApiStub;

/**
 * The news API stand-in (stubs/server) on the port the string resources name, shared by every test
 * of the JVM, and a wait that runs the main looper while the apps' background requests finish.
 */
public final class StubServer {
    public static final int PORT = 18080;
    // Robolectric loads test classes once per sandbox, so the running server is kept where every
    // class loader sees it.
    private static final String KEY = "testsupport.stub.stop";

    private StubServer() {
    }

    public static synchronized void start() {
        if (System.getProperties().get(KEY) == null) {
            NewsApiStub stub = NewsApiStub.start(PORT);
            System.getProperties().put(KEY, (Runnable) stub::stop);
        }
    }

    public static synchronized void stop() {
        Runnable stop = (Runnable) System.getProperties().remove(KEY);
        if (stop != null) {
            stop.run();
        }
    }

    /** Another server on the stand-in's port, answering every path (requests at once too), until closed; then the stand-in again. */
    public static AutoCloseable replaceWith(HttpHandler handler) throws IOException {
        stop();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return () -> {
            server.stop(0);
            start();
        };
    }

    /**
     * The stand-in behind another server on its port, which hands each request to step first (to
     * note or hold it) and then answers it from the stand-in; closing brings the stand-in back.
     */
    public static AutoCloseable behind(HttpHandler step) throws IOException {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        NewsApiStub stub = NewsApiStub.start(port);
        AutoCloseable front = replaceWith(ex -> {
            step.handle(ex);
            HttpURLConnection behind = (HttpURLConnection) new URL("http://127.0.0.1:" + port + ex.getRequestURI()).openConnection();
            byte[] body = (behind.getResponseCode() < 400 ? behind.getInputStream() : behind.getErrorStream()).readAllBytes();
            ex.sendResponseHeaders(behind.getResponseCode(), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        return () -> {
            front.close();
            stub.stop();
        };
    }

    /** A step for behind or replaceWith that holds each request until the latch opens. */
    public static HttpHandler until(CountDownLatch open) {
        return ex -> {
            try {
                open.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void await(String what, BooleanSupplier condition) {
        await(what, Duration.ZERO, condition);
    }

    /**
     * As await, moving the main clock on by step each round, so delayed tasks run: those of the
     * main looper and those of background loopers, which read the same clock (Picasso hands its
     * finished images to the main thread in batches 200 ms apart).
     */
    public static void await(String what, Duration step, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!step.isZero()) {
                shadowOf(Looper.getMainLooper()).idleFor(step);
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
