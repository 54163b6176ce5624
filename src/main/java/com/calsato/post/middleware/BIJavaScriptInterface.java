/*
 * Bridge object that a WebView page calls as callNative(handlerName, json). Handlers registered in
 * the handlers map are looked up by name and run on the thread that owns m_handler, with the JSON
 * parsed by Gson beforehand.
 */
package com.calsato.post.middleware;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;

public class BIJavaScriptInterface {
    public static interface JavaScriptHandler {
        public void execute(Object args);
    }

    public final String name;
    public final HashMap<String, JavaScriptHandler> handlers;
    protected final Handler m_handler;
    protected final JsonParser m_parser;
    protected boolean m_callbacksEnabled;

    public BIJavaScriptInterface() {
        super();

        name = "NativeInterface";
        handlers = new HashMap<String, BIJavaScriptInterface.JavaScriptHandler>();
        m_callbacksEnabled = true;
        // Handler() binds to the constructing thread's Looper, so this must be constructed on a
        // Looper thread such as the main thread. Callbacks then run there.
        m_handler = new Handler();
        m_parser = new JsonParser();
    }

    public boolean getCallbacksEnabled() {
        return (m_callbacksEnabled);
    }

    public void setCallbacksEnabled(boolean v) {
        m_callbacksEnabled = v;
    }

    @JavascriptInterface
    public void callNative(String handler, String json) {
        // Unknown names, and any call while callbacks are disabled, are dropped. Invalid JSON
        // still runs the handler, with null data.
        if (m_callbacksEnabled && handlers.containsKey(handler)) {
            JsonElement data = null;
            if (json != null) {
                try {
                    data = m_parser.parse(json);
                } catch (Throwable th) {
                }
            }
            m_handler.post(new CallbackRunnable(handlers.get(handler), data));
        }
    }

    protected class CallbackRunnable implements Runnable {
        protected JavaScriptHandler m_handler;
        protected Object m_params;

        public CallbackRunnable(JavaScriptHandler handler, Object params) {
            super();
            m_handler = handler;
            m_params = params;
        }

        public void run() {
            try {
                // Exceptions from a handler are swallowed here, so they never propagate out of the
                // Looper that runs this Runnable.
                m_handler.execute(m_params);
            } catch (Throwable th) {
            }
        }
    }
}
