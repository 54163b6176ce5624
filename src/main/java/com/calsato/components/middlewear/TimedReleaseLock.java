/*
 * Runs a callback once a series of timed delays has passed.
 */
package com.calsato.components.middlewear;

import android.util.Log;

import java.util.Stack;

/**
 * A lock to prevent reentrancy till a timer is done
 */
public class TimedReleaseLock {

	Stack<Object> releaseStack = new Stack<>();
	int           releaserThreadCapacity;
	int releaseTime;
	Thread releaserThread;

	public TimedReleaseLock( int capacity, int time ) {
		releaserThreadCapacity = capacity;
		releaseTime = time;
	}

	public synchronized void trigger( final Callback releaseCallback ) {
		// The stack never grows past the capacity, so extra triggers add no delay.
		if ( releaseStack.size() < releaserThreadCapacity ) {
			releaseStack.push( new Object() );
		}

		// Only one releaser thread runs at a time. A later trigger extends its wait, and the
		// callback is the one from the trigger that started it.
		if ( releaserThread == null ) {
			releaserThread = new Thread( new Runnable() {
				@Override
				public void run() {
					// Each entry costs releaseTime milliseconds. With a time of 500 and three
					// entries, the callback runs after about 1500 ms.
					while ( !releaseStack.isEmpty() ) {
						try {
							Thread.sleep( releaseTime );
						} catch ( InterruptedException e ) {
							Log.e( "Timed Release Lock", "Lock interruped" );
						}
						// The entry is popped even if the sleep was interrupted.
						releaseStack.pop();
					}
					releaseCallback.onExecute( true );
					releaserThread = null;
				}
			} );
			releaserThread.start();
		}
	}
}
