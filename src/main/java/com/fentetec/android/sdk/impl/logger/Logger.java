/*
 * Base class for loggers: it holds one static interception flag shared by all instances and a
 * per-instance level that defaults to BASIC. Subclasses supply three abstract output methods, each
 * taking a level, a tag and a message.
 */
package com.fentetec.android.sdk.impl.logger;

public abstract class Logger {
    public static final String BASE_TAG = "com.fentetec.";
    protected static boolean interceptLogs = false;
    protected LogLevel logLevel = LogLevel.BASIC;

    abstract protected void d(LogLevel p_level, String p_tag, String p_message);
    abstract protected void w(LogLevel p_level, String p_tag, String p_message);
    abstract protected void e(LogLevel p_level, String p_tag, String p_message);
    public enum LogLevel {
        /**
         * Each level carries an increasing value, NONE 0, BASIC 1 and FULL 2, so comparing value
         * ranks them.
         */
        NONE(0), BASIC(1), FULL(2);
        public final int value;
        LogLevel(int value) {
            this.value = value;
        }
    }

}
