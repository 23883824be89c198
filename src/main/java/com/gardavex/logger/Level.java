package com.gardavex.logger;

/**
 * The level of one log entry, as L writes them.
 */
public enum Level {
	DEBUG, INFO, ERROR
}
