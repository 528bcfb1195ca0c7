package app.utils;

import android.os.SystemClock;

/**
 * <h1>Similar to {@code System.currentTimeMillis()}</h1>
 * <p>Unlike System.currentTimeMillis(), the time is only relative to the device boot.</p>
 * 
 *
 */
public final class ElapsedClock {
	private static volatile ElapsedClock instance = null;
	public static ElapsedClock getInstance() {
		if(instance == null) {
			synchronized (ElapsedClock.class) {
				if(instance == null) {
					instance = new ElapsedClock();
				}
			}
		}
		
		return instance;
	}
	
	// Private Fields
	private volatile boolean initialized = false;
	private volatile long offset = -1;
	private final Object lock = new Object();

	// Constructor Methods
	private ElapsedClock() {
		resetOffset();
	}
	
	public synchronized void resetOffset() {
		offset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
	}
	
	/**
	 * Gets current time that should be similar to {@code System.currentTimeMillis()}
	 */
	public long getCurrentTime() {
		if(!initialized) {
			synchronized (lock) {
				if(!initialized) {
					resetOffset();
					initialized = true;
				}
			}
		}
		
		return offset + SystemClock.elapsedRealtime();
	}
	
	/**
	 * Get current offset
	 */
	public long getOffset() {
		return offset;
	}
}
