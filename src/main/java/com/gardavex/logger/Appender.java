/*
 * Defines a log output target. doLog receives each event's tag, time, level, message and
 * throwable, and a Formatter and named properties can be set. open, close, clear and isLogOpen
 * manage the target's state.
 */
package com.gardavex.logger;

public interface Appender{
	public static final int SIZE_UNDEFINED = -1;
    
    public void doLog(String tag, long logtime, Level level, Object message, 
    		Throwable throwable);
    
    public void setFormatter(Formatter formatter);
    
    public void setProperty(String name, String value) throws IllegalArgumentException;
    
    /** 
     * close the log appender.
     */
    public boolean close();
    
    /** 
     * clear log.
     */	  
    public void clear();
    
    /**
     * open the appender.
     */
    public boolean open();
    
    public boolean isLogOpen();
}
