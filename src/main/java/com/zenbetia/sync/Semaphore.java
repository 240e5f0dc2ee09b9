/*
 * Counting semaphore kept on its own monitor: lock waits for a positive count and takes a permit,
 * while unlock gives one back, capped at maxValue, and wakes one waiter.
 */
package com.zenbetia.sync;

/**
 * Simple naive Semaphore implementation for small and simple concurrent programming.
 */
public class Semaphore {
	
	protected int value;
	protected int maxValue;
	
	public Semaphore(int initialValue, int maxValue) {
		this.value = initialValue;
		this.maxValue = maxValue;
	}
	
	public Semaphore(int initialValue) {
		this(initialValue, Integer.MAX_VALUE);
	}
	
	public Semaphore() {
		this(0);
	}
	
	public void lock() {
		synchronized (this) {
			while (value <= 0) {
				try {
					// Interrupts are swallowed, so lock only returns after taking a permit.
					wait();
				} catch (InterruptedException ex) {
					// Ignore
				}
			}
			
			--value;
		}
	}
	
	public boolean tryLock() {
		boolean locked = false;
		synchronized (this) {
			if (value > 0) {
				// Value is positive while the monitor is held, so this nested lock never waits.
				lock();
				locked = true;
			}
		}
		
		return locked;
	}
	
	public void unlock() {
		synchronized (this) {
			if (value < maxValue) {
				++value;
				notify();
			}
		}
	}
	
	public int getApproximateValue() {
		return value;
	}

}
