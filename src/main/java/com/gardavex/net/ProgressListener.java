/*
 * Progress callback: num is the running byte total, delta the bytes added since the last call.
 */
package com.gardavex.net;

public interface ProgressListener {
	public void transferred(long num,long delta);
}
