/*
 * Turns one log event's tag, time, level, message and throwable into a single string.
 */
package com.gardavex.logger;

public interface Formatter {
    public String format(String tag, long logtime, Level level, Object message, 
    		Throwable throwable);
}
